/*
 * Runs the market screen: one endpoint answers the "state", "offers" and trade actions, and each
 * reply comes back through a nested callback that posts its handling to the UI thread. render
 * rebuilds only body from the last state, either as the buy-with-gold card or as the per-resource
 * offer rows. A trade runs in four steps: a click stores the action and its target, a confirm
 * dialog follows, onTradeConfirmed sends the request while busy blocks a second one, and
 * afterTrade clears busy and posts a task 300 ms later. listed and resource let a rebuild request
 * the same offer list again.
 */
package com.mivovex;

import android.app.Activity;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Market: buys the same amount of each resource with gold at the server's kingdom-catalog rate, and
 * lists the players' offers per resource (own offers can be cancelled, others' bought). Every price, stock and
 * result comes from the market endpoint; the screen only reloads after the server answers.
 */
public class MarketActivity extends Activity {
    /**
     * keys and names are parallel by index, and the loops and index() hard-code 4, so both arrays
     * must keep exactly four entries in the same order.
     */
    final String[] keys = {"food", "wood", "stone", "iron"};
    final String[] names = {"القمح", "الخشب", "الحجر", "الحديد"};
    /**
     * rate is recreated by every renderBuyTab call, so it only points at the rate line that is
     * currently on screen.
     */
    TextView status, rate;
    LinearLayout body;
    EditText goldInput;
    /**
     * Last reply of the "state" action, replaced whole on each load. While it is null, catalog()
     * is null, the rate falls back to 50 and buying counts as enabled.
     */
    JSONObject state;
    /**
     * tab is "buy" or "offers". resource is the last key whose offers were requested; showOffers
     * uses it for the empty-list message and as the fallback resource of an offer.
     */
    String tab = "buy", resource = "food";
    Boolean listed;   // the offer list on show (true: own offers), asked for again when the state reloads
    /**
     * Filled by onMarketButtonClick just before its confirm dialog. The empty defaults make
     * onTradeConfirmed return without sending anything.
     */
    String pendingAction = "", pendingTarget = "";
    /**
     * True from the moment a trade request is sent until afterTrade, the trade failure handler, or
     * a failure building the request clears it. Click handlers return early while it is set, and
     * the buy button is drawn disabled.
     */
    boolean busy;

    /**
     * build must run before load, because load and every callback write into status and body.
     */
    @Override public void onCreate(Bundle b) { super.onCreate(b); build(); load(); }

