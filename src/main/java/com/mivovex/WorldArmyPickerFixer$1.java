package com.mivovex;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONObject;

class WorldArmyPickerFixer$1 implements SupabaseGameApi.Callback {
    final Activity activity;
    final WorldArmyPickerFixer.State state;

    public WorldArmyPickerFixer$1(Activity activity, WorldArmyPickerFixer.State state) {
        this.activity = activity;
        this.state = state;
    }

    @Override public void ok(final JSONObject response) {
        activity.runOnUiThread(() -> handleSnapshot(state, activity, response));
    }

    @Override public void fail(final String message) {
        // Clearing loading lets the next layout pass or tap retry.
        activity.runOnUiThread(() -> handleFailure(activity, state));
    }

    static void handleSnapshot(WorldArmyPickerFixer.State state, Activity activity, JSONObject response) {
        // Flags are reset before the finishing check, so loaded is set by any successful
        // reply.
        state.loading = false; state.loaded = true; if(activity.isFinishing()) return;
        JSONObject summary = response.optJSONObject("summary"), home = summary == null ? null : summary.optJSONObject("home"), away = summary == null ? null : summary.optJSONObject("away");
        JSONObject training = summary == null ? null : summary.optJSONObject("training");
        // The source name changes only when the reply has a non-blank one. Otherwise the
        // previous name stays.
        JSONObject source = response.optJSONObject("sourceVillage"); if(source != null && !source.optString("name", "").trim().isEmpty()) state.sourceName = source.optString("name").trim();
        // Missing groups or keys become 0, so a reply without a summary zeroes every count.
        for(int i = 0; i < 4; i++) { state.home[i] = home == null ? 0 : home.optLong(WorldArmyPickerFixer.keys()[i]); state.away[i] = away == null ? 0 : away.optLong(WorldArmyPickerFixer.keys()[i]); state.training[i] = training == null ? 0 : training.optLong(WorldArmyPickerFixer.keys()[i]); }
        WorldArmyPickerFixer.updateAvailableText(activity, state);
    }

    static void handleFailure(Activity activity, WorldArmyPickerFixer.State state) { state.loading = false; TextView available = (TextView) WorldArmyPickerFixer.getAvailableView(activity); if(available != null) { available.setText("تعذر تحميل أعداد القوات من السيرفر"); available.setTextColor(0xFFFF8A80); } }
}
