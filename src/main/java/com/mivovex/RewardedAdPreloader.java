/*
 * Keeps at most one cached load result in static state shared by every caller, with all reads and
 * writes guarded by the class lock. preload checks consent, claims the loading flag, initializes
 * MobileAds once and then posts loadNow to the main thread. loadNow's callbacks either store the
 * result with its load time or call markFailure, which clears the state and schedules another
 * preload. take hands the result over and empties the cache, and take, isReady and preload all
 * drop a result older than MAX_CACHE_AGE_MS.
 */
package com.mivovex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.MobileAds;

public final class RewardedAdPreloader {
    /**
     * Set only in onAdLoaded and emptied by take, clear, markFailure and the age checks; non-null
     * means a result is ready to hand out.
     */
    private static a4.c_2 cached;
    /**
     * Wall-clock time of the last successful load, or 0 when nothing is cached; the age checks
     * skip a 0 value.
     */
    private static long loadedAt;
    /**
     * True from the moment preload claims a load until onAdLoaded, markFailure or a consent or
     * unit-id check in loadNow resets it, so two loads never overlap.
     */
    private static boolean loading;
    /**
     * Set inside the initialization callback, so later preloads skip initialize and post loadNow
     * directly.
     */
    private static boolean initialized;
    private static long lastFailureAt;
    /**
     * 50 * 60 * 1000 = 3,000,000 ms.
     */
    private static final long MAX_CACHE_AGE_MS = 50 * 60 * 1000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RewardedAdPreloader() {}

    public static void preload(Context context) {
        // Returns before touching any state, so no failure is recorded and no retry is scheduled.
        if (context == null || !AdConsentManager.canRequestAds(context)) return;
        Context app = context.getApplicationContext();
        synchronized (RewardedAdPreloader.class) {
            // إلغاء الإعلانات المخزنة منذ أكثر من 50 دقيقة — انتهت صلاحيتها
            if (cached != null && loadedAt > 0 && System.currentTimeMillis() - loadedAt > MAX_CACHE_AGE_MS) {
                cached = null;
                loadedAt = 0;
            }
            // Checking and setting loading in one locked block lets only one caller go on to start
            // a load.
            if (cached != null || loading) return;
            loading = true;
        }
        try {
            if (initialized) {
                MAIN.post(new RewardedAdRunnable(app, 0));
            } else {
                MobileAds.initialize(app, initializationStatus -> {
                    synchronized (RewardedAdPreloader.class) {
                        initialized = true;
                    }
                    MAIN.post(new RewardedAdRunnable(app, 0));
                });
            }
        } catch (Throwable ignored) {
            // An exception while starting releases the loading flag through markFailure and
            // schedules a retry.
            markFailure(app);
        }
    }

    public static synchronized a4.c_2 take() {
        if (cached != null && loadedAt > 0
            && System.currentTimeMillis() - loadedAt > MAX_CACHE_AGE_MS) {
            cached = null;
            loadedAt = 0;
        }
        // Yields null when nothing is cached or the result expired; the cache is emptied either
        // way, so each result is handed out once.
        a4.c_2 ad = cached;
        cached = null;
        loadedAt = 0;
        return ad;
    }

    public static String unitId(Context context) {
        String cachedId = ServerUiConfig.s(context, "admobRewardedId", "ca-app-pub-0000000000000000/0000000000");
        String trimmed = cachedId == null ? "" : cachedId.trim();
        // Only a value of the form ca-app-pub-digits/digits passes; anything else, including a
        // null setting, becomes an empty string that loadNow treats as not configured.
        return trimmed.matches("^ca-app-pub-[0-9]+/[0-9]+$") ? trimmed : "";
    }

    public static synchronized void clear() {
        cached = null;
        loadedAt = 0;
    }

    static void preloadAd(Context context) { loadNow(context); }

    static void retryPreload(Context context) { preload(context); }

    static void releaseAd(Context context) { clear(); }

    private static void loadNow(Context app) {
        // Consent is rechecked because it can change between preload and this posted run; loading
        // is released without recording a failure.
        if (!AdConsentManager.canRequestAds(app)) {
            synchronized (RewardedAdPreloader.class) {
                loading = false;
            }
            return;
        }
        String unitId = unitId(app);
        // With no valid unit id nothing loads and no retry is scheduled.
        if (unitId.isEmpty()) {
            synchronized (RewardedAdPreloader.class) {
                loading = false;
                cached = null;
            }
            return;
        }
        try {
            d3.h request = new d3.h(new d3.g(0));
            a4.c_2.a(app, unitId, request, new a4.d_2() {
                @Override
                public void onAdLoaded(a4.c_2 ad) {
                    // Success clears lastFailureAt, so failedRecently turns false, and starts the
                    // age clock.
                    synchronized (RewardedAdPreloader.class) {
                        cached = ad;
                        loading = false;
                        lastFailureAt = 0;
                        loadedAt = System.currentTimeMillis();
                    }
                }

                @Override
                public void onAdFailedToLoad(d3.n_2 adError) {
                    markFailure(app);
                }
            });
        } catch (Throwable ignored) {
            markFailure(app);
        }
    }

    /** هل آخر محاولة تحميل فشلت ولم يصل بديل بعد. */
    public static synchronized boolean failedRecently() {
        return cached == null && !loading && lastFailureAt > 0;
    }

    /**
     * يسجّل فشل التحميل ويعيد المحاولة بعد 8 ثوانٍ.
     */
    private static void markFailure(Context context) {
        synchronized (RewardedAdPreloader.class) {
            loading = false;
            cached = null;
            loadedAt = 0;
            lastFailureAt = System.currentTimeMillis();
        }
        MAIN.removeCallbacksAndMessages(RewardedAdPreloader.class);
        // The retry goes back through preload, so consent, the cache and the loading flag are all
        // checked again.
        MAIN.postAtTime(new RewardedAdRunnable(context, 1), RewardedAdPreloader.class,
            SystemClock.uptimeMillis() + 8000);
    }

    /** هل يجري تحميل إعلان الآن. */
    public static synchronized boolean isLoading() {
        return loading;
    }

    /**
     * هل يوجد إعلان مخزّن جاهز؟
     * يُسقط الإعلان المنتهي الصلاحية أولاً.
     */
    public static synchronized boolean isReady() {
        if (cached != null && loadedAt > 0
            && System.currentTimeMillis() - loadedAt > MAX_CACHE_AGE_MS) {
            cached = null;
            loadedAt = 0;
        }
        return cached != null;
    }
}
