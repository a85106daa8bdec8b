// Stand-in for Kotlin's StringsKt.startsWith, renamed.
package text;

public final class StringMatcher {

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return ignoreCase ? text.regionMatches(true, 0, prefix, 0, prefix.length()) : text.startsWith(prefix);
    }
}
