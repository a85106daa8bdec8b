// Stand-in for the voice SDK's obfuscated log level enum.
package t7;

public enum m_2 {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
