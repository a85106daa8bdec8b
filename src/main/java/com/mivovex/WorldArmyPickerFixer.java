/*
 * Wires buttons inside a WorldPvpActivity's target card to troop counts fetched from the server; a
 * tap fills the quantity field in the button's row with the full home count. attach registers one
 * State per activity and binds after a delay. bind reads the activity's private fields by
 * reflection, maps each button to its row's field and starts a snapshot request.
 * ArmySnapshotCallback stores the counts on the UI thread and rewrites the available-troops label.
 * The loading flag stops refresh from starting a request while one is pending, and loaded decides
 * whether a tap fills a field or fetches.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class WorldArmyPickerFixer {
    private WorldArmyPickerFixer(){}
    public static final class State {
        /**
         * Slot i of home, away and training matches KEYS[i]. Only home is read back when filling
         * fields or building the label. loaded stays true once any snapshot has arrived.
         */
        final long[] home = new long[4]; final long[] away = new long[4]; final long[] training = new long[4]; boolean loading; boolean loaded; String sourceName = "المملكة الرئيسية";
        private State() {}
    }
    private static final String[] KEYS = {"infantry", "archers", "cavalry", "artilleryCannons"};
    private static final WeakHashMap<Activity, State> STATES = new WeakHashMap<>();

    public static void attach(Activity activity) {
        if(!(activity instanceof WorldPvpActivity) || activity.isFinishing()) return;
        State state;
        // The lookup and the insert share one lock, so a repeated attach for the same activity
        // returns without binding twice.
        synchronized(STATES) { if(STATES.get(activity) != null) return; state = new State(); STATES.put(activity, state); }
        View root = activity.getWindow().getDecorView();
        root.postDelayed(() -> bind(activity, state), 300);
    }

    private static void bind(Activity activity, State state) {
        if(activity.isFinishing()) return;
        try {
            // The order here fixes the mapping: field j pairs with KEYS[j] and state.home[j]. A
            // missing field stays null and never matches a button.
            EditText[] fields = new EditText[] { field(activity, "inf", EditText.class), field(activity, "arch", EditText.class), field(activity, "cav", EditText.class), field(activity, "art", EditText.class) };
            FrameLayout target = field(activity, "targetCard", FrameLayout.class); if(target == null) return;
            ArrayList<Button> buttons = new ArrayList<>(); collectAllButtons(target, buttons);
            for(Button button : buttons) {
                // A button is matched only when one of the four fields is a direct sibling under
                // the same parent. Otherwise it gets index -1 and is skipped.
                ViewParentInfo row = parentField(button, fields); final int index = row.index;
                if(index < 0) continue;
                // Before any snapshot a tap requests one instead of filling. Afterwards, for
                // example, home[2] = 40 puts "40" into the third field.
                button.setOnClickListener(v -> { if(!state.loaded) refresh(activity, state); else row.field.setText(String.valueOf(state.home[index])); });
                button.setContentDescription("اختيار كل القوات الحقيقية الموجودة في " + state.sourceName);
            }
            // Whenever the target card is laid out while visible, unless it shows a protection countdown, show a loading hint and reload the army snapshot.
            target.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(activity, state, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
            refresh(activity, state);
        } catch(Throwable ignored) {}
    }

    static void onLayoutChanged(Activity activity, State state, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(v.getVisibility() != View.VISIBLE || protectedTarget(activity)) return;
        JSONObject target = field(activity, "target", JSONObject.class);
        TextView available = field(activity, "available", TextView.class);
        // The loading hint is skipped when the target is the player's own active village, the same
        // case in which updateText leaves the label alone.
        boolean ownActive = target != null && target.optBoolean("mine", false) && target.optLong("villageId", 0L) == ActiveVillage.id(activity);
        if(available != null && !ownActive) { available.setText("جاري تحميل القوات الحقيقية من السيرفر…"); available.setTextColor(0xFFFFD36B); }
        refresh(activity, state);
    }
    /**
     * Binding again adds another layout listener to the same card, while the click listeners are
     * replaced.
     */
    static void applyState(WorldPvpActivity activity, State state) { bind(activity, state); }

    private static void collectAllButtons(View view, ArrayList<Button> out) {
        if(view instanceof Button) { Button button = (Button) view; if("الكل".contentEquals(button.getText())) out.add(button); }
        if(view instanceof ViewGroup) { ViewGroup group = (ViewGroup) view; for(int i = 0; i < group.getChildCount(); i++) collectAllButtons(group.getChildAt(i), out); }
    }
    public static final class ViewParentInfo { final int index; final EditText field; public ViewParentInfo(int index, EditText field){ this.index = index; this.field = field; } }
    private static ViewParentInfo parentField(Button b, EditText[] fields) {
        if(!(b.getParent() instanceof ViewGroup)) return new ViewParentInfo(-1, null);
        ViewGroup row = (ViewGroup) b.getParent(); for(int i = 0; i < row.getChildCount(); i++) { View v = row.getChildAt(i); for(int j = 0; j < fields.length; j++) if(v == fields[j]) return new ViewParentInfo(j, fields[j]); }
        return new ViewParentInfo(-1, null);
    }
    /**
     * Returns null when the field is absent, inaccessible, null or of another type, so callers
     * only need a null check.
     */
    private static <T> T field(Activity activity, String name, Class<T> type) {
        try {
            Field declared = WorldPvpActivity.class.getDeclaredField(name);
            declared.setAccessible(true);
            Object value = declared.get(activity);
            if(type.isInstance(value)) return type.cast(value);
        } catch(Throwable ignored) {}
        return null;
    }
    private static void refresh(Activity activity, State state) {
        // loading is set before the request, so taps and layout passes made while it is pending do
        // not start another.
        if(state.loading || activity.isFinishing()) return; state.loading = true;
        // If building the body or starting the call throws, loading is reset so that a later
        // refresh can try again.
        try { JSONObject body = new JSONObject(); body.put("action", "snapshot"); SupabaseGameApi.call(BackendConfig.GAME_ARMY_URL, body, new ArmySnapshotCallback(activity, state));
        } catch(Exception e){ state.loading = false; }
    }
    /**
     * Only a target that is not the player's own and carries the protected flag counts.
     */
    private static boolean protectedTarget(Activity activity) { JSONObject target = field(activity, "target", JSONObject.class); return target != null && !target.optBoolean("mine", false) && target.optBoolean("protected", false); }
    public static String[] keys() { return KEYS; }
    public static Object getAvailableView(Activity activity) { return field(activity, "available", TextView.class); }
    public static void updateAvailableText(Activity activity, State state) { updateText(activity, state); }
    private static void updateText(Activity activity, State state) {
        try { JSONObject target = field(activity, "target", JSONObject.class); TextView available = field(activity, "available", TextView.class); if(target == null || available == null) return;
            boolean mine = target.optBoolean("mine", false); long targetVillage = target.optLong("villageId", 0L);
            if(mine && targetVillage == ActiveVillage.id(activity)) return;
            // A protected target's card keeps its protection countdown.
            if(protectedTarget(activity)) return;
            // For another own village an arrow and its villageName are added, falling back to name
            // and then a fixed text. Enemy targets get no suffix.
            String source = mine ? " → " + target.optString("villageName", target.optString("name", "قريتك الأخرى")) : "";
            // Home counts are listed in KEYS order; for example, home {120, 30, 0, 5} shows 120,
            // 30, 0 and 5.
            available.setText("من " + state.sourceName + source + ": مشاة " + state.home[0] + " • رماة " + state.home[1] + " • فرسان " + state.home[2] + " • مدافع " + state.home[3]); available.setTextColor(Color.WHITE);
        } catch(Throwable ignored) {}
    }

    static class ArmySnapshotCallback implements SupabaseGameApi.Callback {
        final Activity activity;
        final WorldArmyPickerFixer.State state;

        public ArmySnapshotCallback(Activity activity, WorldArmyPickerFixer.State state) {
            this.activity = activity;
            this.state = state;
        }

        @Override public void ok(final JSONObject response) {
            activity.runOnUiThread(() -> handleSnapshot(state, activity, response));
        }

        @Override public void fail(final String message) {
            activity.runOnUiThread(() -> handleFailure(activity, state));
        }

        static void handleSnapshot(WorldArmyPickerFixer.State state, Activity activity, JSONObject response) {
            // loaded is set even when the activity is finishing, so later taps fill fields from
            // whatever counts are already stored.
            state.loading = false; state.loaded = true; if(activity.isFinishing()) return;
            JSONObject summary = response.optJSONObject("summary"), home = summary == null ? null : summary.optJSONObject("home"), away = summary == null ? null : summary.optJSONObject("away");
            JSONObject training = summary == null ? null : summary.optJSONObject("training");
            JSONObject source = response.optJSONObject("sourceVillage"); if(source != null && !source.optString("name", "").trim().isEmpty()) state.sourceName = source.optString("name").trim();
            // A missing group or key yields 0; for example, a home of {"infantry":50} gives home =
            // {50, 0, 0, 0}.
            for(int i = 0; i < 4; i++) { state.home[i] = home == null ? 0 : home.optLong(WorldArmyPickerFixer.keys()[i]); state.away[i] = away == null ? 0 : away.optLong(WorldArmyPickerFixer.keys()[i]); state.training[i] = training == null ? 0 : training.optLong(WorldArmyPickerFixer.keys()[i]); }
            WorldArmyPickerFixer.updateAvailableText(activity, state);
        }

        /**
         * Failure clears loading but not loaded, so counts from an earlier success stay usable for
         * taps.
         */
        static void handleFailure(Activity activity, WorldArmyPickerFixer.State state) { state.loading = false; TextView available = (TextView) WorldArmyPickerFixer.getAvailableView(activity); if(available != null) { available.setText("تعذر تحميل أعداد القوات من السيرفر"); available.setTextColor(0xFFFF8A80); } }
    }
}
