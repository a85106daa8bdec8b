package com.mivovex;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Callback of the damage snapshot of BuildingDamageView.sync(). done runs on the UI thread on both
 * paths, because callers refresh views in it.
 */
class BuildingDamageView$1 implements SupabaseGameApi.Callback {
    final Activity activity;
    final Runnable done;

    public BuildingDamageView$1(Activity activity, Runnable done) {
        this.activity = activity;
        this.done = done;
    }

    @Override public void ok(JSONObject result) {
        activity.runOnUiThread(new ActionRunnable2(result, activity, done));
    }

    @Override public void fail(String error) {
        if (done != null) activity.runOnUiThread(done);
    }

    static void saveDamageState(JSONObject result, Activity activity, Runnable done) {
        BuildingDamageView.saveDamageState(result, activity, done);
    }
}
