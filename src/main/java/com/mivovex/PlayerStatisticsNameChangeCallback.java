/*
 * Applies the server's answer to a name change on the UI thread. ok and fail both post the same
 * dispatcher, carrying either the sent name with mode 1 or the error text with mode 0. An accepted
 * name is stored in the session and in the setup preferences, then the name row is hidden, a "map"
 * sync is emitted and the statistics reload.
 */
package com.mivovex;

import android.view.View;

import org.json.JSONObject;

/**
 * Callback of set_name. name is the name that was sent.
 */
class PlayerStatisticsNameChangeCallback implements SupabaseGameApi.Callback {
    final PlayerStatisticsActivity activity;
    final String name;

    public PlayerStatisticsNameChangeCallback(PlayerStatisticsActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    public static void showNameAccepted(PlayerStatisticsNameChangeCallback callback, String name) {
        PlayerStatisticsActivity activity = callback.activity;
        ServerSession.setDisplayName(activity, name);
        // Saves the nickname and sets both flags to true in one edit; apply writes it
        // asynchronously.
        activity.getSharedPreferences(ServerSession.setupSaveKey(), PlayerStatisticsActivity.MODE_PRIVATE).edit()
                .putString("player_nickname", name)
                .putBoolean("name_changed_once", true)
                .putBoolean("name_policy_v212_done", true)
                .apply();
        PlayerStatisticsActivity.getStatus(activity).setText("تم اعتماد الاسم ✓");
        // Hiding the row stops the player from sending another name from this screen.
        PlayerStatisticsActivity.getNameRow(activity).setVisibility(View.GONE);
        SmartSync.emit("map");
        PlayerStatisticsActivity.reload(activity);
    }

    public static void showNameRejected(PlayerStatisticsNameChangeCallback callback, String m) {
        // Only an error that PlayerNameRules.isTakenError recognizes gets the taken-name message;
        // every other failure gets the generic one.
        PlayerStatisticsActivity.getStatus(callback.activity).setText(PlayerNameRules.isTakenError(m)
                ? "الاسم مستخدم بالفعل — اختر اسمًا آخر"
                : "تعذر تغيير الاسم");
    }

    @Override
    public void ok(JSONObject j) {
        this.activity.runOnUiThread(new PlayerStatisticsNameRunnableDispatcher(this, this.name, 1));
    }

    @Override
    public void fail(String m) {
        this.activity.runOnUiThread(new PlayerStatisticsNameRunnableDispatcher(this, m, 0));
    }
}
