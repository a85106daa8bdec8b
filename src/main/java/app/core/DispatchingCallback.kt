/*
 * Acts as several unrelated callbacks and providers in one class: each interface method casts
 * delegate to the type it needs, and get() and onActivityResult also switch on kind. The secondary
 * constructors pair a kind with a matching delegate, such as an AtomicBoolean for kind 16 or a
 * thread pool for kind 8. A delegate of the wrong type for the method that is called throws
 * ClassCastException. Most interface methods ignore kind and rely only on what the delegate is, so
 * the same instance must be built with the delegate that the registered interface expects.
 */
package app.core

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.os.SystemClock
import android.util.Log
import android.util.Pair
import android.view.MenuItem

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.credentials.CredentialProvider
import androidx.fragment.app.b0_2

import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.internal.ads.im
import com.google.android.gms.internal.ads.ta1
import com.mivovex.LoginActivity

import java.io.IOException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import livekit.org.webrtc.VideoCodecInfo
import livekit.org.webrtc.VideoEncoder
import livekit.org.webrtc.VideoEncoderFactory
import livekit.org.webrtc.e2_2

import m.c1_2

/**
 * Callback and provider whose behaviour is chosen by [kind]; [delegate] holds the object each kind works on.
 */
class DispatchingCallback(
    val kind: Int,
    var delegate: Any?,
) : w6.b_2,
    ActivityResultCallback<Any?>,
    c1_2,
    j9.d_2,
    VideoEncoderFactory,
    ta1 {

    /**
     * Leaves delegate null, so get() for any kind other than 0 and 1 then throws
     * IllegalStateException.
     */
    constructor(kind: Int) : this(kind, null)

    constructor(initialValue: Boolean) : this(16, AtomicBoolean(initialValue))

    constructor(source: m.b0_2) : this(3, b1.g(source))

    /**
     * The pool has no core threads and no practical maximum, and hands each task straight through
     * a SynchronousQueue, so a new thread starts whenever none is idle; idle threads end after 60
     * seconds.
     */
    constructor(threadFactory: k9.a_2) : this(
        8,
        ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory),
    )

    // ---- w6.b_2 ----
    override fun get(): Any? = when (kind) {
        // Reads through the holder to an AudioAttributes value, passes it to a.a_2.c, then returns
        // that same value.
        0 -> (((delegate as p6.c_2).get() as b0.i_2).h as AudioAttributes).also { a.a_2.c(it) }
        1 -> {
            (delegate as ConfigHolder).config.javaClass
            null
        }
        else -> {
            // A null delegate raises IllegalStateException here rather than a NullPointerException
            // later.
            val holder = delegate as p6.c_2?
            if (holder == null) {
                throw IllegalStateException()
            }
            holder.f
        }
    }

    // ---- ActivityResultCallback ----
    override fun onActivityResult(result: Any?) {
        when (kind) {
            2 -> {
                // FragmentManager's ActivityResultCallback for permission requests.
                val results = result as Map<*, *>
                val fragmentManager = delegate as b0_2
                // Names and grants come from the keys and the values of the same map in matching
                // order: true becomes 0 (PERMISSION_GRANTED) and false becomes PERMISSION_DENIED,
                // so {CAMERA=true, RECORD_AUDIO=false} gives [0, -1].
                val permissions = results.keys.map { it as String }.toTypedArray()
                val grantResults = IntArray(results.values.size) { j ->
                    if (results.values.toList()[j] as Boolean) 0 else PackageManager.PERMISSION_DENIED
                }
                // Pending requests are answered first-in, first-out; an empty queue means no
                // request was waiting, and the result is only logged.
                val requestIndex = fragmentManager.C.pollFirst() as androidx.fragment.app.y?
                if (requestIndex == null) {
                    Log.w("FragmentManager", "No permissions were requested for $this")
                } else {
                    val who = requestIndex.a
                    // The requesting fragment is found again by the key saved with the request; if
                    // it no longer resolves, the result is dropped with a warning.
                    val fragment = fragmentManager.c.h(who)
                    if (fragment == null) {
                        Log.w("FragmentManager", "Permission request result delivered for unknown Fragment $who")
                    } else {
                        fragment.onRequestPermissionsResult(requestIndex.b, permissions, grantResults)
                    }
                }
            }
            else -> {
                // ProxyBillingActivityV2's external-link result callback.
                val activity = delegate as ProxyBillingActivityV2
                val launchResult = result as ActivityResult
                activity.javaClass
                val activityResult: Intent? = launchResult.data
                val appActivityResult: Int = launchResult.resultCode
                // The extras of the returned intent become the bundle sent to the receiver, so a
                // missing intent gives null unless the failure branch below creates one.
                var args: Bundle? = if (activityResult == null) null else activityResult!!.extras
                // Any result code other than RESULT_OK adds error reason 134 and a details string
                // to the bundle, creating the bundle first if needed.
                if (appActivityResult != RESULT_OK) {
                    if (args == null) {
                        args = Bundle()
                    }
                    com.google.android.gms.internal.play_billing.q_2.h("ProxyBillingActivityV2", "Launch external link flow finished with resultCode: $appActivityResult")
                    args!!.putInt("INTERNAL_LOG_ERROR_REASON", 134)
                    args!!.putString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS", "Launch external link flow finished with error resultCode: $appActivityResult")
                }
                // The response code sent on comes from the returned intent through q_2.e, not from
                // the activity result code.
                val responseCode = com.google.android.gms.internal.play_billing.q_2.e(activityResult, "ProxyBillingActivityV2").a
                // The caller learns the outcome only through receiver K; when K is null, the
                // outcome appears only in the log.
                val resultReceiver: ResultReceiver? = activity.K
                if (resultReceiver != null) {
                    resultReceiver!!.send(responseCode, args)
                } else {
                    com.google.android.gms.internal.play_billing.q_2.h("ProxyBillingActivityV2", "Launch external link flow result receiver is null")
                }
                if (responseCode != 0) {
                    com.google.android.gms.internal.play_billing.q_2.h("ProxyBillingActivityV2", "Launch external link flow finished with billing responseCode: $responseCode")
                }
                // The proxy activity finishes in every path, after the result has been sent or
                // logged.
                activity.finish()
            }
        }
    }

    // ---- ta1 ----
    override fun A(throwable: Throwable) {
        // On a webview initialization failure, logs the error and reports an "sgf" event carrying
        // the message and the current attempt count from M.
        j3.k_2.C.h.d("SignalGeneratorImpl.initializeWebViewForSignalCollection", throwable)
        val generator = delegate as w3.i_2
        t7.j.B(generator.u, "sgf", *arrayOf(
            Pair("sgf_reason", throwable.message),
            Pair("se", "query_g"),
            Pair("ad_format", "BANNER"),
            Pair("rtype", 6.toString()),
            Pair("scar", "true"),
            Pair("sgi_rn", generator.M.get().toString()),
        ))
        o3.a0_2.b
        p3.i_2.d("Failed to initialize webview for loading SDKCore. ", throwable)
        val flags = k3.r_2.e
        // Retries only when the im.lb flag is on and no success has set L. getAndIncrement
        // compares the count before raising it, so with a limit of 3 from im.mb, failures at
        // counts 0, 1 and 2 call Y3 and the fourth does not.
        if ((flags.c.a(im.lb) as Boolean) && !generator.L.get()) {
            if (generator.M.getAndIncrement() < (flags.c.a(im.mb) as Int)) {
                generator.Y3()
            }
        }
    }

    override fun u(o: Any?) {
        o as w3.n_2
        o3.a0_2.b
        p3.i_2.a("Initialized webview successfully for SDKCore.")
        // When the flag is on, reports an "sgs" event and sets L, which stops any later failure
        // callback from retrying.
        if (k3.r_2.e.c.a(im.lb) as Boolean) {
            val generator = delegate as w3.i_2
            t7.j.B(generator.u, "sgs", *arrayOf(
                Pair("se", "query_g"),
                Pair("ad_format", "BANNER"),
                Pair("rtype", 6.toString()),
                Pair("scar", "true"),
                Pair("sgi_rn", generator.M.get().toString()),
            ))
            generator.L.set(true)
        }
    }

    // ---- m.c1_2 ----
    override fun c(menu: l.i_2, item: l.j) {
        val popup = delegate as l.f_2
        val handler: Handler = popup.o
        // Clears every pending callback on the handler, whatever its token, so at most the newly
        // posted runnable stays queued.
        handler.removeCallbacksAndMessages(null)
        val menuInfos = popup.q
        val i: Int = run {
            var found = -1
            for (index in menuInfos.indices) {
                // Matches by identity (===) against each entry's menu b, not by equals.
                if (menu === (menuInfos[index] as l.e_2).b) {
                    found = index
                    break
                }
            }
            found
        }
        // A menu that is not tracked in q schedules nothing.
        if (i == -1) return
        // Posts with the next entry, or null when this menu is the last, using menu as the token
        // and a 200 ms delay in uptime; e() cancels it by that token.
        handler.postAtTime(
            a4.e_2(this, menuInfos.getOrNull(i + 1) as l.e_2?, item, menu, 4, false),
            menu,
            SystemClock.uptimeMillis() + 200L,
        )
    }

    /**
     * Removes only callbacks posted with this menu as their token.
     */
    override fun e(menu: l.i_2, item: MenuItem) {
        (delegate as l.f_2).o.removeCallbacksAndMessages(menu)
    }

    // ---- j9.d_2 ----
    override fun a(call: n9.g, response: j9.u_2) {
        (delegate as r8.i_2).z(c9.e_2(7, response), response)
    }

    /**
     * Resumes the waiting delegate with the value t5.b_2.f builds from the IOException.
     */
    override fun f(call: n9.g, e: IOException) {
        (delegate as r8.i_2).resumeWith(t5.b_2.f(e))
    }

    // ---- VideoEncoderFactory ----
    override fun createEncoder(info: VideoCodecInfo): VideoEncoder? {
        // A null from the wrapped factory is returned as null; encoders already of type e2_2 pass
        // through unchanged, and all others are wrapped in u7.w_2.
        val inner = (delegate as VideoEncoderFactory).createEncoder(info) ?: return null
        return if (inner is e2_2) inner else u7.w_2(inner)
    }

    override fun getSupportedCodecs(): Array<VideoCodecInfo> =
        (delegate as VideoEncoderFactory).getSupportedCodecs()

    /**
     * Finds the OEM credential provider declared in the manifest that is available on the device.
     * Returns null if none is available or if more than one is.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun findCredentialProvider(): CredentialProvider? {
        val activity = delegate as LoginActivity
        val providers = mutableListOf<String>()
        val packageManager = activity.packageManager
        // Reads this app's own package info with service metadata; each service declaring
        // CREDENTIAL_PROVIDER_KEY adds its string value as a class name.
        val actActivity = packageManager.getPackageInfo(
            activity.packageName,
            PackageManager.GET_META_DATA or PackageManager.GET_SERVICES,
        )
        if (actActivity.services != null) {
            for (service in actActivity.services!!) {
                val metaData = service.metaData
                if (metaData != null) {
                    val prov = metaData.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY")
                    if (prov != null) {
                        providers.add(prov)
                    }
                }
            }
        }
        val classNames = providers.toList()
        // When no service declares a provider, returns before any reflection.
        if (classNames.isEmpty()) {
            return null
        }
        // Assumes there will only be 1 active credential provider
        var primaryProvider: CredentialProvider? = null
        for (provider in classNames) {
            try {
                // Each class needs a public constructor taking a Context; any failure to load,
                // construct or cast is swallowed, and the next name is tried.
                val className = Class.forName(provider)
                val ctor = className.getConstructor(Context::class.java)
                val newCred = ctor.newInstance(activity) as CredentialProvider
                if (newCred.isAvailableOnDevice()) {
                    // A second available provider makes the whole lookup return null rather than
                    // the first one found.
                    if (primaryProvider == null) {
                        primaryProvider = newCred
                    } else {
                        Log.i("CredProviderFactory", "Only one active OEM CredentialProvider allowed")
                        return null
                    }
                }
            } catch (e: Throwable) {
                continue
            }
        }
        return primaryProvider
    }
}
