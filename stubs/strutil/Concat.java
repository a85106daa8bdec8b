// Stand-in for an R8-outlined string concatenation helper, renamed.
package strutil;

public final class Concat {

    public static String prefix(int value, String prefix) {
        return prefix + value;
    }
}
