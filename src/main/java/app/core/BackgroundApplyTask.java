/*
 * Packs eight untyped slots into one object that serves several unrelated roles, and each method
 * casts the slots to the types it needs. a_4 turns a Handler into an executor, and b handles the
 * named actions a consent form sends. d assembles a d_2 from stored providers, and onConsentAction
 * parses an action URI and queues it. get builds a WebRTC audio device module, and a creates a web
 * view and starts loading a URL. An instance works only for the methods whose casts match the
 * objects it was built with.
 */
package app.core;

import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import action.ActionTask;

import audio.BufferCallbackDispatcher;
import audio.CommunicationFix;
import audio.SamplesDispatcher;

import bridge.WorkaroundListener;

import com.google.android.gms.internal.ads.a1_2;
import com.google.android.gms.internal.ads.af0;
import com.google.android.gms.internal.ads.b10;
import com.google.android.gms.internal.ads.bg;
import com.google.android.gms.internal.ads.er;
import com.google.android.gms.internal.ads.gr0;
import com.google.android.gms.internal.ads.ha1;
import com.google.android.gms.internal.ads.i10;
import com.google.android.gms.internal.ads.j10;
import com.google.android.gms.internal.ads.vi0;
import com.google.android.gms.internal.ads.vj;
import com.google.android.gms.internal.ads.zj;
import com.google.android.gms.internal.consent_sdk.b0_2;
import com.google.android.gms.internal.consent_sdk.b_2;
import com.google.android.gms.internal.consent_sdk.c7_2;
import com.google.android.gms.internal.consent_sdk.d7_2;
import com.google.android.gms.internal.consent_sdk.d_2;
import com.google.android.gms.internal.consent_sdk.f0_2;
import com.google.android.gms.internal.consent_sdk.g0_2;
import com.google.android.gms.internal.consent_sdk.h;
import com.google.android.gms.internal.consent_sdk.h0;
import com.google.android.gms.internal.consent_sdk.i0_2;
import com.google.android.gms.internal.consent_sdk.i4_2;
import com.google.android.gms.internal.consent_sdk.k_2;
import com.google.android.gms.internal.consent_sdk.l_2;
import com.google.android.gms.internal.consent_sdk.m_2;
import com.google.android.gms.internal.consent_sdk.o1_2;
import com.google.android.gms.internal.consent_sdk.p_2;
import com.google.android.gms.internal.consent_sdk.q_2;
import com.google.android.gms.internal.consent_sdk.s0_2;
import com.google.android.gms.internal.consent_sdk.s_2;
import com.google.android.gms.internal.consent_sdk.u_2;
import com.google.android.gms.internal.consent_sdk.z5_2;
import com.google.firebase.messaging.c0_2;
import com.mivovex.ConsentResultCallback;

import di.Binding;

import future.PendingResult;

import holder.InstanceHolder;

import java.util.Queue;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

import livekit.org.webrtc.Logging;
import livekit.org.webrtc.audio.JavaAudioDeviceModule;

import memory.CloseableManager;

import org.json.JSONObject;

import provision.ValueProvider;

import render.RenderOptions;

import services.ServiceRegistry;

import setup.SettingsHolder;

import version.VersionInfo;

public final class BackgroundApplyTask implements Binding, ha1, h0, d7_2 {
    /**
     * The field names fit only some methods. mainHandler, for example, is a Handler in a_4, a c7_2
     * provider in d, a DispatchingCallback in get and a VersionInfo in a, so a mismatched slot
     * fails with ClassCastException at the cast.
     */
    public final Object contextProvider;
    public final Object activityHost;
    public final Object mainHandler;
    public final Object executorProvider;
    public final Object consentSubsystem;
    public final Object messagingSource;
    public final Object formHolder;
    public final Object fetcherProvider;

