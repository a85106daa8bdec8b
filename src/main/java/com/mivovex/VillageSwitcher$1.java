package com.mivovex;

import android.app.Activity;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Callback of the village list request of VillageSwitcher.show().
 */
class VillageSwitcher$1 implements SupabaseGameApi.Callback {
    final Activity activity;

    public VillageSwitcher$1(Activity activity) {
        this.activity = activity;
    }

    @Override public void ok(JSONObject response) {
        // Results are posted to the UI thread, which showing dialogs and starting activities
        // requires.
        activity.runOnUiThread(new ReportActionTask(activity, response, 3));
    }

    @Override public void fail(String reason) {
        activity.runOnUiThread(new ActivityActionTask2(activity, 0));
    }

    static void onOk(Activity activity, JSONObject response) {
        VillageSwitcher.renderVillages(activity, response);
    }

    static void onFail(Activity activity) {
        GameToast.makeText(activity, "تعذر تحميل القرى الآن", Toast.LENGTH_SHORT).show();
        // On a failed load the map still opens, so the tap still leads somewhere.
        VillageSwitcher.showWorldMap(activity);
    }
}
