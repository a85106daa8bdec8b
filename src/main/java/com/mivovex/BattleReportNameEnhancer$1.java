package com.mivovex;

import android.app.Activity;

import org.json.JSONObject;

/** Runs once the names are filled in: marks the report JSON resolved, redraws and detaches. */
final class BattleReportNameEnhancer$1 implements Runnable {
    final Activity activity;
    final JSONObject env;

    BattleReportNameEnhancer$1(Activity activity, JSONObject env) {
        this.activity = activity;
        this.env = env;
    }

    static void markResolved(Activity activity, JSONObject env) {
        try { env.put("_namesResolving", false); env.put("_namesResolved", true); } catch (Exception ignored) {}
        BattleReportNameEnhancer.refresh(activity); BattleReportNameEnhancer.detach(activity);
    }

    @Override public void run() { markResolved(activity, env); }
}
