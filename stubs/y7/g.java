// Stand-in for Kotlin's obfuscated CollectionsKt: Y is toList.
package y7;

import java.util.ArrayList;
import java.util.List;

public final class g {

    public static List Y(Iterable items) {
        ArrayList list = new ArrayList();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }
}
