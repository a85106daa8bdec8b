// Stand-in for an R8-outlined string concatenation helper, renamed.
package textutil;

public final class MessageBuilder {

    public static String build(String prefix, long value, String suffix) {
        return prefix + value + suffix;
    }
}
