// Stand-in for Kotlin's obfuscated StringsKt: c0 is startsWith.
package p8;

public final class n_2 {

    public static boolean c0(String text, String prefix, boolean ignoreCase) {
        return ignoreCase ? text.regionMatches(true, 0, prefix, 0, prefix.length()) : text.startsWith(prefix);
    }
}
