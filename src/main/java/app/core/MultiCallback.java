/*
 * One-argument function whose behavior is chosen by kind, with target and extra reinterpreted for
 * each kind. Kinds 0 and 1 receive a callback and wire it up: 0 wraps a network callback in a
 * registered NetworkWatcher, and 1 starts a detached stats task. The other kinds receive a
 * Throwable, which may be null, as completion handlers. They clear a stale job reference, dispose
 * a handle, close a tracked stream, forward a deferred result to a FutureCompleter, or shut a data
 * store channel and fail its queued updates.
 */
package app.core;

import android.net.ConnectivityManager;
import android.os.SystemClock;

import async.CoroutineUtil;
import async.DeferredResult;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.CompletedExceptionally;
import async.JobCore;
import async.PendingState;
import kotlinx.coroutines.Job;

import kotlin.Unit;

import bridge.StreamTracker;

import channel.ClosedResult;
import channel.MessageChannel;

import com.google.firebase.messaging.c0_2;

import connectivity.ConnectivitySource;

import datastore.UpdateMessage;

import datastream.StreamDescriptor;

import futures.FutureCompleter;
import futures.FutureHolder;

import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import livekit.org.webrtc.RTCStatsCollectorCallback;
import livekit.org.webrtc.RtpReceiver;

import logging.LogConfig;
import logging.LogLevel;
import logging.Logger;

import memory.CloseableManager;

import network.NetworkWatcher;

import stats.StatsSource;
import stats.StatsTask;

import store.StoreScope;

import transfer.StreamChannel;

import util.Guard;

import kotlin.jvm.functions.Function1;

public final class MultiCallback extends Lambda implements Function1 {
    /**
     * Selects the branch of invoke; any value above 5 runs the data store branch.
     */
    public final int kind;
    public final Object target;
    public final Object extra;

