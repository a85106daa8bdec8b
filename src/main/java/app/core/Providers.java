package app.core;

/**
 * Shared factories keyed by DependencyFactory id: 1 dispatcher, 2 JSON, 3 CloseableManager, 11
 * AudioSettings, 12 AudioOptions.
 */
public abstract class Providers {

    public static final DependencyFactory PROVIDER_1 = new DependencyFactory(1);

    public static final DependencyFactory PROVIDER_2 = new DependencyFactory(2);

    public static final DependencyFactory PROVIDER_3 = new DependencyFactory(3);

    public static final DependencyFactory PROVIDER_11 = new DependencyFactory(11);

    public static final DependencyFactory PROVIDER_12 = new DependencyFactory(12);
}
