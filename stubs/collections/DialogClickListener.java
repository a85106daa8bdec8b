// Stand-in for Kotlin's EmptyList, renamed.
package collections;

import java.util.AbstractList;
import java.util.RandomAccess;

public final class DialogClickListener extends AbstractList implements RandomAccess {
    public static final DialogClickListener INSTANCE = new DialogClickListener();

    private DialogClickListener() {
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
