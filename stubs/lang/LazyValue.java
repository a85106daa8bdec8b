// Stand-in for Kotlin's synchronized Lazy, renamed.
package lang;

import kotlin.jvm.functions.Function0;

/**
 * getValue always takes the lock, unlike Kotlin's lock-free read once initialized.
 */
public final class LazyValue {
    public Function0 initializer;
    public volatile Object state = Uninitialized.MARKER;

    public LazyValue(Function0 initializer) {
        this.initializer = initializer;
    }

    public Object getValue() {
        synchronized (this) {
            if (state == Uninitialized.MARKER) {
                state = initializer.invoke();
                initializer = null;
            }
            return state;
        }
    }
}
