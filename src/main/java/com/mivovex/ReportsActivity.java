/*
 * Shows the player's kingdom reports (battle, support, scout and trade) as a filterable list of
 * cards, and lets the player open, mark read and delete them. `onCreate` builds the tab order,
 * then the views, then asks the backend for `reports_all`; the response is stored in `data`, and
 * `render` redraws every card from it. The set `selected` holds `kind:id` keys. It is shared by
 * the check boxes, the select-all and delete buttons and the callbacks, and is cleared whenever
 * the visible set of reports can change. Backend replies come back on callback objects that post
 * their work to the UI thread before touching views.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsActivity extends Activity {
    /**
     * Every backend action in this screen (`reports_all`, `mark_report_read`, `mail_delete`) goes
     * to this one URL.
     */
    private static final String API = BackendConfig.SOCIAL_CORE_URL;

    /**
     * Keys have the form `kind:id`, for example `battle:42`. The callbacks read and clear this set
     * directly, so it is package-visible.
     */
    final HashSet<String> selected = new HashSet<>();
    private LinearLayout filters;
    private LinearLayout list;
    TextView status;
    private Button selectAll;
    Button deleteSelected;
    /**
     * Stays null until the first successful load. `render` and `visibleKeys` return early or
     * return nothing while it is null.
     */
    JSONObject data;
    /**
     * Holds `all` or one of the four section keys, and always matches an entry of `keys`.
     */
    private String filter = "all";
    /**
     * Runs parallel to `names`, with index 0 as `all`. The filter buttons are added in the same
     * order, so a button's child index is its index here.
     */
    private String[] keys;
    /**
     * Holds the id of a report to open automatically once its card is drawn. It is cleared on
     * first match, so later redraws do not reopen the report.
     */
    private String pendingReportId = "";
    private String[] names;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUi.apply(this);
        // The extra may be absent. Null is turned into an empty string so later `isEmpty()` checks
        // cannot throw.
        pendingReportId = getIntent().getStringExtra("reportId");
        if (pendingReportId == null) pendingReportId = "";
        // The order matters here. `build` reads `names`, which `setupTabs` fills, and `load`
        // writes to `status`, which `build` creates.
        setupTabs();
        build();
        load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The immersive style is applied again on resume as well as on create.
        ImmersiveUi.apply(this);
    }
    private void setupTabs() {
        // The section order comes from server config as a comma list, with a default of the four
        // known keys.
        String configured = ServerUiConfig.s(this, "reportSectionOrderCsv", "battle,support,scout,trade");
        LinkedHashSet<String> order = new LinkedHashSet<>();
        String[] parts = configured.split(",");
        for (String p : parts) {
            String k = p.trim().toLowerCase(Locale.ROOT);
            // Entries are trimmed and lower-cased, unknown words are dropped, and the
            // LinkedHashSet collapses duplicates while keeping first-seen order.
            if (k.equals("battle") || k.equals("support") || k.equals("scout") || k.equals("trade")) order.add(k);
        }
        // Any known section missing from the config is appended at the end. For example, `scout,
        // Trade,foo,scout` gives scout, trade, battle, support.
        for (String k : new String[]{"battle","support","scout","trade"}) order.add(k);
        // There is one extra slot for the leading `all` tab, so the arrays always hold 5 entries.
        keys = new String[order.size() + 1]; names = new String[order.size() + 1];
        keys[0] = "all"; names[0] = "الكل";
        int i = 1; for (String k : order) { keys[i] = k; names[i] = tabLabel(k); i++; }
    }
    /**
     * Any key other than battle, support and scout gets the trade label. Only the four known keys
     * ever reach this method.
     */
    private String tabLabel(String key) {
        if ("battle".equals(key)) return ServerUiConfig.s(this, "reportTabBattleLabel", "المعارك");
        if ("support".equals(key)) return ServerUiConfig.s(this, "reportTabSupportLabel", "التعزيزات");
        if ("scout".equals(key)) return ServerUiConfig.s(this, "reportTabScoutLabel", "الاستطلاع");
        return ServerUiConfig.s(this, "reportTabTradeLabel", "الموارد");
    }

    private void build() {
        ViewGroup page = SocialRoyalUi.page(this);
        ViewGroup root = SocialRoyalUi.root(this);
        root.addView(SocialRoyalUi.titleBar(this, R.drawable.icon_battle_report_generated, "تقارير المملكة"));
        status = SocialRoyalUi.subtitle(this, "جارٍ تحميل سجل المملكة…");
        root.addView(status);

        filters = new LinearLayout(this);
        filters.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        for (int i = 0; i < names.length; i++) {
            // The loop index is copied to a final local so each click handler keeps its own tab
            // index.
            final int index = i;
            Button b = SocialRoyalUi.button(this, names[i], false);
            b.setOnClickListener(v -> selectFilter(index));
            // Width 0 with weight 1 splits the row evenly among all tabs.
            filters.addView(b, new LinearLayout.LayoutParams(0, dp(44), 1));
        }
        root.addView(filters);
        // Styling relies on the button order matching `keys`, which the loop above guarantees.
        styleFilters();

        LinearLayout tools = new LinearLayout(this);
        tools.setOrientation(LinearLayout.HORIZONTAL);
        tools.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        selectAll = SocialRoyalUi.button(this, "تحديد الكل", false);
        deleteSelected = SocialRoyalUi.button(this, "حذف المحدد", false);
        selectAll.setOnClickListener(v -> toggleAll());
        deleteSelected.setOnClickListener(v -> confirmDelete());
        tools.addView(selectAll, new LinearLayout.LayoutParams(0, dp(46), 1));
        tools.addView(deleteSelected, new LinearLayout.LayoutParams(0, dp(46), 1));
        root.addView(tools, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        page.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(page);
        // `data` is still null at this point, so the visible key list is empty and the delete
        // button starts disabled.
        updateSelectionTools();
    }

    /**
     * Highlights only the button whose key equals the current filter and restyles all the others
     * as plain buttons.
     */
    private void styleFilters() {
        for (int i = 0; i < filters.getChildCount(); i++) {
            Button b = (Button) filters.getChildAt(i);
            if (keys[i].equals(filter)) RoyalUi.green(b); else RoyalUi.button(b);
        }
    }
    /**
     * The request's result arrives later through `ReportsCallback`. If building the request
     * throws, the error is swallowed and the status keeps the loading text.
     */
    void load() {
        status.setText("جارٍ تحميل سجل المملكة…");
        try {
            JSONObject p = new JSONObject();
            p.put("action", "reports_all");
            SupabaseGameApi.call(API, p, new ReportsCallback(this));
        } catch (Exception ignored) {}
    }

    /**
     * Rebuilds the whole list from `data` on each call. Check-box states survive because each card
     * reads them back from `selected`.
     */
    void render() {
        if (data == null) return;
        list.removeAllViews();
        int total = 0;
        // Starts at 1 to skip the `all` pseudo-key. Under `all`, every section is drawn in tab
        // order; otherwise only the matching section is drawn.
        for (int i = 1; i < keys.length; i++) {
            String key = keys[i];
            if ("all".equals(filter) || key.equals(filter)) total += addArray(arrayFor(key), key);
        }
        // `total` counts only entries that are JSON objects. For example, battles `[{…},null]`
        // plus trades `[{…}]` gives 2.
        status.setText(total == 0 ? "لا توجد تقارير في هذا القسم" : "عدد التقارير: "+total+" • التقرير الذهبي غير مقروء");
        // When nothing was drawn, an explanatory text takes the place of the cards.
        if (total == 0) {
            TextView empty = SocialRoyalUi.subtitle(this, "ستظهر هنا نتائج المعارك والتعزيزات والاستطلاع وحركة الموارد");
            empty.setPadding(dp(10), dp(36), dp(10), dp(10));
            list.addView(empty);
        }
        updateSelectionTools();
    }

    /**
     * Maps a section key to its array in the response. Any key other than the first three falls
     * through to `trades`. A missing array returns null.
     */
    private JSONArray arrayFor(String key) {
        if (data == null) return null;
        if ("battle".equals(key)) return data.optJSONArray("battles");
        if ("support".equals(key)) return data.optJSONArray("supports");
        if ("scout".equals(key)) return data.optJSONArray("scouts");
        return data.optJSONArray("trades");
    }

    /**
     * Returns how many cards were added. Null arrays add 0, and non-object entries are skipped
     * without being counted.
     */
    private int addArray(JSONArray array, String key) {
        if (array == null) return 0;
        int count = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i); if (item == null) continue;
            if ("battle".equals(key)) addBattle(item); else addSimple(item, key);
            count++;
        }
        return count;
    }

    private void addBattle(final JSONObject report) {
        boolean victory = BattleReportUi.viewerWon(report);
        boolean unread = report.optBoolean("unread", false);
        // The unread colour and style take precedence over the result. A read report uses a colour
        // by outcome, with style 0 for a win and 2 for a loss.
        LinearLayout card = SocialRoyalUi.card(this, unread ? 0xffffd36b : (victory?0xff4da56b:0xffb95d52), unread?1:(victory?0:2));
        // The selector goes in first, so the check box sits at the top of each card.
        addSelector(card, report, "battle");
        // On the list card a victory banner is 78dp tall and a defeat banner is 92dp.
        addBattleBanner(card, victory, 78, 92);
        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        ImageView icon = new ImageView(this);
        RemoteStyleAssets.apply(icon, R.drawable.icon_battle_report_generated);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        titleRow.addView(icon, new LinearLayout.LayoutParams(dp(34), dp(34)));
        TextView title = SocialRoyalUi.text(this, (unread ? "جديد • " : "") + BattleReportUi.title(report), 17, victory ? 0xffffd36b : 0xffffb0a8);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); title.setGravity(Gravity.START);
        titleRow.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        card.addView(titleRow);
        TextView hint = SocialRoyalUi.text(this, "اضغط لفتح التقرير", 12, 0xffb8cbda); hint.setGravity(Gravity.START); card.addView(hint);
        card.setOnClickListener(v -> openBattleReport(report));
        addCard(card);
        // This runs only for the report named by the launching intent. The id is cleared first,
        // and the opening is posted rather than run directly, so that `markRead`'s `render` does
        // not clear the list while this render pass is still adding cards.
        if(!pendingReportId.isEmpty() && pendingReportId.equals(report.optString("id",""))) { pendingReportId = ""; new Handler(Looper.getMainLooper()).post(() -> openBattleReport(report)); }
    }

    /**
     * The image comes from a server setting for victory or defeat, with a bundled drawable as
     * fallback. A victory is fitted inside the view; a defeat is cropped to fill it at the larger
     * height.
     */
    private void addBattleBanner(LinearLayout card, boolean victory, int smallDp, int largeDp) {
        ImageView banner = new ImageView(this);
        RemoteStyleAssets.applySetting(banner, victory ? "reportVictoryImageUrl" : "reportDefeatImageUrl", victory ? R.drawable.icon_victory_generated : R.drawable.report_defeat_banner_generated);
        banner.setScaleType(victory ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
        banner.setAdjustViewBounds(true);
        card.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(victory ? smallDp : largeDp)));
    }

    /**
     * Builds the full battle dialog: a title, an optional phrase, a banner, the report text,
     * optional building damage, the viewer's troop losses and the opponent actions. The report is
     * marked read once the dialog is shown.
     */
    private void openBattleReport(JSONObject report) {
        boolean attacker = BattleReportUi.viewerAttacker(report);
        boolean won = BattleReportUi.viewerWon(report);
        LinearLayout root = SocialRoyalUi.card(this, won ? 0xff4da56b : 0xffb95d52, won?0:2);
        root.setPadding(dp(14), dp(12), dp(14), dp(12));

        // The server config can override the headline for a win or a loss. The literals are only
        // defaults.
        TextView big = SocialRoyalUi.text(this, ServerUiConfig.s(this,won?"reportVictoryTitle":"reportDefeatTitle", won ? "🏆 انتصار" : "⚔ هزيمة"), 22, won ? 0xffffd36b : 0xffffb0a8);
        big.setTypeface(Typeface.DEFAULT, Typeface.BOLD); big.setGravity(Gravity.CENTER);
        root.addView(big, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        String phrase = ServerUiConfig.s(this, won?"reportVictoryPhrase":"reportDefeatPhrase", won?"المجد للمنتصر 👑":"استعد للثأر في المعركة القادمة ⚔");
        // Setting the phrase to blank on the server hides the line entirely.
        if(!phrase.trim().isEmpty()){TextView p=SocialRoyalUi.text(this, phrase, 14, won?0xffffe7a2:0xffffc0b8);p.setGravity(Gravity.CENTER);root.addView(p);}

        addBattleBanner(root, won, 116, 145);

        TextView title = SocialRoyalUi.text(this, BattleReportUi.title(report), 18, won?0xffffd36b:0xffffb0a8); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); title.setGravity(Gravity.CENTER); root.addView(title);
        TextView body = SocialRoyalUi.text(this, BattleReportUi.fullText(report), 14, 0xffffffff);
        body.setGravity(Gravity.START); body.setTextDirection(View.TEXT_DIRECTION_RTL); body.setLineSpacing(dp(2), 1.08f); root.addView(body);
        String damage = objectDamageText(report);
        // The damage text is added only when the report carries building damage. The loss strip
        // always follows it.
        if(!damage.isEmpty()){TextView d=SocialRoyalUi.text(this, damage, 14, 0xffffd7a0);d.setGravity(Gravity.START);d.setTypeface(Typeface.DEFAULT, Typeface.BOLD);root.addView(d);}        addTroopStrip(root, report);

        // The opponent is whichever side the viewer is not. Both the uid and the display name are
        // read from the opposite side's fields, and the name falls back to a generic label when
        // empty.
        String opponent = report.optString(attacker ? "defender_uid" : "attacker_uid", "");
        String opponentName = opponentName(report, attacker);
        // Without an opponent uid, neither the profile button nor the repeat-battle button can
        // work, so both are left out.
        if (!opponent.isEmpty()) {
            Button owner = SocialRoyalUi.button(this, "👤 فتح ملف اللاعب: " + opponentName, false);
            owner.setOnClickListener(v -> PlayerProfileActivity.open(this, opponent));
            root.addView(owner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

            Button reverse = SocialRoyalUi.button(this, "⚔ هجوم مرة أخرى", true);
            reverse.setOnClickListener(v -> attackAgain(report, opponent));
            root.addView(reverse, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        }
        ScrollView scroll = new ScrollView(this); scroll.addView(root);
        AlertDialog dialog = new LocalizedAlertDialogBuilder(this).setView(scroll).setPositiveButton("إغلاق", null).create();
        // The window is resized in the show listener, because the dialog window only has its
        // layout once it is shown.
        dialog.setOnShowListener(d -> onBattleDialogShown(dialog));
        dialog.show();
        // Called after `show()`. It may redraw the list behind the dialog.
        markRead(report, "battle");
    }
    /**
     * Shows the losses of the viewer's own side. If that object is missing, no strip is drawn.
     */
    private void addTroopStrip(LinearLayout root, JSONObject report) {
        JSONObject loss = report.optJSONObject(BattleReportUi.viewerAttacker(report) ? "attacker_losses" : "defender_losses");
        if (loss == null) return;
        LinearLayout row = new LinearLayout(this); row.setGravity(Gravity.CENTER); row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        String[] keys = {"infantry", "archers", "cavalry", "artilleryCannons"}; int[] icons = {R.drawable.army_infantry_3d_v2, R.drawable.army_archer_3d_v2, R.drawable.army_cavalry_3d_v2, R.drawable.army_cannon_3d};
        // The loop bound of 4 matches both parallel arrays. Cannon losses fall back to a
        // `catapult` field, so `{"catapult":3}` shows 3. A missing unit count shows 0.
        for (int i = 0; i < 4; i++) { LinearLayout item = new LinearLayout(this); item.setOrientation(LinearLayout.VERTICAL); item.setGravity(Gravity.CENTER); ImageView icon = new ImageView(this); RemoteStyleAssets.apply(icon, icons[i]); icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE); item.addView(icon, new LinearLayout.LayoutParams(dp(31), dp(31))); item.addView(SocialRoyalUi.text(this, "خسرت "+("artilleryCannons".equals(keys[i]) ? loss.optLong(keys[i], loss.optLong("catapult")) : loss.optLong(keys[i])), 11, 0xffffd7a0)); row.addView(item, new LinearLayout.LayoutParams(0, dp(61), 1)); }
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(64)));
    }    private String opponentName(JSONObject report, boolean attacker) { String name = BattleReportUi.clean(report.optString(attacker?"defenderName":"attackerName", report.optString(attacker?"defender_name":"attacker_name", ""))); return name.isEmpty()?"خصمك":name; }

    /**
     * Handles support, scout and trade cards. Only a support card takes its title from the report;
     * the other two kinds use fixed titles.
     */
    private void addSimple(final JSONObject report, final String key) {
        boolean unread = report.optBoolean("unread", false);
        String title = "support".equals(key)?report.optString("title","تقرير تعزيزات"):"scout".equals(key)?"تقرير استطلاع":"حركة موارد";
        // Unread again overrides the per-kind colour, and the style is 1 for unread and 0
        // otherwise.
        LinearLayout card = SocialRoyalUi.card(this, unread ? 0xffffd36b : ("support".equals(key)?0xff477b63:("scout".equals(key)?0xff4a90b8:0xffb99145)), unread?1:0);
        addSelector(card, report, key);
        TextView t = SocialRoyalUi.text(this, (unread?"جديد • ":"")+title, 17, 0xffffd36b); t.setTypeface(Typeface.DEFAULT, Typeface.BOLD); t.setGravity(Gravity.START); card.addView(t);
        // The card shows the body for support and a one-line route summary for trade. A scout card
        // shows only its title and hint.
        if("support".equals(key)){TextView x=SocialRoyalUi.text(this, report.optString("body","حركة تعزيزات"), 13, 0xffffffff);x.setGravity(Gravity.START);card.addView(x);}
        else if("trade".equals(key)){TextView x=SocialRoyalUi.text(this, tradeSummary(report), 13, 0xffffffff);x.setGravity(Gravity.START);card.addView(x);}        TextView hint=SocialRoyalUi.text(this, "اضغط لفتح التقرير", 12, 0xffb8cbda); hint.setGravity(Gravity.START); card.addView(hint);
        card.setOnClickListener(v -> openSimpleReport(report, key));
        addCard(card);
        // This auto-opens the pending report once, posted for the same reason as on battle cards.
        if(!pendingReportId.isEmpty() && pendingReportId.equals(report.optString("id",""))) { pendingReportId = ""; new Handler(Looper.getMainLooper()).post(() -> openSimpleReport(report, key)); }
    }

    private void openSimpleReport(JSONObject report, String key) {
        String title = "support".equals(key)?report.optString("title","تقرير تعزيزات"):"scout".equals(key)?"تقرير استطلاع":"حركة موارد";
        // The body builder depends on the kind: support uses the report's own text, scout uses
        // `scoutBody` and trade uses `tradeBody`.
        String body = "support".equals(key)?report.optString("body","حركة تعزيزات"):"scout".equals(key)?scoutBody(report):tradeBody(report);
        LinearLayout root = SocialRoyalUi.card(this, 0xffffd36b, 0);
        TextView t=SocialRoyalUi.text(this,title,19,0xffffd36b);t.setTypeface(Typeface.DEFAULT,Typeface.BOLD);t.setGravity(Gravity.CENTER);root.addView(t);
        TextView b=SocialRoyalUi.text(this,body,15,0xffffffff);b.setGravity(Gravity.START);b.setTextDirection(View.TEXT_DIRECTION_RTL);root.addView(b);
        ScrollView s=new ScrollView(this);s.addView(root);
        // Unlike the battle dialog, this one keeps the default window size and only applies the
        // shared dialog styling.
        AlertDialog d=new LocalizedAlertDialogBuilder(this).setView(s).setPositiveButton("إغلاق",null).create();d.setOnShowListener(x->RoyalDialog.applyShown(d));d.show();
        markRead(report, key);
    }

    /**
     * A report without an id is neither changed nor sent. With an id, the server request is sent
     * every time, even for a report already read.
     */
    private void markRead(JSONObject report, String kind) {
        String id = report.optString("id", ""); if (id.isEmpty()) return;
        // The local copy is flipped first, the local counter is lowered and the list is redrawn,
        // so the card loses its unread look without waiting for the server.
        if (report.optBoolean("unread", false)) { try { report.put("unread", false); } catch (Exception ignored) {} UnreadCounter.markReportReadLocal(this); render(); }
        try { JSONObject p = new JSONObject(); p.put("action", "mark_report_read"); p.put("kind", kind); p.put("reportId", id); SupabaseGameApi.call(API, p, new MarkReadCallback(this)); } catch (Exception ignored) {}
    }

    /**
     * The box is checked from `selected` before the listener is attached, so restoring state on a
     * redraw does not fire `selectionChanged`. A report without an id still gets a box, with the
     * key `kind:`.
     */
    private void addSelector(LinearLayout card, JSONObject report, String key) { String k=selectionKey(key,report); CheckBox c=new CheckBox(this); c.setText("تحديد"); c.setTextColor(0xffffe08a); c.setGravity(Gravity.START); c.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); c.setChecked(selected.contains(k)); c.setOnCheckedChangeListener((b,checked)->selectionChanged(k,checked)); card.addView(c,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp(38))); }    private String selectionKey(String key, JSONObject report){ return key + ":" + report.optString("id",""); }
    /**
     * If every visible key is already selected, they are all removed; otherwise they are all
     * added. With nothing visible, the add branch runs on an empty list and changes nothing.
     */
    private void toggleAll(){ ArrayList<String> keys=visibleKeys(); if(!keys.isEmpty()&&selected.containsAll(keys))selected.removeAll(keys); else selected.addAll(keys); render(); }
    /**
     * Applies the same filter rule as `render`, but collects only reports that have an id. This is
     * why select-all never picks an id-less report.
     */
    private ArrayList<String> visibleKeys(){ ArrayList<String> keys=new ArrayList<>(); if(data==null)return keys; for(int i=1;i<this.keys.length;i++){String key=this.keys[i]; if("all".equals(filter)||key.equals(filter)) appendKeys(arrayFor(key),key,keys);} return keys; }
    private void appendKeys(JSONArray array,String key,ArrayList<String> out){ if(array==null)return; for(int i=0;i<array.length();i++){JSONObject r=array.optJSONObject(i); if(r!=null&&!r.optString("id","").isEmpty())out.add(selectionKey(key,r));}}
    /**
     * The null guard covers calls made before `build` creates the buttons. The delete count covers
     * the whole selection, not only the keys that are visible.
     */
    private void updateSelectionTools(){ if(selectAll==null||deleteSelected==null)return; ArrayList<String> keys=visibleKeys(); boolean all=!keys.isEmpty()&&selected.containsAll(keys); selectAll.setText(all?"إلغاء تحديد الكل":"تحديد الكل"); deleteSelected.setText(selected.isEmpty()?"حذف المحدد":"حذف المحدد ("+selected.size()+")"); deleteSelected.setEnabled(!selected.isEmpty()); }
    /**
     * The confirm dialog shows the count and calls `deletePicked` only when the delete choice is
     * made.
     */
    private void confirmDelete(){ if(selected.isEmpty()){GameToast.makeText(this,"حدد تقريرًا واحدًا على الأقل",Toast.LENGTH_SHORT).show();return;} RoyalDialog.confirm(this,"حذف التقارير","سيتم حذف "+selected.size()+" تقريرًا نهائيًا من حسابك، ولن تُحذف نسخة اللاعب الآخر.","إلغاء","حذف",this::deletePicked); }
    /**
     * Each key is split at its first colon, so `battle:42` becomes type `battle` and id `42`. A
     * key with nothing after the colon, such as `battle:`, is skipped. The button stays disabled
     * until the delete callback or a local error turns it back on.
     */
    private void deletePicked(){ deleteSelected.setEnabled(false); status.setText("جارٍ حذف التقارير المحددة…"); try{JSONArray items=new JSONArray(); for(String k:selected){int cut=k.indexOf(':'); if(cut>0&&cut<k.length()-1){JSONObject i=new JSONObject();i.put("type",k.substring(0,cut));i.put("id",k.substring(cut+1));items.put(i);}} JSONObject p=new JSONObject();p.put("action","mail_delete");p.put("items",items); SupabaseGameApi.call(API,p,new DeleteCallback(this)); }catch(Exception e){deleteSelected.setEnabled(true);status.setText("تعذر حذف التقارير المحددة");}
    }

    /**
     * The gap below each card is 6dp under the desert theme and 10dp otherwise.
     */
    private void addCard(LinearLayout card) { LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); lp.setMargins(0,0,0,dp(WarTheme.isDesert(this)?6:10)); list.addView(card,lp); }
    private int dp(float value) { return SocialRoyalUi.dp(this, value); }

    /**
     * Builds a multi-line trade text: the summary, the sender and target names (each falling back
     * to a generic word), four resource amounts (0 when missing) and a time. The time is formatted
     * only when `GameTime.parse` gives a positive value; otherwise the raw string is shown.
     */
    private String tradeBody(JSONObject r) { StringBuilder b=new StringBuilder(); b.append(tradeSummary(r)); String from=r.optString("senderName","").trim(), to=r.optString("targetName","").trim(); if(!from.isEmpty()||!to.isEmpty()) b.append("\nمن: ").append(from.isEmpty()?"لاعب":from).append("  ←  إلى: ").append(to.isEmpty()?"لاعب":to); b.append("\n\n🌾 القمح: ").append(r.optLong("food")).append("\n🪵 الخشب: ").append(r.optLong("wood")).append("\n🪨 الحجر: ").append(r.optLong("stone")).append("\n⛓ الحديد: ").append(r.optLong("iron")); String date=r.optString("created_at",r.optString("createdAt","")).trim(); if(!date.isEmpty()){long m=GameTime.parse(date);if(m>0)try{date=new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.getDefault()).format(new Date(m));}catch(Exception ignored){} b.append("\n\n🕒 الوقت: ").append(date);} return b.toString(); }
    /**
     * An `internal` direction means a move between the viewer's own villages and `outgoing` means
     * a send. Anything else, including a missing direction, is shown as a receipt.
     */
    private String tradeSummary(JSONObject report) { String dir=report.optString("direction",""); String from=report.optString("sourceVillageName",report.optString("senderVillageName","قريتك")); String to=report.optString("targetVillageName","القرية"); if("internal".equals(dir))return "بين قراك: "+from+" ← "+to; if("outgoing".equals(dir))return "إرسال من "+from+" إلى "+to; return "استلام في "+to+" من "+from; }

    /**
     * The role defaults to `scout`, so only a report whose role is explicitly something else gets
     * the fixed notice that the kingdom was scouted.
     */
    private String scoutBody(JSONObject report) {
        if (!"scout".equals(report.optString("viewerRole", "scout"))) return "تم استطلاع مملكتك بواسطة لاعب آخر.";
        JSONObject revealed = report.optJSONObject("revealed");
        // Without a `revealed` object, the server summary is shown, or a fixed success line if
        // there is none.
        if (revealed == null) return report.optString("summary", "نجح الاستطلاع");
        JSONObject armies = revealed.optJSONObject("armies"), resources = revealed.optJSONObject("resources");
        StringBuilder b = new StringBuilder("تم كشف قوات وموارد الهدف");
        // Cannons fall back to a `catapult` count, as in the troop strip.
        if (armies != null) b.append("\nالقوات: مشاة ").append(armies.optLong("infantry")).append(" • رماة ").append(armies.optLong("archers")).append(" • فرسان ").append(armies.optLong("cavalry")).append(" • مدافع ").append(armies.optLong("artilleryCannons", armies.optLong("catapult")));
        if (resources != null) b.append("\nالموارد: قمح ").append(resources.optLong("food")).append(" • خشب ").append(resources.optLong("wood")).append(" • حجر ").append(resources.optLong("stone")).append(" • حديد ").append(resources.optLong("iron"));
        return b.toString();
    }

    /**
     * A few known keys map to fixed names. An empty key gives a generic name, and any other key is
     * shown inside parentheses after the generic name.
     */
    private String buildingName(String key) {
        if ("b0".equals(key)) return "القصر الملكي";
        if ("b1".equals(key) || "academyLevel".equals(key)) return "المخزن الملكي";
        if ("b2".equals(key)) return "الثكنة الملكية";
        if ("b3".equals(key) || "marketLevel".equals(key)) return "السوق الملكي";
        if ("b4".equals(key) || "artilleryLevel".equals(key)) return "نقطة التجمع";
        return key.isEmpty() ? "مبنى المملكة" : "مبنى المملكة (" + key + ")";
    }
    /**
     * Building damage may arrive as an array or as a single object under either key name. An empty
     * single object is treated as no damage, and the method then returns an empty string.
     */
    private String objectDamageText(JSONObject report) {
        JSONArray items = report.optJSONArray("building_damage");
        if (items == null) { JSONObject one = report.optJSONObject("building_damage"); if (one == null) one = report.optJSONObject("buildingDamage"); if (one != null && one.length()>0) { items = new JSONArray(); items.put(one); } }
        if (items == null || items.length() == 0) return "";
        StringBuilder b = new StringBuilder("💥 نتيجة قصف المدافع");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i); if (item == null) continue;
            String name = item.optString("name", "").trim(); if (name.isEmpty()) name = buildingName(item.optString("target", item.optString("key", "")));
            // A value of -1 marks a level that is absent under both field names.
            long before = item.optLong("before", item.optLong("levelBefore", -1));
            long after = item.optLong("after", item.optLong("levelAfter", -1));
            b.append("\n🏚 ").append(name);
            // The level range is printed only when both levels are known. For example,
            // `{"key":"b2","before":3,"after":0}` prints the mapped name, then "3 to 0", then the
            // zero-level note.
            if (before >= 0 && after >= 0) b.append(" • من المستوى ").append(before).append(" إلى ").append(after);
            if (after == 0) b.append(" • المستوى أصبح صفر");
        }
        return b.toString();
    }

    /**
     * The selection is cleared on a tab change, so reports hidden by the new filter cannot be
     * deleted without being seen.
     */
    private void selectFilter(int index) {
        filter = keys[index];
        selected.clear();
        styleFilters();
        render();
    }

    /**
     * Opens the attack order screen for the opponent. The village id and name come from the
     * opposite side's fields, trying snake_case keys first and camelCase second.
     */
    private void attackAgain(JSONObject report, String opponent) {
        boolean attacker = BattleReportUi.viewerAttacker(report);
        String opponentName = opponentName(report, attacker);
        Intent i = new Intent(this, AttackOrderActivity.class);
        i.putExtra("target_uid", opponent);
        i.putExtra("target_name", opponentName);
        long targetVillage = attacker ? report.optLong("target_village_id", report.optLong("targetVillageId", 0L)) : report.optLong("source_village_id", report.optLong("sourceVillageId", 0L));
        String targetVillageName = attacker ? report.optString("target_village_name", report.optString("targetVillageName", "")) : report.optString("source_village_name", report.optString("sourceVillageName", ""));
        // The village id is added only when positive and the name only when non-empty, so the
        // receiving screen gets no placeholder values.
        if (targetVillage > 0) i.putExtra("target_village_id", targetVillage);
        if (!targetVillageName.isEmpty()) i.putExtra("target_village_name", targetVillageName);
        i.putExtra("mode", "attack"); startActivity(i);
    }

    /**
     * The dialog is resized to 94% of the screen width and 84% of its height.
     */
    private void onBattleDialogShown(AlertDialog dialog) {
        RoyalDialog.applyShown(dialog);
        Window window = dialog.getWindow(); if (window != null) window.setLayout((int)(getResources().getDisplayMetrics().widthPixels*.94f), (int)(getResources().getDisplayMetrics().heightPixels*.84f));
    }

    /**
     * The button labels and enabled state are refreshed without redrawing the list. The check box
     * already shows its new state.
     */
    private void selectionChanged(String k, boolean checked) { if(checked)selected.add(k);else selected.remove(k);updateSelectionTools(); }

    // Entry points for the router classes (ReportsClickListener, IndexedClickListener, DialogShowListener, …).
    static void runToggleAll(ReportsActivity a, View v) { a.toggleAll(); }
    static void runConfirmDelete(ReportsActivity a, View v) { a.confirmDelete(); }
    static void runRender(ReportsActivity a) { a.render(); }
    static void runDeletePicked(ReportsActivity a) { a.deletePicked(); }
    static void runSelectFilter(ReportsActivity a, int index, View v) { a.selectFilter(index); }
    static void openBattleReportFromCard(ReportsActivity a, JSONObject report, View v) { a.openBattleReport(report); }
    static void openBattleReportDirect(ReportsActivity a, JSONObject report) { a.openBattleReport(report); }
    static void runOpenPlayerProfile(ReportsActivity a, String uid, View v) { PlayerProfileActivity.open(a, uid); }
    static void runOpenSimpleReport(ReportsActivity a, JSONObject report, String key) { a.openSimpleReport(report, key); }
    /**
     * The `DialogInterface` argument is ignored, and the same shared dialog styling is applied.
     */
    static void onSimpleDialogShow(AlertDialog dialog, DialogInterface di) { RoyalDialog.applyShown(dialog); }
    static void onPopupShown(ReportsActivity a, AlertDialog dialog, DialogInterface di) { a.onBattleDialogShown(dialog); }
    static void runSelectionChanged(ReportsActivity a, String key, CompoundButton button, boolean checked) { a.selectionChanged(key, checked); }
    static void onMapClick(ReportsActivity a, JSONObject report, String opponent, View v) { a.attackAgain(report, opponent); }

    /**
     * Callback for reports_all. A fresh load replaces the data and drops the selection, because the
     * old keys may no longer exist.
     */
    static class ReportsCallback implements SupabaseGameApi.Callback {
        final ReportsActivity activity;

        ReportsCallback(ReportsActivity activity) { this.activity = activity; }

        /**
         * The whole response is stored as is. `arrayFor` later reads its `battles`, `supports`,
         * `scouts` and `trades` arrays.
         */
        static void runOkUpdate(ReportsCallback callback, JSONObject response) { ReportsActivity a = callback.activity; a.data = response; a.selected.clear(); a.render(); }

        /**
         * `data` is left unchanged, so any list already drawn stays on screen under the error
         * text.
         */
        static void runFailUpdate(ReportsCallback callback) { callback.activity.status.setText("تعذر تحميل التقارير — تحقق من الاتصال"); }

        /**
         * The callback may run off the main thread, so the response is handed to a task posted on
         * the UI thread.
         */
        @Override public void ok(final JSONObject response) { activity.runOnUiThread(new ActivityActionTask(this, 2, response)); }

        @Override public void fail(String message) { activity.runOnUiThread(new MultiTaskRunnable(2, this)); }
    }

    /** Callback for mail_delete of the picked reports. */
    static class DeleteCallback implements SupabaseGameApi.Callback {
        final ReportsActivity activity;

        DeleteCallback(ReportsActivity activity) { this.activity = activity; }

        /**
         * After a delete succeeds, the selection is cleared, a fresh `reports_all` is requested
         * and the unread counter is refreshed. The redraw then disables the delete button again,
         * because the selection is empty.
         */
        static void runOkDelete(DeleteCallback callback) { ReportsActivity a = callback.activity; a.selected.clear(); GameToast.makeText(a, "تم حذف التقارير من حسابك", Toast.LENGTH_SHORT).show(); a.load(); UnreadCounter.refreshNow(a, null); }

        /**
         * The selection is kept, so the same reports can be deleted again once the button is
         * re-enabled.
         */
        static void runFailDelete(DeleteCallback callback) { ReportsActivity a = callback.activity; a.deleteSelected.setEnabled(true); a.status.setText("تعذر حذف التقارير المحددة"); }

        /**
         * Both outcomes post a task with a different code to the UI thread. Only the code tells
         * success from failure.
         */
        @Override public void ok(JSONObject response) { activity.runOnUiThread(new ReportsTask(this, 0)); }

        @Override public void fail(String message) { activity.runOnUiThread(new ReportsTask(this, 1)); }
    }

    /**
     * Callback for mark_report_read. After the server confirms, the counter is refreshed and the list
     * is redrawn on the UI thread. On failure the counter is refreshed with no redraw.
     */
    static class MarkReadCallback implements SupabaseGameApi.Callback {
        final ReportsActivity activity;

        MarkReadCallback(ReportsActivity activity) { this.activity = activity; }

        /**
         * Posts work that needs the activity to the UI thread.
         */
        static void runOkRefresh(MarkReadCallback callback) { callback.activity.runOnUiThread(new MultiTaskRunnable(18, callback.activity)); }

        /**
         * Refreshes the counter with a follow-up callback.
         */
        @Override public void ok(JSONObject response) { UnreadCounter.refreshNow(activity, new InboxCountCallback(this, 2)); }

        /**
         * Refreshes the counter without any follow-up.
         */
        @Override public void fail(String message) { UnreadCounter.refreshNow(activity, null); }
    }
}