    /**
     * The page, title, tabs, status line and back button are built once; only body is emptied and
     * refilled by render and showOffers.
     */
    private void build() {
        ViewGroup page = SocialRoyalUi.page(this);
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = SocialRoyalUi.root(this);
        scroll.addView(root);
        page.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        root.addView(SocialRoyalUi.titleBar(this, R.drawable.ic_gold_store_3d, "السوق"));
        root.addView(SocialRoyalUi.subtitle(this, "اشترِ الموارد بالذهب أو تصفّح عروض اللاعبين. الأسعار يحددها السيرفر."));
        LinearLayout tabs = new LinearLayout(this); tabs.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        tabs.addView(tab("💰 شراء بالذهب", "buy"), new LinearLayout.LayoutParams(0, dp(48), 1));
        tabs.addView(tab("🤝 عروض اللاعبين", "offers"), new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(tabs);
        status = SocialRoyalUi.text(this, "جارٍ تحميل السوق…", 14, WarTheme.secondaryText(this)); status.setGravity(Gravity.CENTER); root.addView(status);
        body = new LinearLayout(this); body.setOrientation(LinearLayout.VERTICAL); root.addView(body);
        Button back = SocialRoyalUi.button(this, "رجوع", false); back.setOnClickListener(v -> finish());
        root.addView(back, new LinearLayout.LayoutParams(-1, dp(52)));
        setContentView(page);
    }

    /**
     * The tag holds "buy" or "offers", which onMarketTabClick copies into tab.
     */
    private Button tab(String label, String key) {
        Button b = SocialRoyalUi.button(this, label, false); b.setAllCaps(false); b.setTag(key);
        b.setOnClickListener(new MarketClickDispatcher(this, 1));
        return b;
    }

    void load() {
        // Without a session no request is made, and the screen keeps its empty body.
        if (!ServerSession.hasAuth(this)) { status.setText("سجّل الدخول أولًا"); return; }
        // The reply arrives on StateCallback. An exception while building or sending the request
        // leaves only the failure text.
        try { JSONObject p = new JSONObject(); p.put("action", "state"); SupabaseGameApi.call(BackendConfig.MARKET_CORE_URL, p, new StateCallback(this)); }
        catch (Exception e) { status.setText("تعذر تحميل السوق"); }
    }

    /**
     * Skips the reload once the activity is finishing, since a delayed task can still run after
     * the user has left.
     */
    static void refreshMarketOnUi(MarketActivity a) { if (!a.isFinishing()) a.load(); }

    /**
     * For the offers tab, a list that was on show (listed non-null) is requested again for the
     * same resource and owner, so a reload after a trade brings back the updated offers rather
     * than bare rows.
     */
    void render() {
        body.removeAllViews();
        if (!"offers".equals(tab)) renderBuyTab();
        else { renderOffersTab(); if (listed != null) onOfferClick(this, listed, resource, null); }
    }

    private JSONObject catalog() { return state == null ? null : state.optJSONObject("kingdomCatalog"); }

    /**
     * Prefers resourceEachPerGold, then resourcePerGold, then 50, and clamps the result to at
     * least 1. A server value of 0 shows as 1, and a missing catalog gives 50.
     */
    private long perGold() { JSONObject c = catalog(); return c == null ? 50L : Math.max(1L, c.optLong("resourceEachPerGold", c.optLong("resourcePerGold", 50L))); }

    /**
     * Only an explicit false turns buying off: first resourcePurchasesEnabled is read, then
     * enabled, and a missing catalog counts as enabled.
     */
    private boolean buyEnabled() { JSONObject c = catalog(); return c == null || c.optBoolean("resourcePurchasesEnabled", c.optBoolean("enabled", true)); }

    private void renderBuyTab() {
        JSONObject wallet = state == null ? null : state.optJSONObject("wallet");
        LinearLayout card = SocialRoyalUi.card(this, -11413);
        rate = SocialRoyalUi.text(this, "كل 1 ذهب = " + perGold() + " من كل مورد" + (buyEnabled() ? "" : "\nشراء الموارد متوقف حاليًا"), 15, -7269);
        rate.setGravity(Gravity.CENTER); card.addView(rate);
        LinearLayout items = new LinearLayout(this); items.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        for (int i = 0; i < 4; i++) {
            // A missing wallet or a missing key shows 0 rather than leaving the button blank.
            Button b = SocialRoyalUi.button(this, names[i] + "\n" + (wallet == null ? 0 : wallet.optLong(keys[i], 0)), false);
            // The tag holds the resource key that onMarketItemClick reads to open that resource's
            // offers.
            b.setAllCaps(false); b.setTextSize(12); b.setTag(keys[i]);
            b.setOnClickListener(new MarketClickDispatcher(this, 2));
            items.addView(b, new LinearLayout.LayoutParams(0, dp(62), 1));
        }
        card.addView(items);
        // A new input replaces the old one on every render, so a typed amount is lost when the
        // state reloads. The number keyboard does not replace the parse and range check in
        // onMarketButtonClick.
        goldInput = new EditText(this); goldInput.setHint("كم ذهب تريد أن تدفع؟"); goldInput.setSingleLine(true); goldInput.setInputType(InputType.TYPE_CLASS_NUMBER); RoyalUi.input(goldInput);
        card.addView(goldInput, new LinearLayout.LayoutParams(-1, dp(54)));
        // The enabled state is fixed when the button is drawn, so it only changes after another
        // render.
        Button buy = SocialRoyalUi.button(this, "شراء", true); buy.setEnabled(buyEnabled() && !busy);
        buy.setOnClickListener(new MarketClickDispatcher(this, 0));
        card.addView(buy, new LinearLayout.LayoutParams(-1, dp(54)));
        body.addView(card);
    }

    /**
     * Draws one row per resource. Each FlaggedClickListener carries the resource key together with
     * whether the row's button asks for the player's own offers (true) or for other players'
     * offers (false).
     */
    private void renderOffersTab() {
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(this); row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(SocialRoyalUi.text(this, names[i], 15, WarTheme.primaryText(this)), new LinearLayout.LayoutParams(0, -2, 1));
            Button others = SocialRoyalUi.button(this, "عروض اللاعبين", false); others.setAllCaps(false); others.setOnClickListener(new FlaggedClickListener(this, false, keys[i]));
            row.addView(others, new LinearLayout.LayoutParams(0, dp(46), 1.2f));
            Button mine = SocialRoyalUi.button(this, "عروضي", false); mine.setAllCaps(false); mine.setOnClickListener(new FlaggedClickListener(this, true, keys[i]));
            row.addView(mine, new LinearLayout.LayoutParams(0, dp(46), 1));
            body.addView(row);
        }
    }

    /**
     * Resetting listed makes a tab switch show the bare offer rows without fetching a list.
     */
    static void onMarketTabClick(MarketActivity a, View v) { a.tab = String.valueOf(v.getTag()); a.listed = null; a.render(); }

    /** A resource of the wallet opens the other players' offers of it. */
    static void onMarketItemClick(MarketActivity a, View v) { onOfferClick(a, false, String.valueOf(v.getTag()), v); }

