// Stand-in for DataStore's obfuscated active-files registry and its lock.
package v0;

import java.util.LinkedHashSet;
import java.util.Set;

public final class e0_2 {
    public static final Set d = new LinkedHashSet();
    public static final Object e = new Object();
}
