// Stand-in for Kotlin's obfuscated StringsKt: s0 is substringAfterLast('.').
package p8;

public final class f_2 {

    public static String s0(String text, String missingDelimiterValue) {
        int index = text.lastIndexOf('.');
        return index < 0 ? missingDelimiterValue : text.substring(index + 1);
    }
}
