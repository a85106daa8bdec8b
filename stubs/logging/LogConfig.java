// Stand-in for the voice SDK's log settings (the same threshold under two names).
package logging;

public final class LogConfig {
    public static LogLevel level = LogLevel.INFO;
    public static LogLevel minLevel = LogLevel.INFO;
}
