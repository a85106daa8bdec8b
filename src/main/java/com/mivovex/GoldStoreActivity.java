/*
 * Builds the gold store page in code, connects to Play Billing, and lists each pack with a
 * fallback USD price until the store's prices arrive. Buy clicks start the billing flow, and
 * completed purchases go to GoldPurchaseVerifier. A watched rewarded ad is claimed through
 * RewardedGoldVerifier. The instance fields (client, details, prices, status, reward, rewardGold)
 * are shared by static hooks that take the activity as an argument. Work coming back from billing
 * or the server reaches the UI through runOnUiThread tasks.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.internal.ads.er;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Gold store. The packs of GoldProducts are bought through Play Billing; the app never adds gold
 * itself: each completed purchase goes to the server's /billing/verify (GoldPurchaseVerifier),
 * and a watched rewarded ad to /admob/reward (RewardedGoldVerifier). Only their answer credits
 * gold, after which the HUD resyncs.
 */
public class GoldStoreActivity extends Activity {
    /**
     * Stays null when connect() stops early because purchases are disabled, so every use checks
     * for null. It is replaced on each reconnect and ended in onDestroy.
     */
    billing.BillingConnection client;
    /**
     * Maps a product id to its store product. postProductsToJs fills it, and both the price label
     * and the buy click read it.
     */
    final HashMap<String, o2.h> details = new HashMap<>();
    /**
     * Maps a product id to the buy button of the current render so applyProducts can rewrite its
     * price text.
     */
    final HashMap<String, TextView> prices = new HashMap<>();
    LinearLayout packs;
    TextView status;
    Button reward;
    /**
     * Shown on the ad button and sent to the server as the claimed amount. It starts at the config
     * default until postRewardToJs replaces it.
     */
    long rewardGold = RewardedGoldConfig.DEFAULT_REWARD_GOLD;

    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        // build() must run before connect(), because connect() writes to status right away and
        // status is null until build() creates it.
        build();
        RewardedGoldConfig.load(new GoldStoreCallbacks(this));
        RewardedAdPreloader.preload(this);
        connect();
    }

    @Override public void onDestroy() {
        // client is null here if purchases were disabled and no connection was ever made.
        if (client != null) client.endConnection();
        super.onDestroy();
    }

    private void build() {
        ViewGroup page = SocialRoyalUi.page(this);
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = SocialRoyalUi.root(this);
        scroll.addView(root); page.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        root.addView(SocialRoyalUi.titleBar(this, R.drawable.ic_gold_store_3d, "متجر الذهب"));
        root.addView(SocialRoyalUi.subtitle(this, "يضاف الذهب بعد تأكيد السيرفر لعملية الشراء."));
        status = SocialRoyalUi.text(this, "جارٍ الاتصال بمتجر Google Play…", 14, -11413); status.setGravity(Gravity.CENTER); root.addView(status);
        packs = new LinearLayout(this); packs.setOrientation(LinearLayout.VERTICAL); root.addView(packs);
        LinearLayout adCard = SocialRoyalUi.card(this, -7219201);
        adCard.addView(SocialRoyalUi.section(this, "🎬 ذهب مجاني"));
        // The label uses the default amount, and postRewardToJs rewrites it once the config has
        // loaded.
        reward = SocialRoyalUi.button(this, "شاهد إعلانًا واحصل على " + rewardGold + " ذهب", true); reward.setAllCaps(false);
        reward.setOnClickListener(new GoldStoreClickListener(this, 0));
        adCard.addView(reward, new LinearLayout.LayoutParams(-1, dp(54)));
        root.addView(adCard);
        root.addView(action("🔁 تحويل الذهب المشترى", 3), new LinearLayout.LayoutParams(-1, dp(52)));
        root.addView(action("💬 مساعدة في الشراء", 2), new LinearLayout.LayoutParams(-1, dp(52)));
        root.addView(action("إعادة الاتصال بالمتجر", 4), new LinearLayout.LayoutParams(-1, dp(52)));
        root.addView(action("رجوع", 1), new LinearLayout.LayoutParams(-1, dp(52)));
        setContentView(page);
        // Renders the packs immediately with fallback prices, so the page is usable before the
        // store connects or when it never does.
        renderStoreOnUi(this);
    }

    private Button action(String text, int mode) {
        Button b = SocialRoyalUi.button(this, text, false); b.setAllCaps(false);
        b.setOnClickListener(new GoldStoreClickListener(this, mode));
        return b;
    }

    /**
     * One card per pack. The price is the store's formatted price once the products load, else
     * the configured USD fallback.
     */
    static void renderStoreOnUi(GoldStoreActivity a) {
        // Clearing prices together with the views keeps applyProducts from writing to buttons that
        // are no longer shown.
        a.packs.removeAllViews(); a.prices.clear();
        for (String id : GoldProducts.ids(a)) {
            LinearLayout card = SocialRoyalUi.card(a, -11413);
            LinearLayout row = new LinearLayout(a); row.setGravity(Gravity.CENTER_VERTICAL); row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            ImageView icon = new ImageView(a); icon.setImageResource(GoldProducts.icon(a, id)); row.addView(icon, new LinearLayout.LayoutParams(a.dp(58), a.dp(58)));
            LinearLayout text = new LinearLayout(a); text.setOrientation(LinearLayout.VERTICAL);
            String badge = GoldProducts.badge(a, id);
            // A non-empty badge is added after a separator, and an empty badge adds nothing.
            text.addView(SocialRoyalUi.text(a, GoldProducts.title(a, id) + (badge.isEmpty() ? "" : "  •  " + badge), 16, -7269));
            text.addView(SocialRoyalUi.text(a, GoldProducts.amount(a, id) + " ذهب", 14, WarTheme.primaryText(a)));
            row.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
            o2.h product = a.details.get(id);
            // The store price is used only when both the product and its offer are known.
            // Otherwise a usdPrice of 4.99, for example, gives the label "$4.99".
            Button buy = SocialRoyalUi.button(a, product != null && product.offer != null ? product.offer.formattedPrice : "$" + GoldProducts.usdPrice(a, id), true);
            // details is looked up at click time rather than captured here, so a product that
            // loads after this render can still be bought from this button.
            buy.setOnClickListener(v -> onBuyClick(a, a.details.get(id), v));
            a.prices.put(id, buy);
            row.addView(buy, new LinearLayout.LayoutParams(a.dp(104), a.dp(50)));
            card.addView(row);
            a.packs.addView(card);
        }
    }

    static void applyStatus(GoldStoreActivity a, String message) { a.status.setText(message); }

    static void applyProducts(GoldStoreActivity a, billing.StoreItemData item, billing.StoreOffer offer) {
        // A missing item, a product with no rendered button, or a missing offer leaves the
        // fallback price unchanged.
        if (item == null) return;
        TextView price = a.prices.get(item.productId);
        if (price != null && offer != null) price.setText(offer.formattedPrice);
    }

    // ---- billing ----

    private void connect() {
        // If either server flag turns purchases off, no new client is created, and later buy
        // clicks are refused.
        if (!ServerConfigManager.purchasesEnabled() || !ServerUiConfig.purchases(this)) { applyStatus(this, "الشراء متوقف حاليًا على هذا السيرفر"); return; }
        // The earlier connection is ended before a retry replaces it.
        if (client != null) client.endConnection();
        GoldStoreCallbacks callbacks = new GoldStoreCallbacks(this);
        client = new billing.BillingConnection(this, callbacks);
        applyStatus(this, "جارٍ الاتصال بمتجر Google Play…");
        client.startConnection(result -> {
            // On failure no query is made, and the fallback prices stay on screen.
            if (result.responseCode != o2.f_2.OK) { runOnUiThread(new ActivityActionTask(this, 25, "متجر Google Play غير متاح الآن. الأسعار المعروضة تقريبية.")); return; }
            // Products and owned purchases are queried only after a successful connection, and
            // both report through the same callbacks object.
            client.queryProducts(GoldProducts.ids(this), callbacks);
            client.queryPurchases(callbacks);
        });
    }

    static void retryConnect(GoldStoreActivity a, View v) { a.connect(); }

    static void postProductsToJs(GoldStoreActivity a, o2.f_2 result, List list) {
        // A failed query shows the store's debug message and leaves details and prices unchanged.
        if (result.responseCode != o2.f_2.OK) { a.runOnUiThread(new ActivityActionTask(a, 25, "تعذر تحميل الباقات من المتجر. " + result.debugMessage)); return; }
        for (Object o : list) {
            if (!(o instanceof o2.h)) continue;
            o2.h product = (o2.h) o;
            // The product is stored by id before its price update is posted, so a buy click can
            // use it even before the label changes.
            a.details.put(product.item.productId, product);
            a.runOnUiThread(new ActionRunnable2(27, a, product.item, product.offer));
        }
        a.runOnUiThread(new ActivityActionTask(a, 25, "اختر الباقة المناسبة"));
    }

    static void onBuyClick(GoldStoreActivity a, o2.h product, View v) {
        // Checks run in order: game account first, then a loaded product and a live client. A
        // launch result is reported only when it is not OK.
        if (!ServerSession.hasAuth(a)) { applyStatus(a, "يجب الاتصال بحساب اللعبة أولاً"); return; }
        if (product == null || a.client == null) { applyStatus(a, "المتجر غير متصل. اضغط «إعادة الاتصال بالمتجر» ثم حاول مجددًا."); return; }
        o2.f_2 result = a.client.launchBillingFlow(a, product);
        if (result.responseCode != o2.f_2.OK) applyStatus(a, "تعذر بدء الشراء: " + result.debugMessage);
    }

    /**
     * A completed purchase is only reported to the server; the gold comes from its answer.
     */
    static void postEntitlementsToJs(GoldStoreActivity a, o2.f_2 result, o2.m_2 purchase) {
        // A non-OK result reports an incomplete purchase, while an OK result with a null purchase
        // returns without a message.
        if (result.responseCode != o2.f_2.OK || purchase == null) {
            if (result.responseCode != o2.f_2.OK) a.runOnUiThread(new ActivityActionTask(a, 25, "لم تكتمل عملية الشراء."));
            return;
        }
        if (purchase.purchaseState == o2.m_2.PENDING) { a.runOnUiThread(new ActivityActionTask(a, 25, "عملية الدفع قيد المعالجة، سيضاف الذهب بعد اكتمالها.")); return; }
        // Any state other than PENDING or PURCHASED is ignored.
        if (purchase.purchaseState != o2.m_2.PURCHASED) return;
        a.runOnUiThread(new ActivityActionTask(a, 25, "جارٍ التحقق من الشراء…"));
        // GoldStoreActivity$3 consumes the purchase only after the server confirms it, so a failed
        // verification leaves the purchase unconsumed.
        new GoldPurchaseVerifier().submit(purchase.productId, purchase.purchaseToken, new GoldStoreActivity$3(a, purchase));
    }

    // ---- rewarded ad ----

    static void postRewardToJs(GoldStoreActivity a, long amount) {
        a.rewardGold = amount;
        // The null check covers a call that arrives before build() has created the button.
        if (a.reward != null) a.reward.setText("شاهد إعلانًا واحصل على " + amount + " ذهب");
    }

    static void onRewardClick(GoldStoreActivity a, View v) {
        if (!ServerConfigManager.rewardedAdsEnabled() || !ServerUiConfig.rewardedAds(a)) { applyStatus(a, "إعلانات المكافأة متوقفة حاليًا"); return; }
        // When no ad is ready, the message depends on whether a recent load failed, and a new
        // preload starts so a later tap can succeed.
        if (!RewardedAdPreloader.isReady()) {
            applyStatus(a, RewardedAdPreloader.failedRecently() ? "لا يوجد إعلان متاح الآن، حاول بعد قليل" : "جارٍ تجهيز الإعلان…");
            RewardedAdPreloader.preload(a);
            return;
        }
        a4.c_2 ad = RewardedAdPreloader.take();
        // take() can still return null after isReady(), and that case is handled the same as
        // having no ad.
        if (ad == null) { applyStatus(a, "لا يوجد إعلان متاح الآن، حاول بعد قليل"); return; }
        ad.b(a, new GoldStoreCallbacks(a));
    }

    /**
     * The ad reports a reward; the server verifies it before any gold is added.
     */
    static void postRewardedStateToJs(GoldStoreActivity a, er item) {
        a.runOnUiThread(new ActivityActionTask(a, 25, "جارٍ اعتماد مكافأة الإعلان…"));
        // Each claim sends the ad unit id, a new random UUID and the current rewardGold.
        new RewardedGoldVerifier().submit(RewardedAdPreloader.unitId(a), UUID.randomUUID().toString(), a.rewardGold, new GoldStoreActivity$5(a));
        // The ad that was shown has been taken from the preloader, so the next one is loaded now.
        RewardedAdPreloader.preload(a);
    }

    // ---- navigation ----

    static void closeStore(GoldStoreActivity a, View v) { a.finish(); }

    static void openAssistant(GoldStoreActivity a, View v) { a.startActivity(new Intent(a, GameAssistantActivity.class)); }

    static void openTransfer(GoldStoreActivity a, View v) { a.startActivity(new Intent(a, GoldTransferActivity.class)); }

    /**
     * Converts dp to pixels, rounding to the nearest pixel and never going below 1. For example,
     * 54 dp at density 2.75 gives 148.5 + 0.5, which is 149.
     */
    int dp(float v) { return Math.max(1, (int) (v * getResources().getDisplayMetrics().density + .5f)); }
}
