// Stand-in for AdMob's service registry singleton (read under two names).
package services;

import com.google.android.gms.internal.ads.er;

import content.UriResolver;

public final class ServiceRegistry {
    public static final ServiceRegistry INSTANCE = new ServiceRegistry();
    public static final ServiceRegistry instance = INSTANCE;
    public er webViewFactory;
    public UriResolver uriResolver;
}
