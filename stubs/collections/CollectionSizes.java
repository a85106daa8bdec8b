// Stand-in for Kotlin's collectionSizeOrDefault, renamed.
package collections;

import java.util.Collection;

public final class CollectionSizes {

    public static int sizeOrDefault(Iterable items, int fallback) {
        return items instanceof Collection ? ((Collection) items).size() : fallback;
    }
}