    static void onMarketButtonClick(MarketActivity a, View v) {
        if (a.busy) return;
        long gold;
        // Empty text, non-digits, and values too large for a long all fail the parse and get the
        // same message.
        try { gold = Long.parseLong(a.goldInput.getText().toString().trim()); } catch (Exception e) { a.status.setText("اكتب كمية ذهب صحيحة"); return; }
        if (gold <= 0) { a.status.setText("اكتب كمية ذهب صحيحة"); return; }
        a.pendingAction = "buy_resources"; a.pendingTarget = String.valueOf(gold);
        // The amount shown is computed on the client: for example, 3 gold at 50 per gold shows 150
        // of each resource. The server decides the real result.
        RoyalDialog.confirm(a, "تأكيد الشراء", "سوف تدفع " + gold + " ذهب وتحصل على " + (gold * a.perGold()) + " من كل مورد: " + String.join("، ", a.names) + ".\nمتابعة؟", "إلغاء", "شراء", new ResultRouter(17, a));
    }

    /**
     * Forwards the pair stored before the confirm dialog, so the trade sent is the one that was
     * confirmed.
     */
    static void runConfirmedAction(MarketActivity a) { onTradeConfirmed(a, a.pendingAction, a.pendingTarget); }

    static void onOfferClick(MarketActivity a, boolean mine, String resource, View v) {
        // Stored before the request so showOffers and a later render know which resource the list
        // belongs to.
        a.resource = resource;
        a.status.setText("جارٍ تحميل العروض…");
        try {
            JSONObject p = new JSONObject(); p.put("action", "offers"); p.put("resource", resource); p.put("mine", mine);
            // The mine flag travels with OffersCallback, so the reply is drawn as cancel or buy
            // buttons to match the request.
            SupabaseGameApi.call(BackendConfig.MARKET_CORE_URL, p, new OffersCallback(a, mine));
        } catch (Exception e) { a.status.setText("تعذر تحميل العروض"); }
    }

