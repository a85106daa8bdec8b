/*
 * Implements one-argument callbacks whose behaviour and argument type depend on caseIndex, with
 * the target captured at construction. invoke casts arg and target to the types the chosen case
 * expects, so an instance built with a mismatched target fails with ClassCastException when
 * invoked. Cases 0 and 4 format a descriptor element at an index as "name: serialName". Cases 1,
 * 3, 6 and 7 and the default react to a Throwable by cancelling, closing or reporting. Case 2
 * returns a number read from a participant, and case 5 fills in a track request builder from track
 * options.
 */
package app.serial;

import com.google.protobuf.t_2;

import kotlin.jvm.functions.Function1;

import io.Resource;

import java.util.LinkedHashSet;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

import lang.Uninitialized;
import kotlin.Unit;

import logging.LogConfig;
import logging.LogLevel;
import logging.Logger;

import media.Identity;
import media.Participant;
import media.RemoteParticipant;
import media.TrackOptions;

import net.Exchange;

import proto.TrackFeature;
import proto.TrackRequest;
import proto.TrackRequestBuilder;
import proto.TrackSourceType;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import session.Capability;
import session.FailureTask;
import session.ParticipantRegistry;

import socket.SocketCall;

import store.StoreConnection;
import store.StoreFailure;
import store.StoreHandle;

import tracks.TrackSource;

// Several one-argument callbacks merged into one class; caseIndex selects the behaviour.
public final class SwitchLambda extends Lambda implements Function1 {

    /**
     * Values 0 to 7 pick the matching case; every other value runs the default store-handle
     * branch.
     */
    public final int caseIndex;
    /**
     * Cast per case to BuiltDescriptor, Job, ParticipantRegistry, FailureTask,
     * PluginGeneratedSerialDescriptor, TrackOptions, Exchange, Resource or StoreHandle.
     */
    public final Object target;

    public SwitchLambda(int caseIndex, Object target) {
        super(1);
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.caseIndex) {
            case 0: {
                int index = ((Number) arg).intValue();
                BuiltDescriptor builtDescriptor = (BuiltDescriptor) this.target;
                return builtDescriptor.elementNames[index] + ": " + builtDescriptor.elementDescriptors[index].getSerialName();
            }
            case 1: {
                Throwable cause = (Throwable) arg;
                // Only a CancellationException is forwarded to the job as its cancel cause; any
                // other throwable leaves the job alone, and the case still returns Unit.
                if (cause instanceof CancellationException) {
                    ((Job) this.target).cancel((CancellationException) cause);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                String identityValue = ((Identity) arg).value;
                Intrinsics.checkNotNullParameter(identityValue, "");
                // The lookup key is a new Identity built from the argument's value; when the
                // registry has no entry for it, the result is 0.
                Participant participant = (RemoteParticipant) ((ParticipantRegistry) this.target).participants().get(new Identity(identityValue));
                int count;
                if (participant != null) {
                    count = ((Number) participant.stateDelegate.read(Participant.PROPERTIES[13])).intValue();
                } else {
                    Capability capability = Capability.DATA_STREAM_RPC;
                    count = 0;
                }
                return count;
            }
            case 3: {
                Throwable cause = (Throwable) arg;
                LogLevel minLevel = LogConfig.minLevel;
                LogLevel level = LogLevel.VERBOSE;
                // Logs only when VERBOSE is at or above the configured minimum level. The connect
                // job reference is cleared either way, and the socket's exchange, which must be
                // non-null, is cancelled only if a socket exists.
                if (level.compareTo(LogConfig.minLevel) >= 0) {
                    Logger.log(level, null, "connect cancelled, abort websocket");
                }
                ((FailureTask) this.target).connectJob = null;
                SocketCall socketCall = ((FailureTask) this.target).webSocket;
                if (socketCall != null) {
                    Exchange exchange = socketCall.exchange;
                    Intrinsics.checkNotNull(exchange);
                    exchange.cancel();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                int index = ((Number) arg).intValue();
                PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = (PluginGeneratedSerialDescriptor) this.target;
                return pluginGeneratedSerialDescriptor.e[index] + ": " + pluginGeneratedSerialDescriptor.getElementDescriptor(index).getSerialName();
            }
            case 5: {
                t_2 builder = (TrackRequestBuilder) arg;
                Intrinsics.checkNotNullParameter(builder, "$this$publishTrackImpl");
                TrackOptions options = (TrackOptions) this.target;
                // Options are inverted into request flags: dtx true sets disable-DTX to false, and
                // extraEnabled true sets extra-disabled to false.
                boolean disableDtx = !options.dtx;
                builder.c();
                TrackRequest.setDisableDtx((TrackRequest) builder.f, disableDtx);
                boolean extraDisabled = !options.extraEnabled;
                builder.c();
                TrackRequest.setExtraDisabled((TrackRequest) builder.f, extraDisabled);
                // LinkedHashSet keeps insertion order; e.g. dtx false with preconnectBuffer true
                // yields {TF_NO_DTX, TF_PRECONNECT_BUFFER}, while dtx true without a preconnect
                // buffer yields an empty set.
                LinkedHashSet features = new LinkedHashSet();
                if (!options.dtx) {
                    features.add(TrackFeature.TF_NO_DTX);
                }
                if (options.preconnectBuffer) {
                    features.add(TrackFeature.TF_PRECONNECT_BUFFER);
                }
                builder.c();
                TrackRequest.setFeatures((TrackRequest) builder.f, features);
                TrackSource source = options.source;
                // A null source falls back to MICROPHONE.
                TrackSourceType sourceType = source != null ? source.toSourceType() : TrackSourceType.MICROPHONE;
                builder.c();
                TrackRequest.setSource((TrackRequest) builder.f, sourceType);
                return Unit.INSTANCE;
            }
            case 6: {
                Throwable cause = (Throwable) arg;
                ((Exchange) this.target).cancel();
                return Unit.INSTANCE;
            }
            case 7: {
                Intrinsics.checkNotNullParameter((Throwable) arg, "");
                Resource resource = (Resource) this.target;
                Intrinsics.checkNotNullParameter(resource, "<this>");
                // Unchecked exceptions from close propagate to the caller, while checked ones are
                // dropped so the callback still returns Unit.
                try {
                    resource.close();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception ignored) {
                }
                return Unit.INSTANCE;
            }
            default: {
                Throwable error = (Throwable) arg;
                StoreHandle handle = (StoreHandle) this.target;
                // A null error means completion without failure, so nothing is offered to the
                // output; the connection is closed in both cases.
                if (error != null) {
                    handle.output.offer(new StoreFailure(error));
                }
                // Checking the raw state against the uninitialized marker means getValue runs only
                // when a connection value already exists, so none is created just to be closed.
                if (handle.connection.state != Uninitialized.MARKER) {
                    ((StoreConnection) handle.connection.getValue()).close();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
