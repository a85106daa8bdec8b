/*
 * Runs consent gathering and the privacy-options form through the User Messaging Platform, and
 * starts rewarded-ad preloading once ads may be requested. gather sends a consent-info update. Its
 * outcome arrives at the public entry points: failure goes to gatherFailed, success goes to
 * loadFormIfRequired, and a dismissed form goes to finishGather. Three static fields coordinate
 * this: pending, completed and lastAttempt. They stop overlapping requests, stop repeats after
 * success, and throttle retries to one per 30 seconds. showOptions either shows the options form
 * or resets that state and gathers again. warm runs after every stage so that a preload can start
 * as soon as requests are allowed.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.consent_sdk.r_2;

import java.util.Queue;
import java.util.concurrent.Executor;

import m.c2_2;

/**
 * Coordinates consent gathering through Google's User Messaging Platform.
 */
public final class AdConsentManager {
    private AdConsentManager() {}

    /**
     * Cached on first use by information and kept for the life of the process.
     */
    private static r5.c_2 info;
    /**
     * Set when gather starts a request. It is cleared by finishGather, by gatherFailed, or by
     * loadFormIfRequired when the Activity is already going away.
     */
    private static boolean pending;
    /**
     * Becomes true only when the gather form closes with a null error. From then on gather returns
     * at once until showOptions clears it.
     */
    private static boolean completed;
    private static long lastAttempt;

    public static boolean canRequestAds(Context c) {
        // Returns false on any Throwable, so a failed lookup never lets ads start.
        try { return ((com.google.android.gms.internal.consent_sdk.a3_2) information(c)).a(); } catch (Throwable ignored) { return false; }
    }

    public static boolean privacyOptionsRequired(Context c) {
        try { return ((com.google.android.gms.internal.consent_sdk.a3_2) information(c)).b() == 3; } catch (Throwable ignored) { return false; }
    }

    // Entry points used by the consent listener classes.
    public static void onUpdateFailure(Activity a, r5.d_2 error) {
        gatherFailed(a, error);
    }

    public static void onUpdateSuccess(Activity a) {
        loadFormIfRequired(a);
    }

    public static void onGatherFormDismissed(Activity a, r5.d_2 error) {
        finishGather(a, error);
    }

    public static void onOptionsFormDismissed(Activity a, r5.d_2 error) {
        afterOptionsForm(a, error);
    }

    static void onConsentError(Activity a, r5.d_2 error) { onUpdateFailure(a, error); }

    static void onConsentInfoReady(Activity a) { onUpdateSuccess(a); }

    static void onGatherCompleted(Activity a, r5.d_2 error) { onGatherFormDismissed(a, error); }

    public static void gather(final Activity a) {
        // Returns early for a dead Activity, a request already in flight, a finished gather, or an
        // attempt less than 30 seconds after the previous one. For example, with lastAttempt at
        // 10,000 ms, a call at 25,000 ms returns and a call at 40,000 ms goes ahead.
        if (a == null || a.isFinishing() || a.isDestroyed() || pending || completed || System.currentTimeMillis() - lastAttempt < 30_000L) return;
        // pending and lastAttempt are set before any asynchronous work starts, so a second call
        // made while this request runs is rejected by the guard above.
        pending = true;
        lastAttempt = System.currentTimeMillis();
        r5.c_2 consentInfo = information(a);
        n3.d_2 params = new n3.d_2(23);
        // Two separate adapters over the same Activity are handed to the request, one as its
        // success callback and one as its failure callback.
        PopupCallbackAdapter onSuccess = new PopupCallbackAdapter(a);
        PopupCallbackAdapter onFailure = new PopupCallbackAdapter(a);
        com.google.android.gms.internal.consent_sdk.a3_2 consent = (com.google.android.gms.internal.consent_sdk.a3_2) consentInfo;
        synchronized (consent.d) {
            consent.g = true;
        }
        // Stores params on the consent object. showOptions later reuses them from consent.i when
        // it starts its retry request.
        consent.i = params;
        ((Queue) consent.f.f.get()).add(System.currentTimeMillis());
        com.google.android.gms.internal.consent_sdk.d_2 loader = consent.b;
        com.google.android.gms.internal.consent_sdk.f7_2 request = new com.google.android.gms.internal.consent_sdk.f7_2(loader,
                a, params, onSuccess, onFailure, 0);
        ((Executor) loader.c).execute(request);
        // Starts a preload straight away if the consent already stored from earlier allows
        // requests, without waiting for this update to finish.
        warm(a);
    }

