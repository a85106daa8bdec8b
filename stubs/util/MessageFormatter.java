// Stands for R8-outlined string-building helpers (renamed).
package util;

/**
 * Joins its arguments in the order given, prefix before number.
 */
public final class MessageFormatter {
    private MessageFormatter() {}

    public static String prefixedNumber(int value, String prefix) {
        return prefix + value;
    }

    public static String concatTwo(String first, String second) {
        return first + second;
    }

    public static String appendAndBuild(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }
}
