// Stand-in for Kotlin's IndexingIterator, renamed.
package iteration;

import collections.IndexedItem;

import java.util.Iterator;

/**
 * next skips Kotlin's index overflow check.
 */
public final class IndexedIterator implements Iterator {
    public final Iterator source;
    private int index;

    public IndexedIterator(Iterator source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public Object next() {
        return new IndexedItem(index++, source.next());
    }
}
