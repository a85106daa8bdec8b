package app.core;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class OkHttpHolder {
    /**
     * Each invoke of the wrapped provider builds a new client, so sharing one client depends on
     * the lazy value.
     */
    public static final Lazy okHttpLazy = LazyKt.lazy(OkHttpClientProvider.INSTANCE);
}
