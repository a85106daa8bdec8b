// Stands for androidx ViewCompat's reflective field cache (renamed); nothing here needs it filled.
package viewsupport;

import java.lang.reflect.Field;

public final class ViewSupport {
    private ViewSupport() {}

    public static Field cachedField;
}
