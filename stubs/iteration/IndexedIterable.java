// Stand-in for Kotlin's IndexingIterable, renamed.
package iteration;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;

public final class IndexedIterable implements Iterable {
    public final int kind;
    public final Function0 iteratorFactory;

    public IndexedIterable(int kind, Object iteratorFactory) {
        this.kind = kind;
        this.iteratorFactory = (Function0) iteratorFactory;
    }

    @Override
    public Iterator iterator() {
        return new IndexedIterator((Iterator) iteratorFactory.invoke());
    }
}
