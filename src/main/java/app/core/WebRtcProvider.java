/*
 * For kind 0, makes sure WebRTC's global initialization has run and returns the
 * WebRtcInitialization marker; any other kind wraps the held Context in a new DeviceContext.
 * Initialization runs inline only on a thread whose name starts with LK_RTC_THREAD. Other callers
 * submit a TaskRunner to RtcThread.executor and block on it.
 */
package app.core;

import android.content.Context;

import device.DeviceContext;

import di.Binding;

import holder.InstanceHolder;

import java.util.concurrent.Future;

import kotlin.jvm.internal.Intrinsics;

import listeners.LayoutChangeListener;

import livekit.org.webrtc.PeerConnectionFactory;
import livekit.org.webrtc.i1;

import rtcthread.RtcThread;

import kotlin.text.StringsKt;

public final class WebRtcProvider implements Binding {
    public final int kind;
    public final InstanceHolder contextHolder;

    public WebRtcProvider(InstanceHolder contextHolder, int kind) {
        this.kind = kind;
        this.contextHolder = contextHolder;
    }

    @Override public final Object get() {
        try {
            switch (this.kind) {
                case 0: {
                    Context context = (Context) this.contextHolder.instance;
                    // Once InitState.initialized is true, later calls skip both paths and return
                    // the marker at once.
                    if (!InitState.initialized) {
                        String name = Thread.currentThread().getName();
                        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                        if (StringsKt.startsWith(name, "LK_RTC_THREAD", false)) {
                            if (!InitState.initialized) {
                                LayoutChangeListener globalUncaughtExceptionHandler = new LayoutChangeListener(14);
                                PeerConnectionFactory.k(new i1(context, globalUncaughtExceptionHandler));
                                // The flag is set only after PeerConnectionFactory.k returns, so
                                // if that call throws the flag stays false and the next call tries
                                // again.
                                InitState.initialized = true;
                            }
                        } else {
                            Future submit = RtcThread.executor.submit(new TaskRunner(0, context));
                            // get blocks until the task is done, and a failure inside the task is
                            // rethrown through the catch below.
                            submit.get();
                        }
                    }
                    return WebRtcInitialization.INSTANCE;
                }
                default: {
                    Context context2 = (Context) this.contextHolder.instance;
                    return new DeviceContext(context2);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
