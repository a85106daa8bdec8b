/*
 * Reads the target from the intent, builds four unit rows, and loads the home army from the army
 * snapshot so the "all" buttons and the army card show real counts. On send, the inputs are
 * parsed; an attack that includes cannons first goes through SiegeTargetPicker, otherwise the
 * confirmation dialog opens straight away. After confirmation, dispatch_v2 or support is posted
 * through PvpWorldManager, and the activity finishes on success. The loading and sending flags
 * keep one snapshot request and one order in flight at a time. Replies are moved to the UI thread
 * before any view changes.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Attack or support order to one player's village, opened from a profile or from "attack again" on
 * a report. Extras: target_uid, target_name, target_village_id, target_village_name, mode
 * ("attack" by default, or "support").
 */
public class AttackOrderActivity extends Activity {
    /** Unit order is infantry, archers, cavalry, artillery, as in the army snapshot. */
    private final String[] keys = {"infantry", "archers", "cavalry", "artilleryCannons"};
    /**
     * Entries are overwritten in place with unitRules names from the snapshot, so later summaries
     * and the confirmation text use the server's unit names.
     */
    private final String[] names = {"المشاة", "الرماة", "الفرسان", "المدفعية"};
    private final int[] icons = {R.drawable.army_infantry_3d_v2, R.drawable.army_archer_3d_v2, R.drawable.army_cavalry_3d_v2, R.drawable.army_cannon_3d};
    /**
     * available[i] holds the home count for keys[i]. All stay 0 until the first snapshot arrives;
     * loaded is what tells real zeros from counts not yet loaded.
     */
    private final long[] available = {0, 0, 0, 0};
    private final EditText[] inputs = new EditText[4];
    private final TextView[] unitTitles = new TextView[4];
    private String targetUid = "", targetName = "", targetVillageName = "", mode = "attack";
    private long targetVillageId = 0L;
    private String sourceVillageName = "";
    /**
     * loading stops overlapping snapshot requests, loaded gates the "all" buttons and the army
     * card, and sending blocks a second order while one is out.
     */
    private boolean loading, loaded, sending;
    private TextView status, armyText, targetText;
    private Button send, switchMode;

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        GameTime.ensureFresh(this);
        targetUid = extra("target_uid");
        targetName = extra("target_name");
        targetVillageName = extra("target_village_name");
        targetVillageId = getIntent().getLongExtra("target_village_id", 0L);
        // Any mode other than exactly "support", including a missing extra, falls back to attack.
        mode = "support".equals(extra("mode")) ? "support" : "attack";
        build();
        load();
    }

    /**
     * status is null only before build. The first resume after onCreate usually finds loading
     * already set by load, so it sends no second request.
     */
    @Override public void onResume() { super.onResume(); if (status != null && !loading) load(); }

    private String extra(String key) { String v = getIntent().getStringExtra(key); return v == null ? "" : v; }

    private void build() {
        FrameLayout page = SocialRoyalUi.page(this); LinearLayout root = SocialRoyalUi.root(this);
        root.addView(SocialRoyalUi.title(this, "⚔ أوامر الجيش"));
        targetText = SocialRoyalUi.subtitle(this, ""); root.addView(targetText);
        status = SocialRoyalUi.subtitle(this, "جاري تحميل الجيش الحقيقي من السيرفر…"); root.addView(status);
        ScrollView scroll = new ScrollView(this); LinearLayout content = new LinearLayout(this); content.setOrientation(LinearLayout.VERTICAL); scroll.addView(content);
        // Zero height with weight 1 lets the unit list take the space between the header lines and
        // the action row.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        LinearLayout army = SocialRoyalUi.card(this, 0xFFD6AD54);
        TextView armyTitle = SocialRoyalUi.text(this, "الجيش المتاح في القرية", 17, 0xFFFFD36B); armyTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD); armyTitle.setGravity(Gravity.START); army.addView(armyTitle);
        armyText = SocialRoyalUi.text(this, "", 14, 0xFFD6E7F4); armyText.setGravity(Gravity.START); army.addView(armyText);
        content.addView(army, space());

        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(this); row.setGravity(Gravity.CENTER_VERTICAL); row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            WarTheme.applyBlock(row, 0); row.setPadding(dp(8), dp(6), dp(8), dp(6));
            ImageView icon = new ImageView(this); RemoteStyleAssets.apply(icon, icons[i]); icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            row.addView(icon, new LinearLayout.LayoutParams(dp(44), dp(44)));
            unitTitles[i] = SocialRoyalUi.text(this, names[i], 14, WarTheme.primaryText(this)); unitTitles[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            row.addView(unitTitles[i], new LinearLayout.LayoutParams(0, dp(44), 1));
            EditText input = new EditText(this); input.setSingleLine(true); input.setHint("0"); input.setGravity(Gravity.CENTER); input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setContentDescription("عدد " + names[i]); RoyalUi.input(input); inputs[i] = input;
            row.addView(input, new LinearLayout.LayoutParams(dp(96), dp(46)));
            Button all = new Button(this); all.setText("الكل"); RoyalUi.compactButton(all); all.setContentDescription("اختيار كل قوات " + names[i]);
            all.setOnClickListener(new IndexedClickListener(i, 0, this));
            LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(dp(64), dp(40)); ap.setMargins(dp(6), 0, 0, 0);
            row.addView(all, ap);
            content.addView(row, space());
        }

        LinearLayout actions = new LinearLayout(this); actions.setGravity(Gravity.CENTER); actions.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        send = SocialRoyalUi.button(this, "", true); send.setOnClickListener(new AttackOrderClickListener(this, 0));
        switchMode = SocialRoyalUi.button(this, "", false); switchMode.setOnClickListener(new AttackOrderClickListener(this, 1));
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(0, dp(52), 1); bp.setMargins(dp(3), dp(6), dp(3), 0);
        actions.addView(send, bp); actions.addView(switchMode, bp);
        root.addView(actions);
        page.addView(root, new FrameLayout.LayoutParams(-1, -1)); setContentView(page);
        renderMode(); renderArmy();
    }

    private LinearLayout.LayoutParams space() { LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2); p.setMargins(0, dp(4), 0, dp(4)); return p; }

    private void renderMode() {
        boolean attack = "attack".equals(mode);
        // Empty names fall back to generic words. With no village name and no player name, the
        // line reads "الهدف: قرية اللاعب".
        targetText.setText((attack ? "الهدف: " : "دعم: ") + (targetVillageName.isEmpty() ? "قرية " : targetVillageName + " • ") + (targetName.isEmpty() ? "اللاعب" : targetName));
        send.setText(attack ? "إرسال الهجوم" : "إرسال الدعم");
        switchMode.setText(attack ? "تعزيز قوات بدلًا من الهجوم" : "هجوم بدلًا من الدعم");
    }

    private void renderArmy() {
        // Until the first successful snapshot, the card shows the loading text instead of four
        // zero counts.
        if (!loaded) { armyText.setText("جاري تحميل الجيش الحقيقي من السيرفر…"); return; }
        StringBuilder b = new StringBuilder();
        if (!sourceVillageName.isEmpty()) b.append("من ").append(sourceVillageName).append("\n");
        for (int i = 0; i < 4; i++) b.append(i == 0 ? "" : " • ").append(names[i]).append(" ").append(available[i]);
        armyText.setText(b.toString());
    }

    /** Called by MolookLiveSync's generic refresh as well. */
    public void load() {
        // If the call throws before the request starts, loading is reset so a later resume or tap
        // can retry.
        if (loading) return;
        loading = true;
        try { SupabaseGameApi.call(BackendConfig.GAME_ARMY_URL, new JSONObject().put("action", "snapshot"), new LoadCallback(this)); }
        catch (Exception ignored) { loading = false; }
    }

    /** Army snapshot: summary.home first, the server-suffixed units map second; unitRules rename the units. */
    static class LoadCallback implements SupabaseGameApi.Callback {
        final AttackOrderActivity activity;
        LoadCallback(AttackOrderActivity activity) { this.activity = activity; }
        @Override public void ok(JSONObject d) { activity.runOnUiThread(new DispatchRunnable(this, 25, d)); }
        @Override public void fail(String x) { activity.runOnUiThread(new DispatchRunnable(this, 24, x)); }
        static void showResponse(LoadCallback cb, JSONObject d) {
            AttackOrderActivity a = cb.activity;
            a.loading = false;
            // loading is cleared before the null check, so even an empty reply lets the next
            // resume request again; a null reply leaves loaded and the old counts as they were.
            if (d == null) return;
            GameTime.syncFromJson(a, d);
            JSONObject summary = d.optJSONObject("summary");
            JSONObject home = summary == null ? null : summary.optJSONObject("home");
            JSONObject units = d.optJSONObject("units");
            // Legacy keys join a base name with "_" and the current server id, so server "2" gives
            // "mushi_2". They are read only when the reply has no summary.home.
            String suffix = "_" + ServerSession.currentServer();
            String[] legacy = {"mushi" + suffix, "rama" + suffix, "fursan" + suffix, "mashala" + suffix};
            JSONObject rules = d.optJSONObject("unitRules");
            for (int i = 0; i < 4; i++) {
                // Math.max turns a negative count into 0. A reply with neither map sets every
                // count to 0.
                a.available[i] = Math.max(0L, home != null ? home.optLong(a.keys[i], 0L) : units != null ? units.optLong(legacy[i], 0L) : 0L);
                JSONObject rule = rules == null ? null : rules.optJSONObject(a.keys[i]);
                String name = rule == null ? "" : rule.optString("name", "").trim();
                // Only a non-blank rule name replaces a label. A unit without a named rule keeps
                // its previous title.
                if (!name.isEmpty()) { a.names[i] = name; a.unitTitles[i].setText(name); }
            }
            JSONObject source = d.optJSONObject("sourceVillage");
            // A source object without a "name" key keeps the previously shown source village name.
            if (source != null) a.sourceVillageName = source.optString("name", a.sourceVillageName);
            a.loaded = true;
            a.status.setText("");
            a.renderArmy();
        }
        /**
         * The failure text goes through clean, so known server codes become readable lines and a
         * null or empty message becomes the generic one.
         */
        static void showMessage(LoadCallback cb, String x) { cb.activity.loading = false; cb.activity.status.setText(cb.activity.clean(x)); }
    }

    static void onOptionClicked(AttackOrderActivity a, int index, View view) {
        // Before loaded is set, the button starts a load (skipped if one is running) and shows the
        // loading text instead of filling in 0.
        if (!a.loaded) { a.load(); a.status.setText("جاري تحميل الجيش الحقيقي من السيرفر…"); return; }
        // Fills the input with the whole home count of that unit; 120 archers writes "120".
        a.inputs[index].setText(String.valueOf(a.available[index]));
    }

    /** Send: cannons in an attack pick their siege targets first. */
    static void onPrimaryClick(AttackOrderActivity a, View view) {
        // sending stays set from confirmation until the result arrives, so repeated taps during a
        // send do nothing.
        if (a.sending) return;
        if (a.targetUid.isEmpty()) { RoyalDialog.problem(a, "تعذر تحديد اللاعب المستهدف."); return; }
        long[] troops = new long[4];
        long total = 0;
        // Blank, non-numeric or out-of-range inputs parse to 0, so total sums only valid entries.
        for (int i = 0; i < 4; i++) { troops[i] = a.parse(a.inputs[i]); total += troops[i]; }
        if (total <= 0) { a.status.setText("حدد عدد الجنود أولًا"); return; }
        // Only an attack with at least one cannon goes through the siege picker, which receives
        // the cannon count and the target ids. A support order carries its cannons without siege
        // targets.
        if ("attack".equals(a.mode) && troops[3] > 0) {
            SiegeTargetPicker.pick(a, troops[3], a.targetUid, a.targetVillageId, new MultiTypeCallback(a, 0, troops));
            return;
        }
        applyPickedTargets(a, troops, null);
    }

    /** Switches between attack and support. */
    static void onSecondaryClick(AttackOrderActivity a, View view) {
        a.mode = "attack".equals(a.mode) ? "support" : "attack";
        a.renderMode();
    }

    static void applyPickedTargets(AttackOrderActivity a, long[] troops, JSONArray siegeKeys) {
        boolean attack = "attack".equals(a.mode);
        StringBuilder summary = new StringBuilder();
        summary.append("الهدف: ").append(a.targetVillageName.isEmpty() ? "القرية" : a.targetVillageName).append(" • ").append(a.targetName.isEmpty() ? "اللاعب" : a.targetName).append("\n");
        summary.append("إجمالي القوات: ").append(troops[0] + troops[1] + troops[2] + troops[3]).append("\n");
        for (int i = 0; i < 4; i++) summary.append(i == 0 ? "" : " • ").append(a.names[i]).append(" ").append(troops[i]);
        if (attack && troops[3] > 0) summary.append("\nمدافع الطرفين تتقابل واحدًا بواحد قبل الهدم.");
        if (!attack) summary.append("\nالقوات ستبقى هناك كتعزيزات دفاعية.");
        RoyalDialog.confirm(a, attack ? "تأكيد الهجوم" : "إرسال دعم", summary.toString(), "إلغاء", attack ? "إرسال الهجوم" : "إرسال الدعم", new MultiActionListener(a, troops, siegeKeys, 0));
    }

    static void onOrderConfirmed(AttackOrderActivity a, long[] troops, JSONArray siegeKeys) {
        boolean attack = "attack".equals(a.mode);
        // The button is disabled before the request. handleOrderResult re-enables it on either
        // outcome, and the catch below re-enables it if the body cannot be built.
        a.sending = true; a.send.setEnabled(false);
        a.status.setText(attack ? "جاري إرسال الجيش…" : "جاري إرسال الدعم…");
        try {
            JSONObject body = new JSONObject().put("targetUid", a.targetUid);
            // The target and source village ids are added only when positive, so a 0 leaves the
            // key out of the body.
            if (a.targetVillageId > 0) body.put("targetVillageId", a.targetVillageId);
            long sourceVillageId = ActiveVillage.id(a);
            if (sourceVillageId > 0) body.put("sourceVillageId", sourceVillageId);
            for (int i = 0; i < 4; i++) body.put(a.keys[i], troops[i]);
            // siegeTargets go only with an attack and only when the picker returned keys.
            if (attack && siegeKeys != null) body.put("siegeTargets", siegeKeys);
            PvpWorldManager.call(attack ? "dispatch_v2" : "support", body, new ResultRouter(12, a));
        } catch (Exception ignored) {
            a.sending = false; a.send.setEnabled(true);
            RoyalDialog.problem(a, attack ? "تعذر تجهيز أمر الهجوم." : "تعذر تجهيز أمر الدعم.");
        }
    }

    static void postCallbackResult(AttackOrderActivity a, String message, JSONObject data, boolean ok) {
        a.runOnUiThread(new NavigationRunnable(a, ok, data, message, 0));
    }

    static void handleOrderResult(AttackOrderActivity a, String message, JSONObject data, boolean ok) {
        // sending is cleared and the button re-enabled whether the order succeeded or failed.
        a.sending = false; a.send.setEnabled(true);
        boolean attack = "attack".equals(a.mode);
        if (ok && data != null) {
            long travel = data.optLong("travelSeconds", 0);
            // For support, each missing leg defaults to 720 seconds. For an attack, the default is
            // 0, which triggers the split below.
            long out = data.optLong("outboundSeconds", attack ? 0 : 720);
            long back = data.optLong("returnSeconds", attack ? 0 : 720);
            // With travelSeconds 900 and no leg times, out becomes 450 and back 900 − 450 = 450.
            // With travel 0, both become 1.
            if (out <= 0) out = Math.max(1, travel / 2);
            if (back <= 0) back = Math.max(1, travel - out);
            SmartSync.emit("army", "map", "rally");
            GameToast.makeText(a, (attack ? "تم إرسال الجيش" : "تم إرسال الدعم") + " • ذهاب " + fmt(out) + " • عودة " + fmt(back), 1).show();
            a.finish();
        } else {
            String text = a.clean(message);
            a.status.setText(text);
            RoyalDialog.problem(a, attack ? "تعذر إرسال الهجوم" : "تعذر إرسال الدعم", text);
        }
    }

    private static String fmt(long seconds) {
        // Minutes round down with a floor of 1: 45 s shows 1 minute, and 3725 s gives m = 62,
        // shown as 1 hour and 2 minutes.
        long m = Math.max(1, seconds / 60);
        if (m < 60) return m + " دقيقة";
        return (m / 60) + " ساعة و" + (m % 60) + " دقيقة";
    }

    private String clean(String raw) {
        // Codes are matched as substrings in this order, and the first hit wins. Any other text is
        // shown after a generic failure prefix.
        if (raw == null || raw.isEmpty()) return "تعذر التنفيذ";
        if (raw.contains("INSUFFICIENT_TROOPS")) return "عدد الجنود أكبر من جيشك المتاح";
        if (raw.contains("NO_TROOPS")) return "حدد قوات للهجوم أولًا";
        if (raw.contains("SAME_ALLIANCE")) return "هذا اللاعب عضو معك في نفس التحالف ولا يمكن مهاجمته أو استطلاعه";
        if (raw.contains("NEWBIE_PROTECTION")) return "هذا اللاعب تحت الحماية؛ افتح المملكة من الخريطة لمعرفة الوقت المتبقي";
        if (raw.contains("SIEGE_TARGET_REQUIRED")) return "اختر المبنى المستهدف للمدافع";
        if (raw.contains("VILLAGE_MISSING")) return "تعذر العثور على القرية المستهدفة في السيرفر";
        if (raw.contains("ATTACK_COOLDOWN")) return "انتظر قبل تكرار الهجوم";
        return "تعذر تنفيذ العملية: " + raw;
    }

    private long parse(EditText input) {
        // Long.parseLong throws on empty text or values beyond the long range; both give 0. A
        // negative number is clamped to 0.
        try { return Math.max(0L, Long.parseLong(input.getText().toString().trim())); } catch (Exception ignored) { return 0L; }
    }

    private int dp(float value) { return Math.max(1, (int) (value * getResources().getDisplayMetrics().density + 0.5f)); }
}
