// Stand-in for concurrent-futures' SettableFuture wrapper, renamed.
package futures;

import java.util.concurrent.Future;

public class FutureHolder {
    public Future delegate;
}
