/*
 * A ValueSupplier whose get yields null on every call.
 */
package app.core;

import inject.ValueSupplier;

public final class NullProvider implements ValueSupplier {

    @Override
    public final Object get() {
        return null;
    }
}
