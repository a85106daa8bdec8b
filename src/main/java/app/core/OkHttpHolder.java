package app.core;

import base.LazyValue;

public abstract class OkHttpHolder {
    /**
     * Each invoke of the wrapped provider builds a new client, so sharing one client depends on
     * LazyValue.
     */
    public static final LazyValue okHttpLazy = new LazyValue(OkHttpClientProvider.INSTANCE);
}
