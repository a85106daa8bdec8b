/*
 * Supplies one of three objects, picked by the kind fixed at construction. For 0 it returns the
 * external audio processing factory held by the CustomAudioProcessing the delegate yields. For 1
 * it wraps the delegate's FactoryManager in a FactoryContext. For any other kind it opens an
 * EventDatabase on the delegate's Context. The one ValueProvider is cast differently for each
 * kind, so it must yield the type that kind expects.
 */
package app.core;

import android.content.Context;

import di.Binding;

import kotlin.jvm.internal.Intrinsics;

import livekit.org.webrtc.ExternalAudioProcessingFactory;

import provision.ValueProvider;

import rtc.CustomAudioProcessing;
import rtc.FactoryManager;

import rtcthread.FactoryContext;

import supply.Source;

import transport.EventDatabase;

import util.Guard;

public final class AudioProvider implements Binding, Source {
    public final int kind;
    public final ValueProvider delegate;

    public AudioProvider(ValueProvider delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 0: {
                CustomAudioProcessing customAudioProcessingFactory = (CustomAudioProcessing) this.delegate.get();
                Intrinsics.checkNotNullParameter(customAudioProcessingFactory, "customAudioProcessingFactory");
                ExternalAudioProcessingFactory audioProcessingFactory = customAudioProcessingFactory.externalFactory;
                Guard.checkPresent(audioProcessingFactory);
                return audioProcessingFactory;
            }
            case 1: {
                FactoryManager peerConnectionFactoryManager = (FactoryManager) this.delegate.get();
                Intrinsics.checkNotNullParameter(peerConnectionFactoryManager, "peerConnectionFactoryManager");
                return new FactoryContext(peerConnectionFactoryManager);
            }
            default: {
                Context context = (Context) this.delegate.get();
                // The schema version comes from the EventDatabase constant and is passed with the
                // fixed database name.
                int schemaVersion = Integer.valueOf(EventDatabase.SCHEMA_VERSION);
                return new EventDatabase(context, "com.google.android.datatransport.events", schemaVersion);
            }
        }
    }
}