    public static void showOptions(final Activity a) {
        if (!privacyOptionsRequired(a)) {
            // No privacy options entry available yet: gather consent again.
            completed = false;
            // Setting lastAttempt to 0 makes the 30-second check pass, so gather goes ahead unless
            // a request is still pending.
            lastAttempt = 0L;
            gather(a);
            GameToast.makeText(a, "جاري تحديث خيارات الخصوصية", 0).show();
            return;
        }
        // The second argument is 1 here and 0 in loadFormIfRequired.
        ConsentResultCallback listener = new ConsentResultCallback(a, 1);
        com.google.android.gms.internal.consent_sdk.q_2 forms = (com.google.android.gms.internal.consent_sdk.q_2) ((com.google.android.gms.internal.consent_sdk.c7_2) com.google.android.gms.internal.consent_sdk.d_2.q(a).e)
                .d();
        com.google.android.gms.internal.consent_sdk.g0_2.a();
        com.google.android.gms.internal.consent_sdk.a3_2 consent = (com.google.android.gms.internal.consent_sdk.a3_2) ((com.google.android.gms.internal.consent_sdk.c7_2) com.google.android.gms.internal.consent_sdk.d_2.q(a).h_2)
                .d();
        // With no consent object, the listener is posted code 0 and nothing else happens.
        if (consent == null) {
            com.google.android.gms.internal.consent_sdk.g0_2.a.post(new com.google.android.gms.internal.consent_sdk.o_2(listener,
                    0));
            return;
        }
        // When b() is 2, code 2 is posted. Otherwise, if c.c holds a value, the form from forms.d
        // is shown, or code 3 is posted when no form is there. After a form is shown, a j task
        // runs on forms.b.
        if (consent.c.c.get() != null || consent.b() == 2) {
            if (consent.b() == 2) {
                com.google.android.gms.internal.consent_sdk.g0_2.a.post(new com.google.android.gms.internal.consent_sdk.o_2(listener,
                        2));
                return;
            }
            com.google.android.gms.internal.consent_sdk.m_2 form = forms.d.get();
            if (form == null) {
                com.google.android.gms.internal.consent_sdk.g0_2.a.post(new com.google.android.gms.internal.consent_sdk.o_2(listener,
                        3));
                return;
            }
            form.a(a, listener);
            forms.b.execute(new com.google.android.gms.internal.consent_sdk.j(1, forms));
            return;
        }
        // The remaining case posts code 1 first. Then, if c() is true and no retry is marked in h,
        // h is set under lock e and a new request is sent with the stored params.
        com.google.android.gms.internal.consent_sdk.g0_2.a.post(new com.google.android.gms.internal.consent_sdk.o_2(listener,
                1));
        if (consent.c()) {
            boolean retrying;
            synchronized (consent.e) {
                retrying = consent.h;
            }
            if (!retrying) {
                synchronized (consent.e) {
                    consent.h = true;
                }
                com.google.android.gms.internal.consent_sdk.d_2 loader = consent.b;
                n3.d_2 params = consent.i;
                com.google.android.gms.internal.consent_sdk.d2_2 onRetrySuccess = new com.google.android.gms.internal.consent_sdk.d2_2(consent);
                com.google.android.gms.internal.consent_sdk.d2_2 onRetryFailure = new com.google.android.gms.internal.consent_sdk.d2_2(consent);
                com.google.android.gms.internal.consent_sdk.f7_2 request = new com.google.android.gms.internal.consent_sdk.f7_2(loader,
                        a, params, onRetrySuccess, onRetryFailure, 0);
                ((Executor) loader.c).execute(request);
                return;
            }
        }
        // Reached when no retry was started. The warning logs the two values that blocked it.
        boolean updateCalled = consent.c();
        boolean retrying;
        synchronized (consent.e) {
            retrying = consent.h;
        }
        Log.w("UserMessagingPlatform",
                "Retry request is not executed. consentInfoUpdateHasBeenCalled=" + updateCalled + ", retryRequestIsInProgress="
                + retrying);
    }

    private static r5.c_2 information(Context c) {
        // Uses the application context, so the cached object does not hold on to the first
        // Activity passed in.
        if (info == null) {
            info = (com.google.android.gms.internal.consent_sdk.a3_2) ((com.google.android.gms.internal.consent_sdk.c7_2) com.google.android.gms.internal.consent_sdk.d_2
                    .q(c.getApplicationContext()).h_2)
                    .d();
        }
        return info;
    }

    private static void finishGather(Activity a, r5.d_2 error) {
        pending = false;
        // A failed or cancelled form leaves completed false, so gather can run again once 30
        // seconds have passed since the last attempt.
        completed = error == null;
        warm(a);
    }

