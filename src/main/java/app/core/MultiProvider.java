/*
 * Supplies one of four values from a single delegate, chosen by kind. Kind 0 returns the
 * CustomAudioProcessing itself after a null check, 1 returns the factory field of a
 * FactoryManager, and 2 returns the HttpClient itself. Any other kind returns the package name of
 * a Context.
 */
package app.core;

import android.content.Context;

import di.Binding;

import http.HttpClient;

import kotlin.jvm.internal.Intrinsics;

import provision.ValueProvider;

import rtc.CustomAudioProcessing;
import rtc.FactoryManager;

import supply.Source;

public final class MultiProvider implements Binding, Source {
    /**
     * Fixed at construction; the delegate must yield the type this kind casts to.
     */
    public final int kind;
    public final ValueProvider delegate;

    public MultiProvider(ValueProvider delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override public Object get() {
        switch (this.kind) {
            case 0: {
                CustomAudioProcessing customAudioProcessingFactory = (CustomAudioProcessing) this.delegate.get();
                Intrinsics.checkNotNullParameter(customAudioProcessingFactory, "customAudioProcessingFactory");
                return customAudioProcessingFactory;
            }
            case 1: {
                FactoryManager peerConnectionFactoryManager = (FactoryManager) this.delegate.get();
                Intrinsics.checkNotNullParameter(peerConnectionFactoryManager, "peerConnectionFactoryManager");
                return peerConnectionFactoryManager.factory;
            }
            case 2: {
                HttpClient okHttpClient = (HttpClient) this.delegate.get();
                Intrinsics.checkNotNullParameter(okHttpClient, "okHttpClient");
                return okHttpClient;
            }
            default: {
                String packageName = ((Context) this.delegate.get()).getPackageName();
                // A null package name throws a NullPointerException with a fixed message instead
                // of handing null to callers.
                if (packageName == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
                }
                return packageName;
            }
        }
    }
}
