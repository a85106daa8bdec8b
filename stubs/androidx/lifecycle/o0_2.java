// Stand-in for androidx.lifecycle's obfuscated ViewModelStore; a maps keys to view models.
package androidx.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

public class o0_2 {
    public final Map a = new LinkedHashMap();
}