    void showOffers(JSONArray offers, boolean mine) {
        // Setting tab and listed here makes a later render request this same list again. The rows
        // are redrawn first, so the offer buttons appear below them.
        tab = "offers"; listed = mine; body.removeAllViews(); renderOffersTab();
        // An unknown resource key maps to index 0 through index(), so the message then names the
        // first resource.
        status.setText(offers == null || offers.length() == 0 ? "لا توجد عروض على " + names[index(resource)] + " الآن" : "");
        if (offers == null) return;
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.optJSONObject(i); if (o == null) continue;
            // Each offer's own resource is used when present; missing amount or price shows 0, and
            // a missing seller name shows the default player word.
            String label = names[index(o.optString("resource", resource))] + " " + o.optLong("amount", 0) + " • " + o.optLong("priceGold", 0) + " ذهب"
                    + (mine ? "" : " • " + o.optString("sellerName", "لاعب")) + (mine ? "\nاضغط للإلغاء" : "\nاضغط للشراء");
            Button b = SocialRoyalUi.button(this, label, false); b.setAllCaps(false); b.setTextSize(13);
            // The tag pairs the action with the offer id: own offers are cancelled and other
            // players' offers are accepted. onMarketActionClick reads both parts.
            b.setTag(new String[]{mine ? "cancel_offer" : "accept_offer", o.optString("id", "")});
            b.setOnClickListener(new MarketClickDispatcher(this, 3));
            body.addView(b, new LinearLayout.LayoutParams(-1, dp(58)));
        }
    }

    static void onMarketActionClick(MarketActivity a, View v) {
        // Ignores views without a string-array tag and clicks made while a trade is in flight.
        if (!(v.getTag() instanceof String[]) || a.busy) return;
        String[] t = (String[]) v.getTag();
        boolean cancel = "cancel_offer".equals(t[0]);
        RoyalDialog.confirm(a, cancel ? "إلغاء العرض" : "شراء العرض", cancel ? "سيتم إلغاء عرضك وإرجاع موارده.\nمتابعة؟" : "سيتم خصم الذهب وإضافة الموارد لقريتك.\nمتابعة؟",
                "رجوع", cancel ? "إلغاء العرض" : "شراء", new MultiActionListener(a, t[0], t[1], 1));
    }

    /**
     * Sends a confirmed trade; the gold alone for buy_resources, the offer id for the others.
     */
    static void onTradeConfirmed(MarketActivity a, String action, String target) {
        // The busy check stops a second send if the dialog is confirmed twice. An empty action
        // means nothing was prepared.
        if (a.busy || action == null || action.isEmpty()) return;
        a.busy = true; a.status.setText("جارٍ تنفيذ العملية…");
        try {
            JSONObject p = new JSONObject(); p.put("action", action);
            // For buy_resources the target is the string of a gold amount already checked above
            // zero. A failed parse still lands in the catch, which clears busy.
            if ("buy_resources".equals(action)) p.put("gold", Long.parseLong(target));
            else p.put("offerId", target);
            SupabaseGameApi.call(BackendConfig.MARKET_CORE_URL, p, new TradeCallback(a, action));
        } catch (Exception e) { a.busy = false; a.status.setText("تعذر تجهيز العملية"); }
    }

    void afterTrade(JSONObject r) {
        // busy is cleared before the message is shown, so the next render enables buying again.
        busy = false;
        status.setText(r.optString("message", "تمت العملية بنجاح"));
        SmartSync.emit("resources");
        // The posted task runs on the main thread 300 ms after the success message is shown.
        new Handler(Looper.getMainLooper()).postDelayed(new MultiTaskRunnable(16, this), 300);
    }

    /**
     * Returns 0 for an unknown or null key, so callers always get a valid index into names.
     */
    int index(String key) { for (int i = 0; i < 4; i++) if (keys[i].equals(key)) return i; return 0; }

    /**
     * Rounds to the nearest pixel with a floor of 1: for example, 46 dp at density 1.5 gives 69
     * px, and 0 dp gives 1 px.
     */
    int dp(float v) { return Math.max(1, (int) (v * getResources().getDisplayMetrics().density + .5f)); }

    /**
     * Load callback for the market state.
     */
    static class StateCallback implements SupabaseGameApi.Callback {
        final MarketActivity activity;

        public StateCallback(MarketActivity activity) {
            this.activity = activity;
        }

        @Override
        public void ok(JSONObject data) {
            // Handling is posted to the UI thread because state, status and body are only touched
            // there.
            this.activity.runOnUiThread(new ActionRunnable(this, 19, data));
        }

        @Override
        public void fail(String message) {
            // On failure the previous state and body stay on screen; only the status text changes.
            this.activity.runOnUiThread(new IndexedRunnable(21, this));
        }

        public static void handleResult(StateCallback callback, JSONObject data) {
            MarketActivity a = callback.activity;
            // A reply replaces the whole state, then render rebuilds body from it.
            a.state = data;
            a.status.setText("");
            a.render();
        }

        public static void runPosted(StateCallback callback) {
            callback.activity.status.setText("تعذر تحميل السوق — حاول مرة أخرى");
        }
    }

    /**
     * Result of a confirmed trade; the action travels with it.
     */
    static class TradeCallback implements SupabaseGameApi.Callback {
        final MarketActivity activity;
        final String action;

        public TradeCallback(MarketActivity activity, String action) {
            this.activity = activity;
            this.action = action;
        }

        @Override
        public void ok(JSONObject data) {
            // The action is passed along with the reply, but the result handler only passes data
            // to afterTrade.
            this.activity.runOnUiThread(new ActionRunnable2(18, this, this.action, data));
        }

        @Override
        public void fail(String message) {
            this.activity.runOnUiThread(new ActionRunnable(this, 20, message));
        }

        public static void handleResult(TradeCallback callback, JSONObject data, String action) {
            callback.activity.afterTrade(data);
        }

        public static void handleMessage(TradeCallback callback, String message) {
            MarketActivity a = callback.activity;
            // busy is cleared so the user can try again. The readable message goes to both the
            // status line and a dialog.
            a.busy = false;
            a.status.setText(RoyalDialog.friendlyProblem(message));
            RoyalDialog.problem(a, RoyalDialog.friendlyProblem(message));
        }
    }

    /**
     * Offers list callback; the rows are kept until the posted runnable shows them.
     */
    static class OffersCallback implements SupabaseGameApi.Callback {
        final MarketActivity activity;
        final boolean mine;
        /**
         * Written on the callback thread in ok and read by runPosted on the UI thread.
         */
        JSONObject data;

        public OffersCallback(MarketActivity activity, boolean mine) {
            this.activity = activity;
            this.mine = mine;
        }

        @Override
        public void ok(JSONObject data) {
            this.data = data;
            this.activity.runOnUiThread(new IndexedRunnable(22, this));
        }

        @Override
        public void fail(String message) {
            this.activity.runOnUiThread(new ActionRunnable(this, 21, message));
        }

        public static void runPosted(OffersCallback callback) {
            // A missing reply or a missing "offers" array is passed as null, which shows the
            // empty-list message.
            callback.activity.showOffers(callback.data == null ? null : callback.data.optJSONArray("offers"), callback.mine);
        }

        public static void handleMessage(OffersCallback callback, String message) {
            // The failure text is appended to a fixed prefix in the status line; no dialog is
            // opened.
            callback.activity.status.setText("تعذر تحميل العروض. " + RoyalDialog.friendlyProblem(message));
        }
    }
}
