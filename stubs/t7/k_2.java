// Stand-in for the voice SDK's obfuscated log settings: a is the least level logged.
package t7;

public final class k_2 {
    public static m_2 a = m_2.INFO;
}
