/*
 * Shows a village's rally point: available troops, reinforcements received and sent, incoming
 * attacks and the player's own moving armies, each on its own tab. load() asks RallyPointManager
 * for "status", and onLoadResult hands a good payload to render(), which clears and rebuilds all
 * four boxes and refills the shared countdowns list. A main-thread ticker rewrites each countdown
 * label and, once any arrival time is reached, schedules one extra load. Recall buttons lead
 * through a confirm dialog or a partial-recall form into recall(), whose result shows a toast or a
 * problem dialog and then triggers another load().
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RallyPointActivity extends Activity {
    /**
     * Pairs a label with the arrival time it counts down to, so updateCountdowns can rewrite it on
     * each tick without rebuilding the cards.
     */
    public static final class Countdown {
        /**
         * end is in the same time base as GameTime.now, and prefix is the text kept in front of
         * the remaining time.
         */
        final TextView view; final long end; final String prefix;
        public Countdown(TextView view, long end, String prefix) { this.view = view; this.end = end; this.prefix = prefix; }
    }

    /**
     * Bound to the main looper, so the ticker and the delayed arrival reload both run on the UI
     * thread and may touch views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Refilled by render() and read by updateCountdowns(); render clears it first, so labels from
     * discarded cards are not updated.
     */
    private final ArrayList<Countdown> countdowns = new ArrayList<>();
    private LinearLayout availableBox, receivedBox, sentBox, operationsBox;
    private View availablePanel, receivedPanel, sentPanel, operationsPanel;
    private final Button[] tabs = new Button[4];
    private TextView status, buildingBonus;
    /**
     * Set by load() and cleared in onLoadResult, so at most one status request is in flight; a
     * load() call made during that window is dropped rather than queued.
     */
    private boolean loading;
    /**
     * Stops updateCountdowns from posting a reload on every tick once something has arrived; each
     * load result clears it, success or failure.
     */
    private boolean arrivalRefreshScheduled;
    /**
     * Paused in onPause and resumed in onResume; it is given load as the action to run.
     */
    private SmartSync.Poller smartPoll;

    /**
     * Server field names for the four unit types. Each index matches the same index in names, and
     * troops() and the partial-recall form rely on this order.
     */
    private final String[] keys = new String[]{"infantry", "archers", "cavalry", "artilleryCannons"};
    /**
     * Display names, overwritten by render() when unitRules supplies a non-blank name, so later
     * renders and dialogs use the server's names.
     */
    private final String[] names = new String[]{"المشاة", "الرماة", "الفرسان", "المدفعية"};

    /**
     * Updates the labels, then re-posts itself with a delay from GameTime.nextSecondDelay, so it
     * runs until onDestroy removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override public void run() { updateCountdowns(); handler.postDelayed(this, GameTime.nextSecondDelay(RallyPointActivity.this)); }
    };

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        // Runs before build() and load(), so the first request and the countdowns start from
        // whatever GameTime has set up.
        GameTime.ensureFresh(this);
        build();
        // Built after build() because its action, load(), writes into views that build() creates.
        smartPoll = new SmartSync.Poller(this, 0, this::load);
        load();
        // post, not a direct call, so the first tick runs after onCreate returns; until the first
        // load result the countdowns list is empty.
        handler.post(ticker);
    }
    /**
     * Also runs right after onCreate, but the loading flag drops this second load while the first
     * is pending. The availableBox check skips loading if the views have not been built.
     */
    @Override public void onResume() { super.onResume(); GameTime.ensureFresh(this); if (availableBox != null) load(); if (smartPoll != null) smartPoll.resume(); }
    @Override public void onPause() { if (smartPoll != null) smartPoll.pause(); super.onPause(); }
    /**
     * Removes the ticker and any pending 250 ms arrival reload. Without this they would keep
     * running against a destroyed activity.
     */
    @Override public void onDestroy() { handler.removeCallbacksAndMessages(null); super.onDestroy(); }

    /**
     * Builds the page once: title, status and bonus lines, a four-button tab bar, and one
     * scrolling column holding four panels. showTab switches between the panels by visibility.
     */
    private void build() {
        ViewGroup page = SocialRoyalUi.page(this); ViewGroup root = SocialRoyalUi.root(this);
        root.addView(SocialRoyalUi.title(this, "⚑ نقطة التجمع"));
        status = SocialRoyalUi.subtitle(this, "جارٍ حصر القوات والتحركات…"); root.addView(status);
        buildingBonus = SocialRoyalUi.subtitle(this, "كل ترقية لنقطة التجمع تسرّع حركة جيوش هذه القرية"); buildingBonus.setTextColor(0xFFFFE5A0); root.addView(buildingBonus);
        LinearLayout tabBar = new LinearLayout(this); tabBar.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        // This local array hides the unit-name field inside build(). The tab labels are separate
        // from the troop names.
        String[] names = {"جيشي", "واردة", "صادرة", "التحركات"};
        for (int i = 0; i < names.length; i++) {
            final int index = i; tabs[i] = SocialRoyalUi.button(this, names[i], i == 0);
            tabs[i].setOnClickListener(v -> showTab(index));
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, dp(48), 1));
        }
        root.addView(tabBar, new LinearLayout.LayoutParams(-1, dp(52)));

        // All four panels sit in one ScrollView. Because hidden panels are GONE, scrolling only
        // covers the tab being shown.
        ScrollView scroll = new ScrollView(this); LinearLayout content = new LinearLayout(this); content.setOrientation(LinearLayout.VERTICAL); scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        ViewGroup compose = SocialRoyalUi.card(this, 0xFFD6AD54);
        TextView composeTitle = SocialRoyalUi.text(this, "إرسال تعزيز جديد", 17, 0xFFFFD36B); composeTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD); composeTitle.setGravity(Gravity.START); compose.addView(composeTitle);
        TextView guide = SocialRoyalUi.text(this, "اختر قرية اللاعب من الخريطة ثم اضغط «دعم» — لا حاجة لكتابة أي معرّف.", 14, 0xFFD6E7F4); guide.setGravity(Gravity.START); compose.addView(guide, new LinearLayout.LayoutParams(-1, dp(60)));
        Button pickSupport = SocialRoyalUi.button(this, "🗺 اختيار اللاعب من الخريطة", true);
        pickSupport.setOnClickListener(v -> openSupport()); compose.addView(pickSupport, new LinearLayout.LayoutParams(-1, dp(50)));
        // The "my army" panel holds the support composer card above the available-troops box. Only
        // availableBox is cleared on render, so the composer stays.
        LinearLayout availablePlaceholder = new LinearLayout(this);
        availablePlaceholder.setOrientation(LinearLayout.VERTICAL);
        availablePlaceholder.addView(compose, space());
        availablePlaceholder.addView(SocialRoyalUi.section(this, "جيش المملكة المتاح"));
        availableBox = new LinearLayout(this); availableBox.setOrientation(LinearLayout.VERTICAL); availablePlaceholder.addView(availableBox);
        availablePanel = availablePlaceholder;
        content.addView(availablePlaceholder);

        LinearLayout receivedPack = new LinearLayout(this);
        receivedPack.setOrientation(LinearLayout.VERTICAL);
        receivedPack.addView(SocialRoyalUi.section(this, "القوات المعززة لمملكتك"));
        receivedBox = new LinearLayout(this); receivedBox.setOrientation(LinearLayout.VERTICAL); receivedPack.addView(receivedBox);
        receivedPanel = receivedPack;
        content.addView(receivedPack);

        LinearLayout sentPack = new LinearLayout(this);
        sentPack.setOrientation(LinearLayout.VERTICAL);
        sentPack.addView(SocialRoyalUi.section(this, "قواتك المعززة عند الآخرين"));
        sentBox = new LinearLayout(this); sentBox.setOrientation(LinearLayout.VERTICAL); sentPack.addView(sentBox);
        sentPanel = sentPack;
        content.addView(sentPack);

        LinearLayout activityPack = new LinearLayout(this);
        activityPack.setOrientation(LinearLayout.VERTICAL);
        activityPack.addView(SocialRoyalUi.section(this, "الهجمات والتحركات الجارية"));
        operationsBox = new LinearLayout(this); operationsBox.setOrientation(LinearLayout.VERTICAL); activityPack.addView(operationsBox);
        operationsPanel = activityPack;
        content.addView(activityPack);

        // showTab(0) runs after every panel exists, so at start only the first panel shows and the
        // other tab buttons are dimmed.
        page.addView(root, new FrameLayout.LayoutParams(-1, -1)); setContentView(page); showTab(0);
    }

    /**
     * Index order matches the tab bar. For example, showTab(2) shows only sentPanel, sets tab 2 to
     * full opacity and the other three to 0.58.
     */
    private void showTab(int selected) {
        View[] panels = new View[]{availablePanel, receivedPanel, sentPanel, operationsPanel};
        for (int i = 0; i < panels.length; i++) {
            if (panels[i] != null) panels[i].setVisibility(i == selected ? View.VISIBLE : View.GONE);
            if (tabs[i] != null) tabs[i].setAlpha(i == selected ? 1f : .58f);
        }
    }

    /**
     * The loading flag guards re-entry from onResume, the poller, the arrival tick and recall
     * completions.
     */
    private void load() {
        if (loading) return; loading = true;
        // The reply is moved to the UI thread before handling, because onLoadResult updates views
        // and the flags that the ticker reads.
        RallyPointManager.call("status", new JSONObject(), (data, success, error) -> runOnUiThread(() -> onLoadResult(success, data)));
    }

    /**
     * On failure the old cards and countdowns stay on screen. Only the status line reports the
     * error, and clearing arrivalRefreshScheduled lets a later arrival tick retry.
     */
    private void onLoadResult(boolean success, JSONObject data) {
        loading = false;
        if (!success || data == null) {
            arrivalRefreshScheduled = false;
            status.setText("تعذر تحميل نقطة التجمع — حاول مجددًا");
            return;
        }
        arrivalRefreshScheduled = false;
        render(data);
    }

    /**
     * Rebuilds everything from one status payload. It clears the boxes and countdowns first, so a
     * render replaces the last one instead of adding to it.
     */
    private void render(JSONObject data) {
        // Runs before any arrival time is parsed or compared.
        GameTime.syncFromJson(this, data);
        countdowns.clear(); availableBox.removeAllViews(); receivedBox.removeAllViews(); operationsBox.removeAllViews();
        sentBox.removeAllViews();
        // A rule with no "name" falls back to the current name, and a blank name becomes "" and is
        // ignored, so a configured name is never replaced with empty text.
        JSONObject rules = data.optJSONObject("unitRules");
        if (rules != null) for (int i = 0; i < keys.length; i++) {
            JSONObject rule = rules.optJSONObject(keys[i]);
            String configured = rule == null ? "" : rule.optString("name", names[i]).trim();
            if (!configured.isEmpty()) names[i] = configured;
        }
        JSONObject fx = data.optJSONObject("buildingEffects"); if (fx != null) {
            // Clamped so a missing or bad payload still reads sensibly. For example, rallyLevel 0
            // and marchReductionPct -5 are shown as level 1 and -0%.
            int level = Math.max(1, fx.optInt("rallyLevel", 1)); int march = Math.max(0, fx.optInt("marchReductionPct", 0));
            buildingBonus.setText("نقطة التجمع مستوى "+level+" • زمن حركة الجيوش -"+march+"% • كل ترقية تسرّع الحركة");
        }

        // One right-to-left row with a bubble per unit type. A missing "available" object shows
        // every count as 0, with the dimmer colour and background.
        JSONObject available = data.optJSONObject("available"); LinearLayout row = new LinearLayout(this);
        row.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        for (int i = 0; i < keys.length; i++) {
            long count = available == null ? 0 : available.optLong(keys[i]);
            TextView bubble = SocialRoyalUi.text(this, names[i]+"\n"+count, 11.5f, count>0?0xFFFFE6A6:0xFFB8C8D5); bubble.setGravity(Gravity.CENTER); bubble.setLines(3); bubble.setIncludeFontPadding(false); bubble.setTypeface(Typeface.DEFAULT, Typeface.BOLD); bubble.setBackground(SocialRoyalUi.bubble(this, count>0)); bubble.setContentDescription(names[i]+" المتاح "+count);
            row.addView(bubble, new LinearLayout.LayoutParams(0, dp(96), 1));
        }
        availableBox.addView(row, space());

        // Each helper fills its own box and returns a count. Empty-state text is added only when
        // that count is zero.
        int received = addMovements(receivedBox, data.optJSONArray("received"), true);
        int sent = addMovements(sentBox, data.optJSONArray("sent"), false);
        int incoming = addIncomingAttacks(data.optJSONArray("incomingAttacks"));
        int operations = addOperations(data.optJSONArray("operations"));
        // With no received entries, the receivedBox still gets an "empty" line, so the tab is
        // never blank.
        if (received == 0) receivedBox.addView(empty("لا توجد تعزيزات واردة"));
        if (sent == 0) sentBox.addView(empty("لا توجد تعزيزات صادرة"));
        if (incoming + operations == 0) operationsBox.addView(empty("لا توجد هجمات أو قوات عائدة الآن"));
        // Summary line. For example, 2 received, 0 sent, 1 attack and 3 operations gives the four
        // numbers in that order.
        status.setText("التعزيزات الواردة: "+received+" • الصادرة: "+sent+" • هجمات قادمة: "+incoming+" • تحركاتك: "+operations);
        // Fills in the new labels right away instead of leaving the plain state text until the
        // next tick.
        updateCountdowns();
    }

    /**
     * Draws reinforcement cards for one direction. incoming picks senderName over targetName for
     * the title and limits which recall buttons appear.
     */
    private int addMovements(LinearLayout target, JSONArray items, boolean incoming) {
        if (items == null) return 0;
        for (int i=0;i<items.length();i++) {
            JSONObject movement = items.optJSONObject(i); if (movement == null) continue;
            boolean stationed=movement.optBoolean("stationed",false);
            // A stationed flag beats status. For example, stationed true with status "returning"
            // still reads as stationed.
            String normalizedStatus=movement.optString("status","moving");
            String state=stationed?"متمركزة":normalizedStatus.equals("returning")?"في طريق العودة":"في الطريق";
            String player=movement.optString(incoming?"senderName":"targetName","لاعب");
            String title=incoming?"تعزيز من "+player:"تعزيز إلى "+player;
            ViewGroup card=SocialRoyalUi.card(this,stationed?0xFF4F9A70:0xFF4F87A8); TextView name=SocialRoyalUi.text(this,title,16,0xFFFFD36B); name.setTypeface(Typeface.DEFAULT,Typeface.BOLD); name.setGravity(Gravity.START); card.addView(name);
            TextView troops=SocialRoyalUi.text(this,troops(movement.optJSONObject("troops")),14,0xffffffff); troops.setGravity(Gravity.START); card.addView(troops);
            TextView time=SocialRoyalUi.text(this,state,13,0xFFD6E7F4); time.setGravity(Gravity.START); card.addView(time);
            // Reads arriveAt, or arrive_at if that is missing. Only moving entries with a positive
            // parsed time get a countdown, and stationed cards keep their static state text.
            long arrival=parseTime(movement.optString("arriveAt", movement.optString("arrive_at", ""))); if(!stationed&&arrival>0) countdowns.add(new Countdown(time,arrival,state));
            // التعزيز الوارد لا يظهر له زر إلا بعد تمركزه.
            if (!normalizedStatus.equals("returning") && (stationed || !incoming)) {
                // Stationed entries in either direction open the partial-recall form. An outgoing
                // moving entry gets a full recall, and returning entries get no button.
                String choiceText = stationed
                        ? (incoming ? "إرجاع جزء من التعزيز لصاحبه" : "سحب جزء من قواتي")
                        : "↩ استدعاء التعزيز قبل الوصول";
                Button choice=SocialRoyalUi.button(this,choiceText,false); choice.setOnClickListener(v -> onRecallRequested(movement, incoming, v));
                card.addView(choice,new LinearLayout.LayoutParams(-1,dp(46)));
            }
            target.addView(card,space());
        }
        return items.length();
    }

    /**
     * Every non-null entry becomes a red card in operationsBox and is counted. These cards have no
     * recall button.
     */
    private int addIncomingAttacks(JSONArray items) {
        if (items == null) return 0;
        int count = 0;
        for (int i=0;i<items.length();i++) {
            JSONObject attack = items.optJSONObject(i); if (attack == null) continue; count++;
            String attacker = attack.optString("attackerName", attack.optString("senderName", "لاعب"));
            String target = attack.optString("targetVillageName", "").trim();
            long targetId = attack.optLong("targetVillageId", 0);
            // Target text examples: name "Oak" with id 7 becomes "Oak (#7)", an empty name with id
            // 7 becomes "قرية #7", and neither gives "إحدى قراك".
            if (target.isEmpty()) target = targetId > 0 ? "قرية #"+targetId : "إحدى قراك";
            else target += targetId > 0 ? " (#"+targetId+")" : "";
            ViewGroup card = SocialRoyalUi.card(this, 0xFF9D3434, 2);
            TextView title = SocialRoyalUi.text(this, "⚠ هجوم قادم على "+target, 16, 0xFFFFB0A8); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); title.setGravity(Gravity.START); card.addView(title);
            TextView from = SocialRoyalUi.text(this, "المهاجم: "+attacker, 14, 0xffffffff); from.setGravity(Gravity.START); card.addView(from);
            TextView units = SocialRoyalUi.text(this, troops(attack.optJSONObject("troops")), 14, 0xffffffff); units.setGravity(Gravity.START); card.addView(units);
            TextView time = SocialRoyalUi.text(this, "في الطريق", 13, 0xFFFFD36B); time.setGravity(Gravity.START); card.addView(time);
            long arrival = parseTime(attack.optString("arriveAt", attack.optString("arrive_at", "")));
            if (arrival > 0) countdowns.add(new Countdown(time, arrival, "هجوم قادم على "+target));
            operationsBox.addView(card, space());
        }
        return count;
    }

    /**
     * The player's own armies on the move. Returning armies and scouts get lighter cards, and
     * attacks get the card's third argument set to 2.
     */
    private int addOperations(JSONArray items) {
        if (items == null) return 0;
        int count = 0;
        for (int i=0;i<items.length();i++) {
            JSONObject item = items.optJSONObject(i); if (item == null) continue;
            String kind = item.optString("kind", "");
            // Entries of kind support or reinforce are neither drawn here nor counted.
            if ("support".equals(kind) || "reinforce".equals(kind)) continue;
            count++;
            String opStatus = item.optString("status", "moving");
            // Either a "returning" status or the kind "return" marks the army as returning, which
            // picks both the label and the colour and removes the recall button.
            boolean returning = "returning".equals(opStatus) || "return".equals(kind);
            String label;
            if (returning) label = "قوات عائدة إلى المملكة";
            else if ("scout".equals(kind)) label = "قوات استطلاع في الطريق";
            else label = "هجوم جارٍ على " + item.optString("targetName", "مملكة");
            // Colour priority is returning, then scout, then attack. A returning scout therefore
            // gets the returning colour.
            ViewGroup card = SocialRoyalUi.card(this, returning?0xFF4F87A8:"scout".equals(kind)?0xFF4F7E91:0xFFA06A34, returning || "scout".equals(kind) ? 0 : 2);
            TextView title = SocialRoyalUi.text(this, label, 16, 0xFFFFD36B); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); title.setGravity(Gravity.START); card.addView(title);
            TextView troops = SocialRoyalUi.text(this, troops(item.optJSONObject("troops")), 14, 0xffffffff); troops.setGravity(Gravity.START); card.addView(troops);
            String state = returning ? "في طريق العودة" : "في الطريق";
            TextView time = SocialRoyalUi.text(this, state, 13, 0xFFD6E7F4); time.setGravity(Gravity.START); card.addView(time);
            long arrival = parseTime(item.optString("arriveAt", item.optString("arrive_at", ""))); if (arrival > 0) countdowns.add(new Countdown(time, arrival, state));
            // لا يظهر زر الاستدعاء للقوات العائدة.
            if (!returning) { Button recall=SocialRoyalUi.button(this,"↩ استدعاء الجيش قبل الوصول",false); recall.setOnClickListener(v -> onOperationRecallClicked(item, v)); card.addView(recall,new LinearLayout.LayoutParams(-1,dp(46))); }
            operationsBox.addView(card, space());
        }
        return count;
    }

    /**
     * Leaves the rally point for the world map. The status text stays as a hint until the next
     * load replaces it.
     */
    private void openSupport() {
        status.setText("اختر قرية اللاعب ثم اضغط دعم");
        startActivity(new Intent(this, WorldPvpActivity.class));
    }

    /**
     * Stationed troops get the per-unit form. Anything still moving is confirmed in one step and
     * recalled in full.
     */
    private void confirmRecall(JSONObject movement, boolean incoming) {
        if (movement.optBoolean("stationed", false)) { showPartialRecall(movement, incoming); return; }
        RoyalDialog.confirm(this, incoming?"سحب التعزيز":"إرجاع القوات", "سيتم إرجاع جميع القوات الموجودة في هذه الحركة إلى صاحبها. هل تريد المتابعة؟", "إلغاء", "تأكيد", () -> onRecallConfirmed(movement));
    }

    private void onRecallRequested(JSONObject movement, boolean incoming, View ignored) {
        confirmRecall(movement, incoming);
    }

    private void onRecallConfirmed(JSONObject movement) {
        recall(movement, null);
    }

    /**
     * Builds one number field per unit type, with a hint showing what is present. The positive
     * button's check is attached only after the dialog is shown.
     */
    private void showPartialRecall(JSONObject movement, boolean incoming) {
        // If the movement has no troops object, an empty object is used instead, so every
        // "present" count and limit reads 0.
        JSONObject troops = movement.optJSONObject("troops"); JSONObject available = troops == null ? new JSONObject() : troops;
        LinearLayout form = new LinearLayout(this); form.setOrientation(LinearLayout.VERTICAL); form.setPadding(dp(16),dp(6),dp(16),0);
        String[] labels = new String[keys.length];
        EditText[] inputs = new EditText[keys.length];
        // Negative counts from the server are shown as 0. The input type allows digits only.
        for (int i=0;i<keys.length;i++) { long count=Math.max(0,available.optLong(keys[i])); labels[i]=names[i]+" — موجود "+count; inputs[i]=new EditText(this); inputs[i].setHint(labels[i]); inputs[i].setSingleLine(true); inputs[i].setInputType(InputType.TYPE_CLASS_NUMBER); RoyalUi.input(inputs[i]); form.addView(inputs[i], new LinearLayout.LayoutParams(-1, dp(50))); }
        Button all = SocialRoyalUi.button(this, "اختيار كل القوات الموجودة", false);
        all.setOnClickListener(v -> selectAllTroops(inputs, available, v));
        form.addView(all, new LinearLayout.LayoutParams(-1,dp(46)));
        AlertDialog dialog = new LocalizedAlertDialogBuilder(this).setTitle(incoming?"إرجاع جزء من التعزيز لصاحبه":"سحب جزء من قواتي").setView(form).setNegativeButton("إلغاء", null).setPositiveButton("إرجاع المختار", null).create();
        // getButton returns the button only once the dialog is showing. Replacing its listener
        // keeps the dialog open when the check fails; the dialog closes only when
        // onPartialRecallConfirmed dismisses it.
        dialog.setOnShowListener(ignored -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onPartialRecallConfirmed(inputs, available, dialog, movement, v)));
        dialog.show();
    }

    /**
     * Copies each present count into its field, with negative counts written as 0.
     */
    private void selectAllTroops(EditText[] inputs, JSONObject available, View ignored) {
        for (int i=0;i<keys.length;i++) inputs[i].setText(String.valueOf(Math.max(0L, available.optLong(keys[i]))));
    }

    /**
     * Checks each field against the count present and builds a per-unit request. Blank or
     * non-numeric fields count as 0.
     */
    private void onPartialRecallConfirmed(EditText[] inputs, JSONObject available, AlertDialog dialog, JSONObject movement, View alertButton) {
        try {
            JSONObject troops=new JSONObject(); long total=0;
            for (int i=0;i<keys.length;i++) {
                // Negative input becomes 0 through max. For example, "-3" or "abc" both give 0.
                long count=0; try { count=Math.max(0,Long.parseLong(inputs[i].getText().toString().trim())); } catch (Exception ignored) {}
                // Stops at the first unit over its limit and keeps the dialog open. For example,
                // 12 infantry against 10 present shows this problem.
                if (count > Math.max(0, available.optLong(keys[i]))) { RoyalDialog.problem(this,"العدد المختار من "+names[i]+" أكبر من الموجود."); return; }
                troops.put(keys[i], count); total += count;
            }
            if (total <= 0) { RoyalDialog.problem(this,"حدد عددًا واحدًا على الأقل أو اضغط اختيار الكل."); return; }
            // Closes the dialog only after every field has passed and at least one unit was
            // chosen.
            dialog.dismiss(); recall(movement, troops); return;
        } catch (Exception ignored) {}
        RoyalDialog.problem(this,"تعذر تجهيز أمر السحب.");
    }

    private void recallOperation(JSONObject operation){ recall(operation,null); }

    /**
     * Sends a recall command. A null troops object asks for everything with "all"; otherwise the
     * per-unit counts are sent along with the ids.
     */
    private void recall(JSONObject movement, JSONObject troops) {
        status.setText("جارٍ إصدار أمر العودة…");
        try {
            boolean stationed=movement.optBoolean("stationed",false);
            // Rebuilding from the JSON text gives a separate object. The fields added below go
            // into that copy, not into troops, which is later passed to onRecallFinished.
            JSONObject request=troops==null?new JSONObject():new JSONObject(troops.toString());
            // Stationed troops are sent as a numeric reinforcementId, using "id" if that is
            // missing. A moving army is sent as movementId, taken as a string.
            if (stationed) request.put("reinforcementId",movement.optLong("reinforcementId",movement.optLong("id",0)));
            else request.put("movementId",movement.optString("id"));
            request.put("stationed",stationed); request.put("senderUid",movement.optString("senderUid")); request.put("targetUid",movement.optString("targetUid"));
            // Only a full recall carries all=true. A partial one carries just the chosen counts.
            if (troops==null) request.put("all",true);
            RallyPointManager.call("recall", request, (result, success, error) -> postRecallResult(stationed, troops, result, success, error));
        } catch (Exception e) { status.setText("تعذر إرجاع القوات"); RoyalDialog.problem(this,"تعذر تجهيز أمر عودة القوات."); }
    }

    /**
     * On success it tells full withdrawal, partial withdrawal and moving recall apart, then emits
     * a SmartSync event. On either result it reloads.
     */
    private void onRecallFinished(boolean success, boolean stationed, JSONObject troops, String error) {
        if (success) {
            GameToast.makeText(this, stationed ? (troops==null?"تم سحب التعزيز بالكامل":"تم سحب العدد المختار فقط") : "تم استدعاء الجيش وهو في طريق العودة", Toast.LENGTH_LONG).show();
            // Emitted only on success, with the keys rally, army and map.
            SmartSync.emit("rally", "army", "map");
        } else RoyalDialog.problem(this,"تعذر إرجاع القوات",RoyalDialog.friendlyProblem(error));
        // Reloads whether or not the recall worked, so the screen shows the server's state again.
        load();
    }

    private void onOperationRecallClicked(JSONObject operation, View ignored) {
        RoyalDialog.confirm(this, "استدعاء الجيش", "سيتم إلغاء الحركة الحالية وإرجاع الجيش من مكانه الحالي. زمن الرجوع يساوي المسافة التي قطعها حتى الآن.", "إلغاء", "استدعاء", () -> recallOperation(operation));
    }

    /**
     * Moves the recall result to the UI thread. The result payload itself is not used; only the
     * flags, the requested troops and the error text are.
     */
    private void postRecallResult(final boolean stationed, final JSONObject requestedTroops, JSONObject result, final boolean success, final String error) {
        runOnUiThread(() -> onRecallFinished(success, stationed, requestedTroops, error));
    }

    private LinearLayout.LayoutParams space(){ LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(-1,-2); p.setMargins(0,0,0,dp(9)); return p; }
    private TextView empty(String text){ TextView t=SocialRoyalUi.subtitle(this,text); t.setPadding(dp(8),dp(18),dp(8),dp(18)); return t; }
    /**
     * Missing unit fields read as 0. For example, {"infantry":5} gives infantry 5 and the other
     * three at 0, in keys order.
     */
    private String troops(JSONObject c){ if(c==null) return "لا توجد قوات"; return names[0]+" "+c.optLong("infantry")+" • "+names[1]+" "+c.optLong("archers")+" • "+names[2]+" "+c.optLong("cavalry")+" • "+names[3]+" "+c.optLong("artilleryCannons"); }
    private long parseTime(String v){ return GameTime.parse(v); }
    /**
     * Remaining time is clamped at 0. A reached arrival replaces its label with the "arrived" text
     * and sets arrived, which may schedule a reload.
     */
    private void updateCountdowns(){
        long now=GameTime.now(this); boolean arrived=false;
        // A countdown at 0 first gets the normal text, which is then overwritten in the same pass,
        // so only the arrival message shows.
        for(Countdown c:countdowns){ long left=Math.max(0,c.end-now); c.view.setText(c.prefix+" • الوصول بعد "+GameTime.countdown(left)); if(left==0){arrived=true;c.view.setText("وصلت القوات • جارٍ تحديث الحالة");} }
        // Waits 250 ms and posts at most one reload until the next result clears the flag. It is
        // skipped while a load is already running.
        if (arrived && !loading && !arrivalRefreshScheduled) { arrivalRefreshScheduled = true; handler.postDelayed(this::load,250); }
    }
    private int dp(float v){ return SocialRoyalUi.dp(this,v); }

    // Entry points for the router classes (RallyPointAction, IndexedClickListener, JsonTaskRunner, …).
    static void recallOperation(RallyPointActivity a, JSONObject operation) { a.recallOperation(operation); }
    static void onRecallConfirmed(RallyPointActivity a, JSONObject movement) { a.onRecallConfirmed(movement); }
    static void onAutoRefresh(RallyPointActivity a) { a.load(); }
    /**
     * Sends a load result to the UI thread through a JsonTaskRunner built from the activity, the
     * flag and the payload.
     */
    static void onLoadPosted(RallyPointActivity a, JSONObject data, boolean success, String error) { a.runOnUiThread(new JsonTaskRunner(a, success, data, 12)); }
    static void onLoadResult(RallyPointActivity a, boolean success, JSONObject data) { a.onLoadResult(success, data); }
    static void onTabClicked(RallyPointActivity a, int index, View v) { a.showTab(index); }
    static void onOperationRecallClicked(RallyPointActivity a, JSONObject operation, View v) { a.onOperationRecallClicked(operation, v); }
    static void onRecallRequested(RallyPointActivity a, JSONObject movement, boolean incoming, View v) { a.onRecallRequested(movement, incoming, v); }
    static void postRecallResult(RallyPointActivity a, boolean stationed, JSONObject requestedTroops, JSONObject result, boolean success, String error) { a.postRecallResult(stationed, requestedTroops, result, success, error); }
    static void onRecallFinished(RallyPointActivity a, boolean success, boolean stationed, JSONObject troops, String error) { a.onRecallFinished(success, stationed, troops, error); }
    /**
     * Despite the name, this forwards to selectAllTroops, so it fills every field with the count
     * present instead of submitting.
     */
    static void onCommandSubmitClick(RallyPointActivity a, EditText[] inputs, JSONObject available, View v) { a.selectAllTroops(inputs, available, v); }
    static void onPartialRecallConfirmed(RallyPointActivity a, EditText[] inputs, JSONObject available, AlertDialog dialog, JSONObject movement, View v) { a.onPartialRecallConfirmed(inputs, available, dialog, movement, v); }
    static void onSupportClicked(RallyPointActivity a, View v) { a.openSupport(); }
}
