// Stand-in for the voice SDK's network callback registration, closed to unregister.
package network;

import android.net.ConnectivityManager;

import connectivity.ConnectivitySource;

import java.io.Closeable;

public class NetworkWatcher implements Closeable {
    public final ConnectivityManager.NetworkCallback callback;
    public final ConnectivitySource source;
    public boolean closed;

    public NetworkWatcher(ConnectivityManager.NetworkCallback callback, ConnectivitySource source) {
        this.callback = callback;
        this.source = source;
    }

    /**
     * Only sets closed, whereas the SDK's version unregisters the callback from
     * ConnectivityManager.
     */
    @Override
    public void close() {
        closed = true;
    }
}
