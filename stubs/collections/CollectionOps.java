// Stand-in for Kotlin's CollectionsKt (joinToString), renamed.
package collections;

import kotlin.jvm.functions.Function1;

public final class CollectionOps {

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
