package com.mivovex;

import android.os.Handler;

import org.json.JSONObject;

class WorldKingdomActivity$4 implements SupabaseGameApi.Callback {
    final WorldKingdomActivity activity;
    final String action;
    final int requestedKingdomId;

    public WorldKingdomActivity$4(WorldKingdomActivity activity, String action, int requestedKingdomId) {
        this.activity = activity;
        this.action = action;
        this.requestedKingdomId = requestedKingdomId;
    }

    @Override
    public void fail(final String message) {
        activity.runOnUiThread(new ActionRunnable2(23, this, message, action));
    }

    @Override
    public void ok(final JSONObject response) {
        activity.runOnUiThread(new DelayedTask(this, action, requestedKingdomId, response));
    }

    static void reportFailure(WorldKingdomActivity$4 callback, String action, String message) {
        WorldKingdomActivity activity = callback.activity;
        // Failed status loads retry after 2500 ms with no attempt limit. A season-ended reply
        // stops the retries.
        if("status".equals(action)) {
            WorldKingdomActivity.clearStatusPending(activity);
            if(message != null && message.contains("SEASON_ENDED")) { WorldKingdomActivity.showSeasonEnded(activity); return; }
            // The error text appears only before any successful load, so data already shown
            // stays visible.
            if(WorldKingdomActivity.lastLoadedAt(activity) <= 0L)
                WorldKingdomActivity.statusText(activity).setText("تعذر تحديث البيانات مؤقتًا • سيتم إعادة المحاولة تلقائيًا");
            Handler handler = WorldKingdomActivity.handler(activity);
            handler.postDelayed(new WorldKingdomRunnableDispatcher(activity, 1), 2500L);
            return;
        }
        // For other actions the error goes to both the status line and a dialog.
        if(message != null && message.contains("SEASON_ENDED")) { WorldKingdomActivity.showSeasonEnded(activity); return; }
        WorldKingdomActivity.statusText(activity).setText(RoyalDialog.friendlyProblem(message));
        RoyalDialog.problem(activity, "تعذر تنفيذ العملية", RoyalDialog.friendlyProblem(message));
    }

    static void reportOk(WorldKingdomActivity$4 callback, String action, int requestedKingdomId, JSONObject response) {
        WorldKingdomActivity activity = callback.activity;
        // Pending is cleared before the kingdom check, so a stale status reply still releases
        // it.
        if("status".equals(action)) WorldKingdomActivity.clearStatusPending(activity);
        // A response for a kingdom that is no longer selected only triggers a fresh status load.
        if(requestedKingdomId != WorldKingdomActivity.kingdomId(activity)) { WorldKingdomActivity.reloadStatus(activity); return; }
        WorldKingdomActivity.applyResponse(activity, action, response);
    }
}
