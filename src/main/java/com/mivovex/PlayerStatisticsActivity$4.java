package com.mivovex;

import android.view.View;

import org.json.JSONObject;

/**
 * Callback of set_name. name is the name that was sent.
 */
class PlayerStatisticsActivity$4 implements SupabaseGameApi.Callback {
    final PlayerStatisticsActivity this$0;
    final String val$name;

    public PlayerStatisticsActivity$4(PlayerStatisticsActivity activity, String name) {
        this.this$0 = activity;
        this.val$name = name;
    }

    public static void showNameAccepted(PlayerStatisticsActivity$4 callback, String name) {
        PlayerStatisticsActivity activity = callback.this$0;
        // The stored nickname and the name_changed_once flag make loadNameChangeStatus hide the
        // name row on later visits.
        ServerSession.setDisplayName(activity, name);
        activity.getSharedPreferences(ServerSession.setupSaveKey(), PlayerStatisticsActivity.MODE_PRIVATE).edit()
                .putString("player_nickname", name)
                .putBoolean("name_changed_once", true)
                .putBoolean("name_policy_v212_done", true)
                .apply();
        PlayerStatisticsActivity.getStatus(activity).setText("تم اعتماد الاسم ✓");
        PlayerStatisticsActivity.getNameRow(activity).setVisibility(View.GONE);
        SmartSync.emit("map");
        // Reloads so the new name shows in the table.
        PlayerStatisticsActivity.reload(activity);
    }

    /**
     * A taken name gets its own message, and every other failure gets a generic one.
     */
    public static void showNameRejected(PlayerStatisticsActivity$4 callback, String m) {
        PlayerStatisticsActivity.getStatus(callback.this$0).setText(PlayerNameRules.isTakenError(m)
                ? "الاسم مستخدم بالفعل — اختر اسمًا آخر"
                : "تعذر تغيير الاسم");
    }

    @Override
    public void ok(JSONObject j) {
        this.this$0.runOnUiThread(new PlayerStatisticsNameRunnableDispatcher(this, this.val$name, 1));
    }

    @Override
    public void fail(String m) {
        this.this$0.runOnUiThread(new PlayerStatisticsNameRunnableDispatcher(this, m, 0));
    }
}
