// Stand-in for Kotlin's CollectionsKt (toCollection, joinToString), renamed.
package collections;

import kotlin.jvm.functions.Function1;

import java.util.Collection;

public final class CollectionOps {

    public static Collection copyInto(Iterable source, Collection target) {
        for (Object item : source) {
            target.add(item);
        }
        return target;
    }

    // defaults carries the Kotlin default-argument mask; limit and truncation keep their defaults.
    public static String join(Iterable items, String separator, String prefix, String postfix, Function1 transform, int defaults) {
        StringBuilder builder = new StringBuilder(prefix);
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) {
                builder.append(separator);
            }
            builder.append(transform != null ? transform.invoke(item) : item);
        }
        return builder.append(postfix).toString();
    }
}
