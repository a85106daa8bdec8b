// Stands for Play services' Preconditions (R8-renamed).
package m4;

import android.text.TextUtils;

public final class v {
    private v() {}

    public static <T> T h(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }

    public static String e(String value) {
        if (TextUtils.isEmpty(value)) throw new IllegalArgumentException("Given String is empty or null");
        return value;
    }

    public static void a(String message, boolean expression) {
        if (!expression) throw new IllegalArgumentException(message);
    }

    public static <T> T i(T reference, String message) {
        if (reference == null) throw new NullPointerException(message);
        return reference;
    }
}
