// Stand-in for kotlinx.serialization's CachedNames interface, renamed.
package serialutil;

import java.util.Set;

public interface NameCache {
    Set getElementNames();
}
