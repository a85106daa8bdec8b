// Stand-in for Kotlin's MapsKt (mapCapacity, toMap), renamed.
package collections;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public final class MapOps {

    public static int capacityFor(int expectedSize) {
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        return expectedSize < (1 << 30) ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }

    public static Map toMap(List pairs) {
        // Always a LinkedHashMap, unlike Kotlin's for zero or one pair.
        LinkedHashMap map = new LinkedHashMap(capacityFor(pairs.size()));
        for (Object pair : pairs) {
            map.put(((Pair) pair).getFirst(), ((Pair) pair).getSecond());
        }
        return map;
    }
}