    public BackgroundApplyTask(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, Object obj7, Object obj8) {
        this.contextProvider = obj;
        this.activityHost = obj2;
        this.mainHandler = obj3;
        this.executorProvider = obj4;
        this.consentSubsystem = obj5;
        this.messagingSource = obj6;
        this.formHolder = obj7;
        this.fetcherProvider = obj8;
    }

    @Override
    public Executor a_4() {
        // The method reference captures the Handler, so each execute call posts the Runnable to
        // that Handler's queue to run on its thread; the boolean result of post is dropped.
        return ((Handler) this.mainHandler)::post;
    }

    @Override
    public boolean b(String str, JSONObject jSONObject) {
        m_2 form = (m_2) this.formHolder;
        switch (str) {
            case "load_complete": {
                // getAndSet(null) hands out the pending l_2 only once, so a repeated load_complete
                // finds null and returns without reporting or calling back a second time.
                l_2 andSet3 = (l_2) form.j.getAndSet(null);
                if (andSet3 == null) {
                    return true;
                }
                // The reporter call runs only while both form flags m and n are false.
                if (!form.m && !form.n) {
                    b0_2 eventReporter = form.f;
                    eventReporter.a((Queue) eventReporter.g.get(), 4, 5, null);
                }
                andSet3.a(form);
                return true;
            }
            case "configure_app_assets":
                ((Executor) this.executorProvider).execute(new s_2(this, 1));
                return true;
            case "browser": {
                String optString = jSONObject.optString("url");
                // A missing url gives the empty string from optString. That case and a Uri with no
                // scheme are only logged, and the VIEW intent is still attempted with whatever was
                // parsed.
                if (TextUtils.isEmpty(optString)) {
                    Log.d("UserMessagingPlatform", "Action[browser]: empty url.");
                }
                Uri parse = Uri.parse(optString);
                if (parse.getScheme() == null) {
                    Log.d("UserMessagingPlatform", "Action[browser]: empty scheme: ".concat(String.valueOf(optString)));
                }
                try {
                    ((u_2) this.activityHost).startActivity(new Intent("android.intent.action.VIEW", parse));
                    return true;
                } catch (ActivityNotFoundException e) {
                    Log.d("UserMessagingPlatform", "Action[browser]: can not open url: ".concat(String.valueOf(optString)), e);
                    return true;
                }
            }
            case "dismiss": {
                String optString2 = jSONObject.optString("status");
                // Five listed signals map to status 3 and CONSENT_SIGNAL_NOT_REQUIRED maps to 1.
                // Any other value, including the empty string optString returns for a missing
                // status, takes the error branch. For example, status personalized stores 3, while
                // an unknown status reports an error and stores nothing.
                int consentStatus;
                switch (optString2) {
                    case "CONSENT_SIGNAL_NON_PERSONALIZED_ADS":
                    case "personalized":
                    case "CONSENT_SIGNAL_SUFFICIENT":
                    case "CONSENT_SIGNAL_PERSONALIZED_ADS":
                    case "non_personalized":
                        consentStatus = 3;
                        break;
                    case "CONSENT_SIGNAL_NOT_REQUIRED":
                        consentStatus = 1;
                        break;
                    default: {
                        // The error branch tears the form down the same way as the success path
                        // below, but gives the callback the error instead of saving a status.
                        o1_2 error = new o1_2(1, "We are getting something wrong with the webview.");
                        Dialog dialog = form.g;
                        if (dialog != null) {
                            dialog.dismiss();
                            form.g = null;
                        }
                        form.b.a = null;
                        // Each getAndSet(null) lets the lifecycle unregister and the result
                        // callback happen at most once. If dismiss arrives twice, the second
                        // arrival finds nulls and stops.
                        k_2 andSet4 = (k_2) form.l.getAndSet(null);
                        if (andSet4 != null) {
                            andSet4.f.a_3.unregisterActivityLifecycleCallbacks(andSet4);
                        }
                        ConsentResultCallback andSet5 = (ConsentResultCallback) form.k.getAndSet(null);
                        if (andSet5 == null) {
                            return true;
                        }
                        form.d(error);
                        andSet5.handleConsentResult(error.a());
                        return true;
                    }
                }
                Dialog dialog2 = form.g;
                if (dialog2 != null) {
                    dialog2.dismiss();
                    form.g = null;
                }
                form.b.a = null;
                k_2 andSet6 = (k_2) form.l.getAndSet(null);
                if (andSet6 != null) {
                    andSet6.f.a_3.unregisterActivityLifecycleCallbacks(andSet6);
                }
                ConsentResultCallback andSet = (ConsentResultCallback) form.k.getAndSet(null);
                if (andSet == null) {
                    return true;
                }
                // commit() writes the status before the callback runs. The callback then gets
                // null, while the error branch passes error.a().
                form.c.b.edit().putInt("consent_status", consentStatus).commit();
                andSet.handleConsentResult(null);
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public d_2 d() {
        // Here contextProvider is a z5_2 whose f field holds the Application. activityHost,
        // mainHandler, executorProvider, formHolder and fetcherProvider are c7_2 providers,
        // consentSubsystem is an i4_2 and messagingSource is a SettingsHolder.
        Application application = (Application) ((z5_2) this.contextProvider).f;
        // Resolved for its side effects; the component does not take it.
        b_2 activityState = (b_2) ((c7_2) this.activityHost).d();
        Handler handler = g0_2.a;
        i0_2.c(handler);
        f0_2 backgroundExecutor = g0_2.b;
        i0_2.c(backgroundExecutor);
        h consentData = (h) ((c7_2) this.mainHandler).d();
        q_2 consentInfo = (q_2) ((c7_2) this.executorProvider).d();
        i4_2 formLoaderSource = (i4_2) this.consentSubsystem;
        p_2 formLoader = formLoaderSource.a();
        SettingsHolder settingsHolder = (SettingsHolder) this.messagingSource;
        SettingsHolder settings = settingsHolder.resolve();
        s0_2 actionExecutor = (s0_2) ((c7_2) this.formHolder).d();
        b0_2 eventReporter = (b0_2) ((c7_2) this.fetcherProvider).d();
        // The handler and the background executor come from static fields of g0_2, not from this
        // object's slots.
        return new d_2(application, handler, backgroundExecutor, consentData, consentInfo, formLoader, settings, actionExecutor, eventReporter);
    }

    /**
     * Reads the action and args query parameters, either of which is null when absent; for
     * example, an actionUri ending in ?action=dismiss&args=x gives dismiss and x. Unlike d, this
     * method treats consentSubsystem as an s0_2 whose executor field runs the task.
     */
    public void onConsentAction(String actionUri) {
        Log.d("UserMessagingPlatform", "Receive consent action: ".concat(String.valueOf(actionUri)));
        Uri uri = Uri.parse(actionUri);
        String queryParameter = uri.getQueryParameter("action");
        String queryParameter2 = uri.getQueryParameter("args");
        // Handlers are listed with this object first, then messagingSource cast to c0_2.
        h0[] handlers = {this, (c0_2) this.messagingSource};
        s0_2 actionExecutor = (s0_2) this.consentSubsystem;
        // getClass() forces a NullPointerException here if the executor slot is null.
        actionExecutor.getClass();
        ActionTask actionTask = new ActionTask(queryParameter, queryParameter2, handlers, 4, false);
        actionExecutor.a.execute(actionTask);
    }

    /**
     * Builds the audio device module. The first two provider calls run only for their effects, and
     * their results are discarded.
     */
    @Override
    public Object get() {
        ((NullableProvider) this.contextProvider).get();
        ((VoidProvider) this.activityHost).get();
        AudioAttributes audioAttributes = (AudioAttributes) ((DispatchingCallback) this.mainHandler).get();
        Context context = (Context) ((InstanceHolder) this.executorProvider).instance;
        CloseableManager closeableManager = (CloseableManager) ((ValueProvider) this.consentSubsystem).get();
        CommunicationFix workaround = (CommunicationFix) ((ValueProvider) this.messagingSource).get();
        SamplesDispatcher audioRecordSamplesDispatcher = (SamplesDispatcher) ((ValueProvider) this.formHolder).get();
        BufferCallbackDispatcher audioBufferCallbackDispatcher = (BufferCallbackDispatcher) ((ValueProvider) this.fetcherProvider).get();
        // These checks run after all six resolutions, so a null fails with its parameter name only
        // once every provider has already been called.
        Intrinsics.checkNotNullParameter(closeableManager, "closeableManager");
        Intrinsics.checkNotNullParameter(workaround, "communicationWorkaround");
        Intrinsics.checkNotNullParameter(audioRecordSamplesDispatcher, "audioRecordSamplesDispatcher");
        Intrinsics.checkNotNullParameter(audioBufferCallbackDispatcher, "audioBufferCallbackDispatcher");
        // Three separate DependencyFactory instances, told apart by their kind argument, become
        // the record error, track error and record state callbacks.
        final DependencyFactory recordErrorCallback = new DependencyFactory(8);
        final DependencyFactory trackErrorCallback = new DependencyFactory(10);
        final DependencyFactory recordStateCallback = new DependencyFactory(9);
        final WorkaroundListener workaround2 = new WorkaroundListener(workaround);
        // Hardware effects are requested only from API 29. On API 28 both flags stay false. On API
        // 31, AEC is enabled only if c_2.b() reports support and NS only if c_2.d() does; each
        // unsupported effect is logged and left false.
        final int customAudioProcessingFactory = Build.VERSION.SDK_INT;
        final boolean hardwareEffects = customAudioProcessingFactory >= 29;
        final livekit.org.webrtc.audio.a_2 builder = new livekit.org.webrtc.audio.a_2(context);
        boolean useHardwareAec;
        if (hardwareEffects && !livekit.org.webrtc.audio.c_2.b()) {
            Logging.b("JavaAudioDeviceModule", 4, "HW AEC not supported");
            useHardwareAec = false;
        } else {
            useHardwareAec = hardwareEffects;
        }
        builder.k = useHardwareAec;
        boolean useHardwareNs = false;
        if (hardwareEffects && !livekit.org.webrtc.audio.c_2.d()) {
            Logging.b("JavaAudioDeviceModule", 4, "HW NS not supported");
        } else {
            useHardwareNs = hardwareEffects;
        }
        builder.l = useHardwareNs;
        builder.f = recordErrorCallback;
        builder.e = trackErrorCallback;
        builder.j = recordStateCallback;
        builder.i = workaround2;
        builder.g = audioRecordSamplesDispatcher;
        builder.m = audioAttributes;
        builder.h = audioBufferCallbackDispatcher;
        // The module is registered with the CloseableManager inside a ResourceCloser before it is
        // returned.
        final JavaAudioDeviceModule module = builder.a();
        closeableManager.register(new ResourceCloser(1, module));
        return module;
    }

    /**
     * Builds a web view through er.e, using this object's slots as its settings and
     * fetcherProvider as the URL string; the returned vj wraps that view.
     */
    @Override
    public PendingResult a() throws j10 {
        er webViewFactory = ServiceRegistry.INSTANCE.webViewFactory;
        b10 webView = er.e((Context) this.contextProvider, new a1_2(0, 0, 0), "", false, false, (bg) this.activityHost, null, (VersionInfo) this.mainHandler, null, (RenderOptions) this.executorProvider, new zj(), null, null, (vi0) this.consentSubsystem, (gr0) this.messagingSource, (af0) this.formHolder);
        final vj result = new vj(webView);
        // The i10 listener is installed before loadUrl so it is in place when loading starts.
        webView.d0().p = new i10(result, 0);
        webView.loadUrl((String) this.fetcherProvider);
        return result;
    }
}
