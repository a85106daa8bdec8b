/*
 * Returns null for kind 0 and Boolean.FALSE for any other kind. Both branches first call getClass
 * on holder.config, which throws NullPointerException if holder or its config is null.
 */
package app.core;

import inject.ValueSupplier;

public final class NullableProvider implements ValueSupplier {
    public final ConfigHolder holder;
    public final int kind;

    public NullableProvider(ConfigHolder configHolder, int i) {
        this.kind = i;
        this.holder = configHolder;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                this.holder.config.getClass();
                return null;
            default:
                this.holder.config.getClass();
                return Boolean.FALSE;
        }
    }
}
