/*
 * Handles the result of a broadcast poll: a successful response is handed to a task on the
 * activity's UI thread, and a failed poll is ignored.
 */
package com.mivovex;

import android.app.Activity;

import org.json.JSONObject;

/** Poll result of the mandatory broadcast: shows a returned broadcast on the UI thread. */
class BroadcastPollCallback implements SupabaseGameApi.Callback {
    final Activity activity;

    public BroadcastPollCallback(Activity a) {
        this.activity = a;
    }

    public static void showFromResponse(Activity a, JSONObject d2) {
        showBroadcastFrom(d2, a);
    }

    @Override
    public void ok(JSONObject d2) {
        Activity activity = this.activity;
        activity.runOnUiThread(new ReportActionTask(d2, activity, 1));
    }

    @Override
    public void fail(String m) {
    }

    private static void showBroadcastFrom(JSONObject d2, Activity a) {
        JSONObject br = d2.optJSONObject("broadcast");
        // A response without a "broadcast" object has nothing to show.
        if (br == null) {
            return;
        }
        // A dialog should not be attached to a finishing activity, so that case is skipped.
        if (!a.isFinishing()) {
            MandatoryBroadcastManager.showBroadcast(a, br);
        }
    }
}
