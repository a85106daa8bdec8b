// Stand-in for Kotlin's RangesKt.until, renamed.
package ranges;

import java.util.ArrayList;

public final class Ranges {

    public static Iterable until(int from, int to) {
        ArrayList values = new ArrayList();
        for (int i = from; i < to; i++) {
            values.add(i);
        }
        return values;
    }
}