    // Shows the consent form when one is required, otherwise reports completion right away.
    private static void loadFormIfRequired(Activity a) {
        if (!a.isFinishing() && !a.isDestroyed()) {
            ConsentResultCallback listener = new ConsentResultCallback(a, 0);
            com.google.android.gms.internal.consent_sdk.d_2 sdk = com.google.android.gms.internal.consent_sdk.d_2.q(a);
            if (((com.google.android.gms.internal.consent_sdk.a3_2) ((com.google.android.gms.internal.consent_sdk.c7_2) sdk.h_2)
                    .d()).a()) {
                // Calls the listener with a null error immediately when a() is already true, which
                // ends the gather through the same path a closed form would take.
                listener.a(null);
                return;
            }
            ((Queue) ((com.google.android.gms.internal.consent_sdk.b0_2) ((com.google.android.gms.internal.consent_sdk.c7_2) sdk.g)
                    .d()).i.get()).add(System.currentTimeMillis());
            com.google.android.gms.internal.consent_sdk.q_2 forms = (com.google.android.gms.internal.consent_sdk.q_2) ((com.google.android.gms.internal.consent_sdk.c7_2) sdk.e)
                    .d();
            com.google.android.gms.internal.consent_sdk.g0_2.a();
            com.google.android.gms.internal.consent_sdk.p_2 showTask = new com.google.android.gms.internal.consent_sdk.p_2(a,
                    listener);
            com.google.android.gms.internal.consent_sdk.z5_2 onLoadFailure = new com.google.android.gms.internal.consent_sdk.z5_2(2,
                    listener);
            com.google.android.gms.internal.consent_sdk.g0_2.a();
            r_2 formSource = forms.c.get();
            // With no form source, the listener gets an error built with code 3 through
            // onLoadFailure, instead of a form.
            if (formSource == null) {
                onLoadFailure.e(new com.google.android.gms.internal.consent_sdk.o1_2(3, "No available form can be built.").a());
                return;
            }
            com.google.android.gms.internal.consent_sdk.c_2 component = (com.google.android.gms.internal.consent_sdk.c_2) forms.a.d();
            com.google.android.gms.internal.consent_sdk.d_2 parent = component.a;
            com.google.android.gms.internal.consent_sdk.z5_2 parentBForCache = (com.google.android.gms.internal.consent_sdk.z5_2) parent.b;
            com.google.android.gms.internal.consent_sdk.c7_2 cachedProvider = com.google.android.gms.internal.consent_sdk.c7_2.a(new com.google.android.gms.internal.consent_sdk.z5_2(4,
                    parentBForCache));
            com.google.android.gms.internal.consent_sdk.z5_2 formFactory = new com.google.android.gms.internal.consent_sdk.z5_2(8,
                    formSource);
            com.google.android.gms.internal.consent_sdk.z5_2 delegateFactory = new com.google.android.gms.internal.consent_sdk.z5_2(7);
            com.google.android.gms.internal.consent_sdk.z5_2 parentB = (com.google.android.gms.internal.consent_sdk.z5_2) parent.b;
            com.google.android.gms.internal.consent_sdk.c7_2 parentF = (com.google.android.gms.internal.consent_sdk.c7_2) parent.f;
            com.google.android.gms.internal.consent_sdk.g parentI = (com.google.android.gms.internal.consent_sdk.g) parent.i;
            com.google.android.gms.internal.consent_sdk.c7_2 parentC = (com.google.android.gms.internal.consent_sdk.c7_2) parent.c;
            k3.n_2 formBuilder = new k3.n_2(parentB, cachedProvider, parentF, parentI, delegateFactory, parentC);
            com.google.android.gms.internal.consent_sdk.p_2 builderTask = new com.google.android.gms.internal.consent_sdk.p_2(cachedProvider,
                    formBuilder);
            com.google.android.gms.internal.consent_sdk.c7_2 parentD = (com.google.android.gms.internal.consent_sdk.c7_2) parent.d;
            com.google.android.gms.internal.consent_sdk.c7_2 parentG = (com.google.android.gms.internal.consent_sdk.c7_2) parent.g;
            com.google.android.gms.internal.consent_sdk.c7_2 formProvider = com.google.android.gms.internal.consent_sdk.c7_2.a(new c2_2(parentB,
                    parentD, cachedProvider, parentC, formFactory, builderTask, parentG));
            // delegateFactory may receive formProvider only once; if its f is already set, an
            // IllegalStateException is thrown.
            if ((com.google.android.gms.internal.consent_sdk.c7_2) delegateFactory.f != null) {
                throw new IllegalStateException();
            }
            delegateFactory.f = formProvider;
            com.google.android.gms.internal.consent_sdk.m_2 form = (com.google.android.gms.internal.consent_sdk.m_2) delegateFactory.d();
            form.n = true;
            // showTask shows the form once it loads, and onLoadFailure passes load errors to the
            // same listener.
            form.b(showTask, onLoadFailure);
            return;
        }
        // Reached when the Activity is finishing or destroyed: only pending is cleared, so a later
        // gather can start after the throttle, and no form is loaded.
        pending = false;
    }

    private static void gatherFailed(Activity a, r5.d_2 error) {
        // The error is not inspected; completed stays false, so a later gather may retry.
        pending = false;
        warm(a);
    }

    private static void afterOptionsForm(Activity a, r5.d_2 error) {
        // Discard the preloaded ad before warming up again.
        RewardedAdPreloader.clear();
        warm(a);
        // The toast appears only when the form closed with an error; warming runs in either case.
        if (error != null) GameToast.makeText(a, "تعذر فتح خيارات الخصوصية الآن", 0).show();
    }

    private static void warm(Context c) {
        // Preloading needs both the consent SDK's permission and the server-side rewarded-ads
        // switch.
        if (canRequestAds(c) && ServerUiConfig.rewardedAds(c)) RewardedAdPreloader.preload(c);
    }
}
