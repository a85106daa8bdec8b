// Stand-in for the voice SDK's closeable manager, which closes what was registered with it.
package lifecycle;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

public class CloseableRegistry implements Closeable {
    private final ArrayList<Closeable> closeables = new ArrayList<>();

    public CloseableRegistry() {
    }

    public synchronized void register(Closeable closeable) {
        closeables.add(closeable);
    }

    @Override
    public void close() throws IOException {
        ArrayList<Closeable> toClose;
        synchronized (this) {
            toClose = new ArrayList<>(closeables);
            closeables.clear();
        }
        for (Closeable closeable : toClose) {
            closeable.close();
        }
    }
}
