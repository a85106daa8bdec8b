// Stand-in for the voice SDK's closeable manager under its other name (the same class as lifecycle.CloseableRegistry).
package memory;

import lifecycle.CloseableRegistry;

public class CloseableManager extends CloseableRegistry {
}
