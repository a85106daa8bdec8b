/*
 * Always returns null, whatever the kind. Before that, getClass on holder.config throws
 * NullPointerException when holder or its config is null.
 */
package app.core;

import inject.ValueSupplier;

public final class VoidProvider implements ValueSupplier {
    public final ConfigHolder holder;
    public final int kind;

    public VoidProvider(ConfigHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                this.holder.config.getClass();
                break;
            default:
                this.holder.config.getClass();
                break;
        }
        return null;
    }
}
