/*
 * Runs one of several jobs as a Callable, picked by kind and applied to the single target given at
 * construction. Kind 0 initializes PeerConnectionFactory with a Context, guarded by a flag. Kind 1
 * runs a BackgroundTask's worker and posts its result. Kind 2 sets up a billing connection: it
 * checks for the service, then either starts an initialize call with retries or probes the
 * supported API levels. Kind 3 resolves a Uri, and any other kind reads a ViewSignalSource's
 * signals. Each case casts target without checking, so the caller must pass the type its kind
 * expects.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import billing.BillingConnection;
import billing.BillingStatus;
import billing.BillingStatuses;
import billing.ConnectTask;
import billing.InitializeCallback;
import billing.RetryPolicy;

import common.LayoutChangeListener;

import content.UriResolver;
import content.UriResolverCompanion;

import java.util.concurrent.Callable;

import livekit.org.webrtc.PeerConnectionFactory;
import livekit.org.webrtc.i1;

import loader.BackgroundTask;

import services.ServiceRegistry;

import signals.ViewSignalSource;

import strutil.Concat;

import textutil.MessageBuilder;

import kotlin.Unit;

public final class TaskRunner implements Callable {
    /**
     * Selects the case in call: 0 to 3 have their own branches, and every other value, negative
     * ones included, takes the default.
     */
    public final int kind;
    /**
     * Cast in call to Context, BackgroundTask, ConnectTask, Uri or ViewSignalSource according to
     * kind; a mismatch ends in ClassCastException.
     */
    public final Object target;

    public TaskRunner(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object call() {
        // Setup failure code reported only when probing ends with a nonzero result. It stays 1
        // unless subscriptions are unsupported (9) or the in-app level stays below 3 (36); the
        // later check wins if both apply.
        int errorCode = 1;
        switch (this.kind) {
            case 0:
                // The flag is set only after PeerConnectionFactory.k returns, so if k throws, the
                // next kind 0 call tries initialization again.
                if (!InitState.initialized) {
                    Context context = (Context) this.target;
                    LayoutChangeListener layoutChangeListener = new LayoutChangeListener(14);
                    PeerConnectionFactory.k(new i1(context, layoutChangeListener));
                    InitState.initialized = true;
                }
                return Unit.INSTANCE;
            case 1: {
                BackgroundTask task = (BackgroundTask) this.target;
                // Marked as invoked before the worker runs, so the flag is true even when doWork
                // throws.
                task.invoked.set(true);
                try {
                    // Priority 10 is Android's background level, which lowers this thread below
                    // normal work.
                    Process.setThreadPriority(10);
                    task.worker.doWork();
                    Binder.flushPendingCommands();
                } catch (Throwable e) {
                    // On failure, the failed flag is set and the result is posted in finally
                    // before the throwable is rethrown, so postResult(null) runs exactly once on
                    // either path.
                    try {
                        task.failed.set(true);
                        throw e;
                    } finally {
                        task.postResult(null);
                    }
                }
                task.postResult(null);
                return null;
            }
            case 2: {
                ConnectTask task = (ConnectTask) this.target;
                BillingConnection client = task.client;
                Object lock = client.lock;
                boolean connecting;
                int attempt;
                synchronized (lock) {
                    // State 3 ends the job at once with no callback. State 1 marks the attempt as
                    // connecting, a flag that is passed to the report calls below.
                    if (client.state == 3) {
                        return null;
                    }
                    int state = client.state;
                    connecting = false;
                    if (state == 1) {
                        attempt = 0;
                        connecting = true;
                    } else {
                        attempt = 0;
                    }
                }
                Bundle bundle;
                if (!TextUtils.isEmpty(null)) {
                    bundle = new Bundle();
                    bundle.putString("accountName", null);
                    com.google.android.gms.internal.play_billing.q_2.b(bundle, client.libraryVersion, client.clientInfo);
                } else {
                    bundle = null;
                }
                com.google.android.gms.internal.play_billing.d_2 service;
                // The service reference is read under the client's lock, and the lock is released
                // before any call is made on the service.
                synchronized (client.lock) {
                    service = client.service;
                }
                // With no service, the connection is reset to state 0, and the SERVICE_MISSING
                // status is logged under attemptId and then delivered to the task.
                if (service == null) {
                    BillingConnection connection = task.client;
                    connection.setState(0);
                    int attemptId = task.attemptId;
                    BillingStatus status = BillingStatuses.SERVICE_MISSING;
                    connection.logResult(107, attemptId, status);
                    task.notifyResult(status);
                } else {
                    String packageName = task.client.context.getPackageName();
                    com.google.android.gms.internal.play_billing.b_2 billingService;
                    int inAppSupport;
                    try {
                        billingService = (com.google.android.gms.internal.play_billing.b_2) service;
                        // A zero from this e2 call with 25 and "inapp" selects the initialize
                        // path; any other value falls through to level probing. An exception here
                        // is reported and ends the job.
                        inAppSupport = billingService.e2(packageName, 25, "inapp");
                    } catch (Exception e) {
                        task.reportException(e, connecting);
                        return null;
                    }
                    if (inAppSupport == 0) {
                        BillingConnection connection = task.client;
                        Context context = connection.context;
                        synchronized (RetryPolicy.class) {}
                        synchronized (RetryPolicy.class) {}
                        synchronized (RetryPolicy.class) {}
                        long delayMs;
                        Exception lastError;
                        synchronized (RetryPolicy.class) {
                            delayMs = 100L;
                            lastError = null;
                        }
                        // Up to four initialize attempts, doubling the delay after each transient failure
                        while (true) {
                            long attemptCount = attempt;
                            if (attemptCount > 3L) {
                                break;
                            }
                            try {
                                Boolean connectingValue = connecting;
                                Bundle params = new Bundle();
                                params.putString("callingPackage", connection.context.getPackageName());
                                com.google.android.gms.internal.play_billing.q_2.b(params, connection.libraryVersion, connection.clientInfo);
                                if (connection.pendingPurchasesParams != null) {
                                    params.putBoolean("enablePendingPurchases", true);
                                }
                                billingService.W3(connection.context.getPackageName(), params,
                                        new InitializeCallback(connection, task, connectingValue, attempt));
                                // A successful call returns at once, with the connecting flag and
                                // attempt count carried by the InitializeCallback.
                                return null;
                            } catch (SecurityException e) {
                                task.reportFailure(e, connecting, attempt);
                                return null;
                            } catch (Exception e) {
                                lastError = e;
                                // Traced delays: failures on attempts 0, 1 and 2 sleep 100, 200
                                // and 400 ms. A failure on attempt 3 skips the sleep, leaves the
                                // loop, and reports the last exception with attempt 3.
                                if (attemptCount != 3L) {
                                    com.google.android.gms.internal.play_billing.q_2.i("BillingClient",
                                            MessageBuilder.build("Transient error during initialize(), retrying in ", delayMs, "ms"),
                                            lastError);
                                    try {
                                        Thread.sleep(delayMs);
                                    } catch (InterruptedException interrupted) {
                                        // The interrupt flag is restored before the failure is
                                        // reported, so code further up the stack still sees the
                                        // interruption.
                                        Thread.currentThread().interrupt();
                                        task.reportFailure(interrupted, connecting, attempt);
                                        return null;
                                    }
                                    // Math.min compares as double and the result is cast back to
                                    // long, which caps the delay at 60000 ms.
                                    delayMs = (long) Math.min(delayMs * 2.0, 60000L);
                                    attempt++;
                                    continue;
                                }
                            }
                            break;
                        }
                        task.reportFailure(lastError, connecting, attempt);
                        return null;
                    }
                    // Probe the highest supported API levels, from 29 down to 3
                    int inAppLevel = 29;
                    int subsLevel = 29;
                    int result = 3;
                    try {
                        while (true) {
                            // When every subs level from 29 down to 3 returns nonzero, subsLevel
                            // is pinned to 0, so subscriptionsSupported becomes false and
                            // errorCode becomes 9.
                            if (subsLevel < 3) {
                                subsLevel = 0;
                                break;
                            }
                            com.google.android.gms.internal.play_billing.q_2.g("BillingClient",
                                    Concat.prefix(subsLevel, "trying subs apiVersion: "));
                            // Without a bundle, e2 is used; with one, M2 passes the bundle along.
                            if (bundle == null) {
                                result = billingService.e2(packageName, subsLevel, "subs");
                            } else {
                                result = billingService.M2(subsLevel, packageName, "subs", bundle);
                            }
                            if (result == 0) {
                                com.google.android.gms.internal.play_billing.q_2.g("BillingClient",
                                        Concat.prefix(subsLevel, "highestLevelSupportedForSubs: "));
                                break;
                            }
                            subsLevel--;
                        }
                        BillingConnection connection = task.client;
                        connection.subscriptionsSupported = subsLevel >= 3;
                        if (subsLevel < 3) {
                            com.google.android.gms.internal.play_billing.q_2.g("BillingClient",
                                    "In-app billing API does not support subscription on this device.");
                            errorCode = 9;
                        }
                        // The in-app probe stops at the first zero result and stores that level.
                        // If no level answers 0, inAppApiLevel keeps whatever value the connection
                        // held before.
                        for (; inAppLevel >= 3; inAppLevel--) {
                            com.google.android.gms.internal.play_billing.q_2.g("BillingClient",
                                    Concat.prefix(inAppLevel, "trying inapp apiVersion: "));
                            result = bundle == null ? billingService.e2(packageName, inAppLevel, "inapp")
                                    : billingService.M2(inAppLevel, packageName, "inapp", bundle);
                            if (result == 0) {
                                connection.inAppApiLevel = inAppLevel;
                                com.google.android.gms.internal.play_billing.q_2.g("BillingClient",
                                        "mHighestLevelSupportedForInApp: " + inAppLevel);
                                break;
                            }
                        }
                        BillingConnection.recordInAppApiLevel(connection, connection.inAppApiLevel);
                        if (connection.inAppApiLevel < 3) {
                            com.google.android.gms.internal.play_billing.q_2.h("BillingClient",
                                    "In-app billing API version 3 is not supported on this device.");
                            errorCode = 36;
                        }
                        // result now holds the last probe's answer: 0 when the in-app probe found
                        // a level, otherwise the nonzero answer from level 3. For example, if subs
                        // fails at every level but in-app answers 0 at 29, the job still reports
                        // success, with subscriptionsSupported false.
                        BillingConnection.recordResponseCode(connection, result);
                    } catch (Exception e) {
                        task.reportException(e, connecting);
                        return null;
                    }
                    // Only a zero result from the last probe counts as success; otherwise
                    // SETUP_FAILED is sent with errorCode.
                    if (result == 0) {
                        task.reportSuccess(0, connecting);
                        task.notifyResult(BillingStatuses.SUCCESS);
                    } else {
                        BillingStatus failure = BillingStatuses.SETUP_FAILED;
                        task.reportSetupResult(failure, errorCode, null, connecting, 0);
                        task.notifyResult(failure);
                    }
                }
                return null;
            }
            case 3:
                UriResolverCompanion companion = UriResolver.companion;
                UriResolver resolver = ServiceRegistry.instance.uriResolver;
                // The Uri is resolved by the static UriResolver.resolve, and its result is
                // returned directly.
                return UriResolver.resolve((Uri) this.target);
            default:
                // Any other kind returns the ViewSignalSource's signals.
                return ((ViewSignalSource) this.target).getViewSignals();
        }
    }
}
