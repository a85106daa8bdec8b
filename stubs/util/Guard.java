// Stand-in for the runtime's precondition and quiet-close helpers, renamed.
package util;

import java.io.Closeable;
import java.io.IOException;

public final class Guard {

    public static void checkPresent(Object value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
    }

    public static void closeQuietly(Object resource) {
        if (resource instanceof Closeable) {
            try {
                ((Closeable) resource).close();
            } catch (IOException ignored) {
            }
        }
    }
}
