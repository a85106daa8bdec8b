// Stand-in for R8-outlined StringBuilder helpers, renamed.
package text;

public final class AppendHelper {

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
