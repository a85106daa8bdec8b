// Stand-in for Kotlin's synchronized Lazy, renamed.
package base;

import voicechat.ValueSupplier;

public final class LazyValue {
    private ValueSupplier initializer;
    private Object value;
    private boolean initialized;

    public LazyValue(ValueSupplier initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (!initialized) {
            value = initializer.invoke();
            initialized = true;
            initializer = null;
        }
        return value;
    }
}