    /**
     * The 1 passed to Lambda is the arity, matching Function1.
     */
    public MultiCallback(Object target, int kind, Object extra) {
        super(1);
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object impl) {
        try {
            switch (this.kind) {
                case 0: {
                    ConnectivityManager.NetworkCallback networkCallback = (ConnectivityManager.NetworkCallback) impl;
                    Intrinsics.checkNotNullParameter(networkCallback, "networkCallback");
                    NetworkWatcher networkWatcher = new NetworkWatcher(networkCallback, (ConnectivitySource) this.target);
                    ((CloseableManager) this.extra).register(networkWatcher);
                    return networkWatcher;
                }
                case 1: {
                    RTCStatsCollectorCallback statsCallback = (RTCStatsCollectorCallback) impl;
                    Intrinsics.checkNotNullParameter(statsCallback, "statsCallback");
                    StatsSource parent = (StatsSource) this.target;
                    RtpReceiver finalReceiver = (RtpReceiver) this.extra;
                    // The stats task runs detached; this call returns Unit without waiting for it.
                    CoroutineUtil.launchDetached(new StatsTask(parent, statsCallback, finalReceiver, null));
                    return Unit.INSTANCE;
                }
                case 2: {
                    Throwable it = (Throwable) impl;
                    io.livekit.android.room.a_2 parent2 = (io.livekit.android.room.a_2) this.target;
                    Job finalJob = (Job) this.extra;
                    // The field is cleared only if it still holds this job, so a newer job stored
                    // after this one finished is left in place.
                    if (Intrinsics.areEqual(parent2.h_2, finalJob)) {
                        parent2.h_2 = null;
                    }
                    return Unit.INSTANCE;
                }
                case 3: {
                    Throwable throwable = (Throwable) impl;
                    DisposableHandle mediaProjection = (DisposableHandle) this.target;
                    Ref.ObjectRef mediaProjectionCallback = (Ref.ObjectRef) this.extra;
                    // The handle is disposed first, then the throwable is stored in the ref; the
                    // throwable is null on normal completion.
                    mediaProjection.dispose();
                    mediaProjectionCallback.element = throwable;
                    return Unit.INSTANCE;
                }
                case 4: {
                    Throwable e = (Throwable) impl;
                    StreamTracker tracker = (StreamTracker) this.target;
                    // The stream id comes from the StreamChannel in extra and is the key into the
                    // tracker's openStreams map.
                    String streamId = ((StreamChannel) this.extra).streamId();
                    Map openStreams = (Map) tracker.openStreams;
                    Intrinsics.checkNotNullExpressionValue(openStreams, "openStreams");
                    // Lookup, close and removal all happen under the map's own lock, so another
                    // thread holding that lock cannot see the entry part way through closing.
                    synchronized (openStreams) {
                        StreamDescriptor descriptor = (StreamDescriptor) ((Map) tracker.openStreams).get(streamId);
                        if (descriptor == null) {
                            LogLevel currentLevel = LogConfig.level;
                            LogLevel debugLevel = LogLevel.DEBUG;
                            // Enum compareTo follows declaration order, so the message is built
                            // only when DEBUG is at or after the configured level.
                            if (debugLevel.compareTo(LogConfig.level) >= 0) {
                                Logger.log(debugLevel, null, "Attempted to close stream " + streamId + ", but no descriptor was found.");
                            }
                        } else {
                            Guard.closeQuietly(descriptor.source);
                            long toTime = SystemClock.elapsedRealtime();
                            // fromTime is the current elapsedRealtime minus openedAt; openedAt
                            // 1000 and a current value of 1250 log 250ms.
                            long fromTime = toTime - descriptor.openedAt;
                            LogLevel currentLevel = LogConfig.level;
                            LogLevel debugLevel = LogLevel.DEBUG;
                            if (debugLevel.compareTo(LogConfig.level) >= 0) {
                                Logger.log(debugLevel, null, "Closed stream " + streamId + ", (open for " + fromTime + "ms");
                            }
                            StreamDescriptor removed = (StreamDescriptor) ((Map) tracker.openStreams).remove(streamId);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 5: {
                    Throwable th = (Throwable) impl;
                    FutureCompleter completer = (FutureCompleter) this.target;
                    if (th != null) {
                        // A CancellationException marks the completer cancelled and cancels the
                        // held future with interruption. The tag, future and cancellation fields
                        // are cleared only when that cancel succeeds.
                        if (th instanceof CancellationException) {
                            completer.cancelled = true;
                            FutureHolder futureHolder = completer.future;
                            if (futureHolder != null && futureHolder.delegate.cancel(true)) {
                                completer.tag = null;
                                completer.future = null;
                                completer.cancellation = null;
                            }
                        } else {
                            completer.fail(th);
                        }
                    } else {
                        // On success, extra must be the DeferredResult whose job just completed,
                        // because its state is read directly.
                        DeferredResult deferred = (DeferredResult) this.extra;
                        deferred.getClass();
                        // The success path reads the finished job state. A still-pending job is an
                        // error, a CompletedExceptionally rethrows its cause, and anything else is
                        // unwrapped to complete the future.
                        Object state = JobCore.STATE.get(deferred);
                        if (state instanceof PendingState) {
                            throw new IllegalStateException("This job has not completed yet");
                        }
                        if (state instanceof CompletedExceptionally) {
                            throw ((CompletedExceptionally) state).cause;
                        }
                        completer.complete(CoroutineUtil.unwrapResult(state));
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    Unit done = Unit.INSTANCE;
                    Throwable th = (Throwable) impl;
                    ((StoreScope) this.target).handleFailure(th);
                    MessageChannel messageChannel = (MessageChannel) ((c0_2) this.extra).h;
                    messageChannel.close(th, false);
                    Unit result;
                    // Fails every pending update still queued in the channel.
                    do {
                        Object message = messageChannel.poll();
                        // A ClosedResult from poll counts as empty, which ends the loop just as a
                        // null would.
                        if (message instanceof ClosedResult) {
                            message = null;
                        }
                        if (message != null) {
                            JobCore ack = ((UpdateMessage) message).ack;
                            // A null scope failure is replaced by a CancellationException, so each
                            // ack is still completed exceptionally with a non-null cause.
                            Throwable cause = th == null
                                    ? new CancellationException("DataStore scope was cancelled before updateData could complete")
                                    : th;
                            ack.getClass();
                            ack.finish(new CompletedExceptionally(cause, false));
                            result = done;
                        } else {
                            result = null;
                        }
                    } while (result != null);
                    // The return value is Unit whether or not any update was drained.
                    return done;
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
