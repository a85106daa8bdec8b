// Stand-in for protobuf-lite's outlined MethodToInvoke ordinal helper, renamed.
package util;

public final class Ordinals {

    // The method codes are ordinals shifted by one.
    public static int of(int method) {
        return method - 1;
    }
}
