package com.mivovex;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Callback of the directory-extra request in refreshRows. A failure clears the stored fingerprint
 * so the next tick retries.
 */
final class StatisticsBannerEnhancer$2 implements SupabaseGameApi.Callback {
    final Activity val$a;
    final ArrayList val$rows;

    StatisticsBannerEnhancer$2(Activity a, ArrayList rows) {
        this.val$a = a;
        this.val$rows = rows;
    }

    static void applyResult(Activity a, ArrayList rows, JSONObject extra) {
        StatisticsBannerEnhancer.applyBanners(a, rows, extra);
    }

    // Views are only touched on the UI thread.
    @Override
    public void ok(final JSONObject data) {
        val$a.runOnUiThread(new ActionRunnable2(20, val$a, val$rows, data.optJSONObject("players")));
    }

    @Override
    public void fail(String msg) {
        StatisticsBannerEnhancer.forgetFingerprint(val$a);
    }
}
