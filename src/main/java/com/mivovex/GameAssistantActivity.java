/*
 * Each question goes through ask, which sets busy, adds the user bubble and picks a route. askLive
 * tests keywords in a fixed order and starts one server read; if none matches,
 * GameSupportApi.prepare sends the question to the support endpoint. The callbacks shown move to
 * the UI thread, build one reply string from the fresh JSON, record it with setLastAnswer and show
 * it with addBotText. Both of those clear busy so the next question can go out. The status line
 * shows progress and is emptied when a reply lands, and a reply carrying a route object also gets
 * a button handled by RemoteUiController.
 */
package com.mivovex;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Support chat. A question is first matched against the live topics the assistant can read from
 * the server (village, army, gold wallet, market, world kingdoms, rank, tribe, season, marches,
 * scout reports); the reply is built from the fresh server answer and never from cached numbers.
 * Anything else goes to the support endpoint. Replies are logged through GameSupportApi and,
 * for a non-Arabic locale, translated by the server before they are shown.
 */
public class GameAssistantActivity extends Activity {
    /**
     * One progress line under the title. ask writes the server-reading text, and the reply
     * handlers set it back to empty.
     */
    private TextView status;
    /**
     * chat stacks the bubbles and route buttons inside scroll. chips holds the quick-question
     * buttons, whose visibility changes as the input gains or loses focus.
     */
    private LinearLayout chat, chips;
    private ScrollView scroll;
    private EditText input;
    /**
     * Holds the copy text used when a tapped view is not a TextView. A null answer is stored as
     * "".
     */
    private String lastAnswer = "";
    /**
     * Set by ask just before a request starts and cleared by setLastAnswer, addBotText and
     * addBotFromObject. While it is set, new questions are refused.
     */
    private boolean busy;

    /**
     * Each row is a chip label followed by the question it sends. Each question contains a word
     * askLive matches; "كم جيشي الآن؟" contains "جيش" and reaches the army snapshot.
     */
    private static final String[][] QUICK = {
            {"📦 مواردي", "كم مواردي الآن؟"},
            {"⚔️ جيشي", "كم جيشي الآن؟"},
            {"💰 محفظة الذهب", "ما حالة تحويل الذهب؟"},
            {"🏪 أسعار السوق", "ما أسعار السوق؟"},
            {"🌍 ممالك العالم", "ما حالة ممالك العالم؟"},
            {"🏆 ترتيبي", "ما ترتيبي؟"},
            {"🛡️ قبيلتي", "ما قبيلتي؟"},
            {"📅 الموسم", "متى ينتهي الموسم؟"},
            {"🚩 تحركاتي", "ما حالة تحركات جيشي؟"},
            {"🔭 التجسس", "آخر تقارير التجسس"},
            {"💡 نصيحة", "ماذا أفعل الآن؟"},
            {"📋 ملخص", "ملخص حسابي"}
    };

    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        build();
        addBot("أهلًا بك! أنا مساعد ملوك العالم. اسألني عن قريتك أو جيشك أو الذهب أو السوق، وسأقرأ الإجابة من السيرفر مباشرة.");
        // Runs only when a saved login exists. The local greeting is already in the chat at that
        // point, so it stays the first bubble.
        if (ServerSession.hasAuth(this)) new GameAssistantRunnable(this, 2).run();
    }

    private void build() {
        ViewGroup page = SocialRoyalUi.page(this);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); root.setPadding(dp(12), dp(14), dp(12), dp(10));
        LinearLayout top = new LinearLayout(this); top.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = SocialRoyalUi.text(this, "💬 مراسلة الدعم", 22, WarTheme.accent(this)); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        top.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        Button quick = SocialRoyalUi.button(this, "❓", false); quick.setOnClickListener(new GameAssistantClickListener(this, 1)); top.addView(quick, new LinearLayout.LayoutParams(dp(52), dp(46)));
        Button close = SocialRoyalUi.button(this, "✕", false); close.setOnClickListener(v -> finish()); top.addView(close, new LinearLayout.LayoutParams(dp(52), dp(46)));
        root.addView(top);
        status = SocialRoyalUi.text(this, "", 12, WarTheme.secondaryText(this)); status.setGravity(Gravity.CENTER); root.addView(status);
        // Zero height with weight 1 makes the chat fill the space between the header and the chip
        // row and input bar.
        scroll = new ScrollView(this); chat = new LinearLayout(this); chat.setOrientation(LinearLayout.VERTICAL); chat.setPadding(0, dp(6), 0, dp(6)); scroll.addView(chat);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        HorizontalScrollView chipScroll = new HorizontalScrollView(this); chips = new LinearLayout(this); chips.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        for (String[] c : QUICK) {
            String question = c[1];
            Button chip = SocialRoyalUi.button(this, c[0], false); chip.setAllCaps(false); chip.setTextSize(12);
            // question is copied for each row, so each chip's lambda sends its own row's question.
            chip.setOnClickListener(v -> onChipClicked(this, question, v));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, dp(42)); lp.setMargins(dp(3), 0, dp(3), 0); chips.addView(chip, lp);
        }
        chipScroll.addView(chips); root.addView(chipScroll, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout bar = new LinearLayout(this); bar.setGravity(Gravity.CENTER_VERTICAL); bar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        input = new EditText(this); input.setHint("اكتب سؤالك…"); input.setSingleLine(true); input.setInputType(InputType.TYPE_CLASS_TEXT); input.setImeOptions(EditorInfo.IME_ACTION_SEND); RoyalUi.input(input);
        input.setOnFocusChangeListener(new FocusChangeRouter(this, 1));
        // Only the IME send action is consumed and handled like the send button. Other editor
        // actions return false and keep their default handling.
        input.setOnEditorActionListener((v, actionId, e) -> { if (actionId == EditorInfo.IME_ACTION_SEND) { onSendClicked(this, v); return true; } return false; });
        input.setOnClickListener(new GameAssistantClickListener(this, 3));
        bar.addView(input, new LinearLayout.LayoutParams(0, dp(52), 1));
        Button send = SocialRoyalUi.button(this, "إرسال", true); send.setOnClickListener(new GameAssistantClickListener(this, 2));
        LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(dp(92), dp(52)); sl.setMargins(dp(6), 0, 0, 0); bar.addView(send, sl);
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        page.addView(root, new FrameLayout.LayoutParams(-1, -1)); setContentView(page);
    }

    // ---- accessors used by the callbacks ----

    static TextView getStatus(GameAssistantActivity a) { return a.status; }

    /**
     * Besides storing the copy text, this ends the busy state, so every reply path that records an
     * answer frees the next question.
     */
    static void setLastAnswer(GameAssistantActivity a, String answer) { a.lastAnswer = answer == null ? "" : answer; a.busy = false; }

    /**
     * Shows a reply built on the device. Arabic replies are shown and logged as they are; for any
     * other locale the server translates and logs them first, and the Arabic text is the fallback.
     */
    static void addBotText(GameAssistantActivity a, String text) {
        // busy is cleared here too, so failure lines that skip setLastAnswer still let the next
        // question go out.
        a.busy = false;
        // For a non-Arabic locale, the bubble is added only when translateAndLog answers through
        // GameAssistantCallback with fallback true, so it appears later than an Arabic reply.
        if (a.arabic()) { a.addBot(text); GameSupportApi.logAssistant(text); }
        else GameSupportApi.translateAndLog(text, new GameAssistantCallback(a, text, true));
    }

    static void addBotOnUiThread(GameAssistantActivity a, String text, JSONObject r, boolean fallback, boolean ok) {
        // The ok flag is inverted and passed on as fromError.
        a.runOnUiThread(new GameAssistantTask(a, text, r, fallback, !ok));
    }

    /**
     * For a translated local reply (fallback) the server's "text" replaces the Arabic one; a
     * failed call shows the original. A "route" object adds a button that opens that page.
     */
    static void addBotFromObject(GameAssistantActivity a, String reply, JSONObject data, boolean fallback, boolean fromError) {
        String text = reply == null ? "" : reply;
        JSONObject route = null;
        if (!fromError && data != null) {
            // "text" is preferred over "answer". A blank server string keeps the reply passed in.
            String server = data.optString("text", data.optString("answer", "")).trim();
            if (!server.isEmpty()) text = server;
            // A route is read only from a successful reply, never from error data.
            route = data.optJSONObject("route");
        }
        // A translated local reply whose call failed (fallback true) keeps the original Arabic
        // text. A failed support answer (fallback false) is replaced with the support-unreachable
        // line plus friendlyProblem of the "error" field.
        if (!fallback && fromError) text = "تعذر الوصول إلى الدعم الآن. " + RoyalDialog.friendlyProblem(data == null ? "" : data.optString("error", ""));
        a.busy = false;
        a.status.setText("");
        a.addBot(text);
        // The route button goes directly under this bubble, and only when the reply carried one.
        if (route != null) a.addRoute(route);
    }

    // ---- questions ----

    static void onSendClicked(GameAssistantActivity a, View v) {
        String q = a.input.getText().toString().trim();
        // Blank input is ignored. The box is cleared before ask runs, including when ask then
        // refuses a busy question.
        if (q.isEmpty()) return;
        a.input.setText("");
        a.ask(q);
    }

    static void onChipClicked(GameAssistantActivity a, String question, View v) { a.ask(question); }

    private void ask(String q) {
        // A question sent while busy is not added to the chat; only the status line explains why.
        if (busy) { status.setText("انتظر الرد على سؤالك السابق…"); return; }
        addUser(q);
        // Without a login, the question bubble stays and a sign-in line answers it locally. busy
        // is not set here, so nothing needs clearing.
        if (!ServerSession.hasAuth(this)) { addBot("سجّل الدخول إلى حساب اللعبة أولًا حتى أستطيع قراءة بياناتك."); return; }
        // busy is set before any request starts, and only a reply handler clears it.
        busy = true;
        status.setText("جارٍ قراءة البيانات من السيرفر…");
        // When no keyword matches, or askLive throws while setting up its request, the question
        // goes to GameSupportApi.prepare with the question attached to its callback.
        if (!askLive(q)) GameSupportApi.prepare(q, new MultiTypeCallback(this, 5, q));
    }

    /**
     * Starts the live read that matches the question, or returns false when none does.
     */
    private boolean askLive(String question) {
        // Lower-casing with Locale.ROOT only changes the Latin keywords. Arabic has no case, so
        // Arabic words match as written.
        String q = question.toLowerCase(Locale.ROOT);
        try {
            // The first matching branch wins. "ما حالة تحويل الذهب؟" contains both "تحويل" and
            // "ذهب", so it gets the wallet reply here and never the gold reply below.
            if (has(q, "تحويل", "محفظ", "transfer", "wallet")) { post(BackendConfig.GOLD_TRANSFER_URL, "state", new TransferWalletCallback(this)); return true; }
            if (has(q, "ذهب", "gold")) { post(BackendConfig.GOLD_TRANSFER_URL, "state", new GoldCallback(this)); return true; }
            // Prices are tested before the market, so "ما أسعار السوق؟" gets PriceCallback's
            // catalog reply even though it also contains "سوق".
            if (has(q, "سعر", "أسعار", "اسعار", "price")) { post(BackendConfig.MARKET_CORE_URL, "state", new PriceCallback(this)); return true; }
            if (has(q, "سوق", "market", "شراء")) { post(BackendConfig.MARKET_CORE_URL, "state", new MarketCallback(this, question)); return true; }
            if (has(q, "ممالك", "مملكة العالم", "world")) { post(BackendConfig.WORLD_KINGDOM_URL, "status", new WorldKingdomsCallback(this)); return true; }
            if (has(q, "ترتيب", "rank")) { post(BackendConfig.SOCIAL_CORE_URL, "ranking", new RankCallback(this)); return true; }
            // The tribe is read from the player's own profile, keyed by the uid stored in
            // ServerSession.
            if (has(q, "قبيل", "tribe")) { JSONObject b = new JSONObject(); b.put("uid", ServerSession.uid(this)); SupabaseGameApi.call(BackendConfig.PLAYER_PROFILE_URL, b, new TribeCallback(this)); return true; }
            if (has(q, "موسم", "season")) { SeasonManager.status(new GameAssistantCallback2(this, 1)); return true; }
            // "هجوم" and "تعزيز" are tested here, so a question about an attack gets the rally
            // status before the reports and army checks further down.
            if (has(q, "تحرك", "مسير", "هجوم", "تعزيز", "march", "rally")) { RallyPointManager.call("status", new JSONObject(), new GameAssistantCallback2(this, 2)); return true; }
            if (has(q, "تجسس", "استطلاع", "تقرير", "scout", "report")) { PvpWorldManager.call("reports", new JSONObject(), new GameAssistantCallback2(this, 3)); return true; }
            if (has(q, "قرية جديدة", "توسع", "expansion")) { GameExpansionManager.call("requirements", new JSONObject(), new GameAssistantCallback2(this, 0)); return true; }
            // The army read posts "snapshot" to a URL built from API_BASE and keeps the question
            // for the reply.
            if (has(q, "جيش", "قوات", "جنود", "army", "troop")) { post(BackendConfig.API_BASE + "/game/army", "snapshot", new ArmyCallback(this, question)); return true; }
            if (has(q, "نصيحة", "أفعل", "افعل", "advice")) { SupabaseGameApi.core("snapshot", new JSONObject(), new AdviceCallback(this)); return true; }
            if (has(q, "ملخص", "summary")) { SupabaseGameApi.core("snapshot", new JSONObject(), new SummaryCallback(this)); return true; }
            // These snapshot readers share one core "snapshot" request and differ only in the
            // callback that formats it. Buildings win over resources, and resources over the
            // village reply, when several words appear.
            if (has(q, "مبنى", "مباني", "ترقية", "building")) { SupabaseGameApi.core("snapshot", new JSONObject(), new LoadCallback(this)); return true; }
            if (has(q, "مورد", "موارد", "قمح", "خشب", "حجر", "حديد", "مخزن", "resource")) { SupabaseGameApi.core("snapshot", new JSONObject(), new ResourcesCallback(this, question)); return true; }
            // "مستوى" is tested last, so "مستوى المخزن" matches "مخزن" above and gets the resource
            // reply.
            if (has(q, "قريت", "village", "مستوى")) { SupabaseGameApi.core("snapshot", new JSONObject(), new VillageCallback(this, question)); return true; }
        } catch (Exception ignored) {
            // A failure while building or sending the request counts as no match, so ask falls
            // back to the support endpoint.
            return false;
        }
        return false;
    }

    private static void post(String url, String action, SupabaseGameApi.Callback cb) throws Exception {
        // Every simple read sends {"action": action} as its whole body.
        JSONObject b = new JSONObject(); b.put("action", action); SupabaseGameApi.call(url, b, cb);
    }

    /**
     * Plain substring test with any one word enough, so a stem such as "قبيل" also matches
     * "قبيلتي".
     */
    private static boolean has(String q, String... words) { for (String w : words) if (q.contains(w)) return true; return false; }

    static void askOnUiThread(GameAssistantActivity a, String question, JSONObject data, boolean ok) {
        // Moves the support reply to the UI thread together with the original question.
        a.runOnUiThread(new GameAssistantJsonRunnable(a, ok, data, question, 1));
    }

    /**
     * The support endpoint either answers itself ("answer"/"text", optional "route") or names a
     * live topic in "intent", which is then read like a local match.
     */
    static void forwardAskResult(GameAssistantActivity a, String question, JSONObject data, boolean ok) {
        a.status.setText("");
        if (ok && data != null) {
            // A non-blank intent is fed back into askLive as if it were the question. busy stays
            // set because the live read it starts will clear it.
            String intent = data.optString("intent", "").trim();
            if (!intent.isEmpty() && a.askLive(intent)) return;
            String answer = data.optString("answer", data.optString("text", "")).trim();
            // A direct answer goes through addBotFromObject with fallback false, so a route in the
            // same reply also gets its button.
            if (!answer.isEmpty()) { setLastAnswer(a, answer); addBotFromObject(a, answer, data, false, false); return; }
        }
        String message = "لم أجد إجابة مباشرة لسؤالك. جرّب أحد الأسئلة السريعة بالأسفل أو أعد صياغة السؤال.";
        // Only a failed call that carries a non-empty "error" swaps the generic no-answer text for
        // the support-unreachable line.
        if (!ok && data != null && !data.optString("error", "").isEmpty()) message = "تعذر الوصول إلى الدعم الآن. " + RoyalDialog.friendlyProblem(data.optString("error"));
        setLastAnswer(a, message);
        addBotText(a, message);
    }

    // ---- live answers ----

    static String getLiveSnapshotAnswer(GameAssistantActivity a, String question, JSONObject json) {
        JSONObject state = json.optJSONObject("state");
        if (state == null) return "السيرفر لم يرجّع حالة القرية الآن؛ افتح القرية مرة واحدة ثم اسألني تاني.";
        // "resourceStorageCapacity" is preferred over "storageCapacity". Negatives become 0, and 0
        // drops the capacity line.
        long capacity = Math.max(0L, json.optLong("resourceStorageCapacity", json.optLong("storageCapacity", 0L)));
        String q = question == null ? "" : question;
        String[] keys = {"food", "wood", "stone", "iron"}; String[] names = {"القمح", "الخشب", "الحجر", "الحديد"}; String[] words = {"قمح", "خشب", "حجر", "حديد"};
        StringBuilder b = new StringBuilder();
        // Only resources named in the question are listed, so "كم القمح والحديد؟" lists food and
        // iron. If none is named, the next line lists all four in fixed order.
        for (int i = 0; i < 4; i++) if (q.contains(words[i])) b.append(names[i]).append(": ").append(Math.max(0L, state.optLong(keys[i], 0L))).append("\n");
        if (b.length() == 0) for (int i = 0; i < 4; i++) b.append(names[i]).append(": ").append(Math.max(0L, state.optLong(keys[i], 0L))).append("\n");
        String village = state.optString("villageName", "").trim();
        // trim removes the trailing newline when no capacity line follows.
        return ((village.isEmpty() ? "موارد قريتك الآن:\n" : "موارد " + village + " الآن:\n") + b + (capacity > 0 ? "سعة المخزن لكل مورد: " + capacity : "")).trim();
    }

    static String getSnapshotAnswer(GameAssistantActivity a, String question, JSONObject json) {
        JSONObject state = json.optJSONObject("state");
        if (state == null) return "السيرفر لم يرجّع حالة القرية الآن.";
        // ActiveVillage.name is used only when "villageName" is absent from the state.
        String village = state.optString("villageName", ActiveVillage.name(a));
        int storageLevel = Math.max(0, json.optInt("storageLevel", 0));
        long capacity = Math.max(0L, json.optLong("resourceStorageCapacity", json.optLong("storageCapacity", 0L)));
        // The storage level and capacity clauses appear only when positive. Resource counts are
        // printed exactly as the server sent them.
        return "قريتك النشطة: " + village
                + (storageLevel > 0 ? "، مستوى المخزن " + storageLevel : "")
                + (capacity > 0 ? "، والسعة " + capacity + " لكل مورد" : "")
                + ". الموارد: قمح " + state.optLong("food", 0L) + "، خشب " + state.optLong("wood", 0L) + "، حجر " + state.optLong("stone", 0L) + "، حديد " + state.optLong("iron", 0L) + ".";
    }

    static String getLiveArmyAnswer(GameAssistantActivity a, String question, JSONObject json) {
        String[] keys = {"infantry", "archers", "cavalry", "artilleryCannons"}; String[] names = {"مشاة", "رماة", "فرسان", "مدافع"};
        JSONObject summary = json.optJSONObject("summary");
        JSONObject state = json.optJSONObject("state");
        JSONObject home = summary == null ? null : summary.optJSONObject("home");
        // If summary.home is missing, state.armies is used as the home list. The away map only
        // adds one total.
        if (home == null && state != null) home = state.optJSONObject("armies");
        JSONObject away = summary == null ? null : summary.optJSONObject("away");
        if (home == null) return "السيرفر لم يرجّع أعداد جيشك الآن؛ افتح صفحة الجيش ثم اسألني تاني.";
        StringBuilder b = new StringBuilder("جيشك في القرية الآن: ");
        long total = 0;
        // Home counts 10, 0, 5 and 2 give "مشاة 10، رماة 0، فرسان 5، مدافع 2." followed by the
        // total 17.
        for (int i = 0; i < keys.length; i++) { long n = Math.max(0L, home.optLong(keys[i], 0L)); total += n; b.append(names[i]).append(" ").append(n).append(i < keys.length - 1 ? "، " : "."); }
        long out = 0; if (away != null) for (String k : keys) out += Math.max(0L, away.optLong(k, 0L));
        b.append(" الإجمالي ").append(total).append(".");
        // Troops away are summed into one number and mentioned only when above 0.
        if (out > 0) b.append(" وخارج القرية ").append(out).append(" جندي.");
        return b.toString();
    }

    static String getLiveMarketAnswer(GameAssistantActivity a, String question, JSONObject json) {
        JSONObject wallet = json.optJSONObject("wallet");
        JSONObject catalog = json.optJSONObject("kingdomCatalog");
        StringBuilder b = new StringBuilder();
        if (catalog != null) {
            // The rate reads "resourceEachPerGold", then "resourcePerGold", then 50, and is never
            // below 1.
            long per = Math.max(1L, catalog.optLong("resourceEachPerGold", catalog.optLong("resourcePerGold", 50L)));
            b.append("في السوق كل 1 ذهب يعطيك ").append(per).append(" من كل مورد. ");
            // The purchases-off note appears only when the flag, or "enabled" in its place, is
            // false.
            if (!catalog.optBoolean("resourcePurchasesEnabled", catalog.optBoolean("enabled", true))) b.append("شراء الموارد متوقف الآن. ");
        }
        if (wallet != null) b.append("مواردك المتاحة للتداول: قمح ").append(wallet.optLong("food", 0L)).append("، خشب ").append(wallet.optLong("wood", 0L)).append("، حجر ").append(wallet.optLong("stone", 0L)).append("، حديد ").append(wallet.optLong("iron", 0L)).append(".");
        // An empty builder means neither catalog nor wallet came back.
        if (b.length() == 0) return "السيرفر لم يرجّع حالة السوق الآن. افتح السوق من القرية وجرّب مرة أخرى.";
        return b.toString().trim();
    }

    static String getLiveWorldAnswer(GameAssistantActivity a, JSONObject json) {
        JSONArray list = json.optJSONArray("kingdoms");
        // Without a non-empty kingdoms list, the reply describes the single kingdom held in the
        // root fields.
        if (list == null || list.length() == 0) {
            String name = json.optString("kingdomName", "").trim();
            if (name.isEmpty()) return "السيرفر لم يرجّع ممالك العالم الآن.";
            String owner = json.optString("ownerName", "").trim();
            return "مملكة العالم «" + name + "» مستوى " + Math.max(0, json.optInt("level", 0)) + (owner.isEmpty() ? "، وبدون مالك حاليًا." : "، ومالكها " + owner + ".");
        }
        StringBuilder b = new StringBuilder("ممالك العالم الآن:");
        for (int i = 0; i < list.length(); i++) {
            JSONObject k = list.optJSONObject(i); if (k == null) continue;
            String owner = k.optString("ownerName", "").trim();
            // Each line uses "kingdomName", then "name", then a default word. A negative level
            // shows 0, and a blank owner shows the no-owner text.
            b.append("\n• ").append(k.optString("kingdomName", k.optString("name", "مملكة"))).append(" — مستوى ").append(Math.max(0, k.optInt("level", 0))).append(" — ").append(owner.isEmpty() ? "بدون مالك" : owner);
        }
        return b.toString();
    }

    // Season (SeasonManager, done(r, ok)).
    static void onSeasonLoaded(GameAssistantActivity a, JSONObject json, boolean ok) {
        // SeasonManager hands over only the JSON and the ok flag. Both are moved to the UI thread
        // here.
        a.runOnUiThread(new GameAssistantTask2(a, ok, json, 0));
    }

    static void showSeasonAnswer(GameAssistantActivity a, JSONObject json, boolean ok) {
        a.status.setText("");
        if (!ok || json == null) { addBotText(a, "تعذر قراءة حالة الموسم من السيرفر الآن."); return; }
        // Season fields are read from a nested "season" object when present, otherwise from the
        // root.
        JSONObject season = json.optJSONObject("season"); if (season == null) season = json;
        String name = season.optString("name", season.optString("title", "")).trim();
        long left = Math.max(0L, season.optLong("remainingSeconds", 0L));
        boolean ended = season.optBoolean("ended", false);
        // With 200000 s left, the reply shows 2 days and 7 hours: 200000 − 172800 = 27200 s, and
        // 27200 / 3600 = 7. "ended" wins over any remaining time, and 0 seconds left reads as
        // still running.
        String message = (name.isEmpty() ? "الموسم الحالي" : "الموسم «" + name + "»")
                + (ended ? " انتهى." : left > 0 ? " ينتهي خلال " + (left / 86400) + " يوم و" + ((left % 86400) / 3600) + " ساعة." : " مستمر.");
        // Recording and showing both clear busy, so the next question can go out.
        setLastAnswer(a, message); addBotText(a, message);
    }

    // PvP world and expansion managers (done(r, ok, err)).
    static void runTryLiveAnswer(GameAssistantActivity a, String error, JSONObject json, boolean ok) {
        // When the manager gives no JSON on failure, the error string is wrapped as {"error": ...}
        // so the handler's friendlyProblem call can still read it.
        a.runOnUiThread(new GameAssistantTask2(a, ok, json == null && !ok ? errorObject(error) : json, 1));
    }

    static void dispatchLiveAnswer(GameAssistantActivity a, JSONObject json, boolean ok) {
        a.status.setText("");
        if (!ok || json == null) { addBotText(a, "تعذر فحص شروط القرية الجديدة. " + RoyalDialog.friendlyProblem(json == null ? "" : json.optString("error", ""))); return; }
        // "canFound", then "allowed", then "ok" decide the answer, and it is false when all three
        // are absent.
        boolean can = json.optBoolean("canFound", json.optBoolean("allowed", json.optBoolean("ok", false)));
        long gold = Math.max(0L, json.optLong("goldCost", json.optLong("gold", 0L)));
        String reason = json.optString("reason", json.optString("message", "")).trim();
        // canFound true, goldCost 300 and no reason give the can-found sentence with "، والتكلفة
        // 300 ذهب" and a closing period. A reason replaces the period with ": " and the reason.
        String message = (can ? "تقدر تنشئ قرية جديدة الآن" : "لا يمكنك إنشاء قرية جديدة الآن")
                + (gold > 0 ? "، والتكلفة " + gold + " ذهب" : "") + (reason.isEmpty() ? "." : ": " + reason);
        setLastAnswer(a, message); addBotText(a, message);
    }

    // Rally point status (mode 2).
    static void forwardLiveArmy(GameAssistantActivity a, String error, JSONObject json, boolean ok) {
        // Rally results keep the error text for the failure line and go to the UI thread.
        a.runOnUiThread(new GameAssistantJsonRunnable(a, ok, json, error, 0));
    }

    static void runLoadLiveArmyCallback(GameAssistantActivity a, String error, JSONObject json, boolean ok) {
        a.status.setText("");
        if (!ok || json == null) { addBotText(a, "تعذر قراءة تحركات جيشك الآن. " + RoyalDialog.friendlyProblem(error)); return; }
        JSONArray sent = json.optJSONArray("sent"), ops = json.optJSONArray("operations"), incoming = json.optJSONArray("incomingAttacks");
        // Counts are array lengths, and a missing array counts as 0.
        int s = sent == null ? 0 : sent.length(), o = ops == null ? 0 : ops.length(), in = incoming == null ? 0 : incoming.length();
        // The urgent advice is added only when at least one attack is incoming.
        String message = "تحركاتك الآن: " + s + " مسيرة خارجة، " + o + " عملية جارية، و" + in + " هجوم قادم على قراك."
                + (in > 0 ? " افتح نقطة التجمع فورًا وجهّز الدفاع." : "");
        setLastAnswer(a, message); addBotText(a, message);
    }

    // Scout and battle reports (PvpWorldManager "reports").
    static void handleScoutReportQuestion2(GameAssistantActivity a, String error, JSONObject json, boolean ok) {
        a.runOnUiThread(new GameAssistantJsonRunnable(a, ok, json, error, 2));
    }

    static void forwardScoutReport(GameAssistantActivity a, String error, JSONObject json, boolean ok) {
        a.status.setText("");
        if (!ok || json == null) { addBotText(a, "تعذر تحميل التقارير الآن. " + RoyalDialog.friendlyProblem(error)); return; }
        // "scoutReports" is preferred; "scouts" is read only when it is absent.
        JSONArray scouts = json.optJSONArray("scoutReports"); if (scouts == null) scouts = json.optJSONArray("scouts");
        if (scouts == null || scouts.length() == 0) { String m = "لا توجد تقارير تجسس حديثة."; setLastAnswer(a, m); addBotText(a, m); return; }
        // Index 0 is taken as the latest report. Its summary is shown as given, or replaced by a
        // pointer to the reports page when blank.
        JSONObject last = scouts.optJSONObject(0);
        String summary = last == null ? "" : last.optString("summary", "").trim();
        String message = "عندك " + scouts.length() + " تقرير تجسس. آخرها: " + (summary.isEmpty() ? "افتح التقارير لقراءة التفاصيل." : summary);
        setLastAnswer(a, message); addBotText(a, message);
    }

    private static JSONObject errorObject(String error) {
        JSONObject o = new JSONObject();
        // put with a non-null key and a string value cannot hit JSONObject's error cases; the
        // catch only satisfies the checked exception.
        try { o.put("error", error == null ? "" : error); } catch (Exception ignored) {}
        return o;
    }

    // ---- support history ----

    static void runLoadHistoryTask(GameAssistantActivity a) { GameSupportApi.state(new GameAssistantCallback2(a, 3)); }

    static void forwardSupportState(GameAssistantActivity a, JSONObject json, boolean ok) {
        // The support state and its ok flag are moved to the UI thread before the chat changes.
        a.runOnUiThread(new GameAssistantTask2(a, ok, json, 2));
    }

    /**
     * Shows the server's greeting and the earlier conversation; a failure keeps the local greeting.
     */
    static void runRefreshSupportCallback(GameAssistantActivity a, JSONObject json, boolean ok) {
        // A failure adds nothing, so only the local greeting stays on screen.
        if (!ok || json == null) return;
        String greeting = json.optString("greeting", "").trim();
        if (!greeting.isEmpty()) a.addBot(greeting);
        JSONArray messages = json.optJSONArray("history");
        // "history" is preferred over "messages"; with neither, only the greeting is added.
        if (messages == null) messages = json.optJSONArray("messages");
        if (messages == null) return;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i); if (m == null) continue;
            String text = m.optString("text", "").trim(); if (text.isEmpty()) continue;
            // Only role "user" renders on the user side. Any other role, or none, renders as a bot
            // bubble. Blank texts and non-object entries are skipped.
            if ("user".equals(m.optString("role"))) a.addUser(text); else a.addBot(text);
        }
    }

    // ---- quick-question panel and chat bubbles ----

    static void onBuildClicked(GameAssistantActivity a, View v) {
        // Each call flips the chip row between shown and gone.
        a.chips.setVisibility(a.chips.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    static void forwardBuildClick(GameAssistantActivity a, View v) { a.chat.post(new GameAssistantRunnable(a, 3)); }

    static void forwardBuildToggle(GameAssistantActivity a, View v, boolean hasFocus) {
        // The quick questions make room for the keyboard while the box is being typed in.
        if (hasFocus) a.chat.post(new GameAssistantRunnable(a, 3));
        else a.chat.post(new GameAssistantRunnable(a, 1));
    }

    /**
     * Hides the chips and scrolls the chat to the bottom at once.
     */
    static void forwardBuildAction(GameAssistantActivity a) { a.chips.setVisibility(View.GONE); runBubbleTask(a); }

    /**
     * The chips come back only while the input box is empty, so typed text keeps them hidden.
     */
    static void runBuildCallback(GameAssistantActivity a) { if (a.input.getText().length() == 0) a.chips.setVisibility(View.VISIBLE); }

    static void runBubbleClick(GameAssistantActivity a, View v) {
        // A tapped TextView copies its own text, so a bubble copies itself. Any other view copies
        // the last recorded answer.
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : a.lastAnswer;
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service, nothing is copied and no toast is shown.
        if (cm != null) { cm.setPrimaryClip(ClipData.newPlainText("assistant", text)); GameToast.makeText(a, "تم نسخ الرد", 0).show(); }
    }

    /**
     * Scrolls to the last child, so the newest bubble is in view.
     */
    static void runBubbleTask(GameAssistantActivity a) { a.scroll.fullScroll(View.FOCUS_DOWN); }

    private void addBot(String text) { bubble(text, false); }

    private void addUser(String text) { bubble(text, true); }

    private void bubble(String text, boolean mine) {
        TextView t = SocialRoyalUi.text(this, text, 15, WarTheme.primaryText(this));
        t.setGravity(mine ? Gravity.START : Gravity.END); t.setTextIsSelectable(false);
        t.setBackground(SocialRoyalUi.bubble(this, mine)); t.setPadding(dp(12), dp(9), dp(12), dp(9));
        // Only bot bubbles get a click listener; user bubbles stay plain.
        if (!mine) t.setOnClickListener(new GameAssistantClickListener(this, 0));
        // A 40 dp gap goes on the left of the user's bubbles and on the right of bot bubbles.
        // setMargins uses left and right, not start and end.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2); lp.setMargins(mine ? dp(40) : dp(4), dp(5), mine ? dp(4) : dp(40), dp(5));
        chat.addView(t, lp);
        // The follow-up is posted to chat's queue, so it runs after this addView has been handled.
        chat.post(new GameAssistantRunnable(this, 0));
    }

    private void addRoute(JSONObject route) {
        // "action" is preferred and "page" is used when it is absent. A blank result adds no
        // button.
        String action = route.optString("action", route.optString("page", "")).trim();
        if (action.isEmpty()) return;
        Button b = SocialRoyalUi.button(this, route.optString("label", "افتح الصفحة"), true); b.setAllCaps(false);
        // The route string is captured and passed to RemoteUiController.routeAction when the
        // button is tapped.
        b.setOnClickListener(v -> RemoteUiController.routeAction(this, action, v));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dp(46)); lp.setMargins(dp(4), dp(2), dp(40), dp(6));
        chat.addView(b, lp);
    }

    /**
     * A missing or empty locale counts as Arabic, so replies are shown without server translation.
     */
    private boolean arabic() { String l = RemoteLanguage.locale(this); return l == null || l.isEmpty() || l.startsWith("ar"); }

    /**
     * Same dp-to-pixel rounding as elsewhere: nearest pixel, never below 1.
     */
    private int dp(float v) { return Math.max(1, (int) (v * getResources().getDisplayMetrics().density + .5f)); }

    // ---- snapshot readers for building, advice and summary questions ----

    abstract static class SnapshotCallback implements SupabaseGameApi.Callback {
        /**
         * Holds the activity whose chat and status the snapshot readers update from the UI thread.
         */
        final GameAssistantActivity activity;
        SnapshotCallback(GameAssistantActivity activity) { this.activity = activity; }
    }

    static final class LoadCallback extends SnapshotCallback {
        LoadCallback(GameAssistantActivity activity) { super(activity); }
        /**
         * Success and failure each go to the UI thread through DispatchRunnable, with a separate
         * code for each.
         */
        @Override public void ok(JSONObject data) { activity.runOnUiThread(new DispatchRunnable(this, 26, data)); }
        @Override public void fail(String message) { activity.runOnUiThread(new DispatchRunnable(this, 27, message)); }

        static void showResponse(LoadCallback cb, JSONObject data) {
            JSONObject state = data.optJSONObject("state");
            JSONObject buildings = state == null ? null : state.optJSONObject("buildings");
            String message;
            if (buildings == null || buildings.length() == 0) message = "السيرفر لم يرجّع مستويات المباني الآن.";
            else {
                StringBuilder b = new StringBuilder("مستويات مبانيك الآن:");
                JSONArray names = buildings.names();
                // Each building key is printed as sent, with its level. Key order is whatever
                // JSONObject.names returns, and a non-integer level prints 0.
                for (int i = 0; names != null && i < names.length(); i++) { String k = names.optString(i); b.append("\n• ").append(k).append(": ").append(buildings.optInt(k, 0)); }
                message = b.toString();
            }
            cb.activity.status.setText("");
            setLastAnswer(cb.activity, message); addBotText(cb.activity, message);
        }

        static void showMessage(LoadCallback cb, String error) {
            cb.activity.status.setText("");
            addBotText(cb.activity, "تعذر قراءة مبانيك الآن. " + RoyalDialog.friendlyProblem(error));
        }
    }

    static final class AdviceCallback extends SnapshotCallback {
        AdviceCallback(GameAssistantActivity activity) { super(activity); }
        @Override public void ok(JSONObject data) { activity.runOnUiThread(new DispatchRunnable(this, 28, data)); }
        @Override public void fail(String message) { activity.runOnUiThread(() -> { activity.status.setText(""); addBotText(activity, "تعذر قراءة حالة القرية الآن. " + RoyalDialog.friendlyProblem(message)); }); }

        /**
         * Points at the scarcest resource and at a full store; both come from the fresh snapshot.
         */
        static void showResponse(AdviceCallback cb, JSONObject data) {
            JSONObject state = data.optJSONObject("state");
            String message;
            if (state == null) message = "السيرفر لم يرجّع حالة القرية، لذلك لا أستطيع نصحك الآن.";
            else {
                String[] keys = {"food", "wood", "stone", "iron"}; String[] names = {"القمح", "الخشب", "الحجر", "الحديد"};
                long capacity = Math.max(0L, data.optLong("resourceStorageCapacity", data.optLong("storageCapacity", 0L)));
                int low = 0; boolean full = false;
                // Each value is compared with the current lowest, so ties keep the earlier
                // resource: food 500, wood 200, stone 200 and iron 900 pick wood. full is set when
                // any resource reaches capacity, and never when capacity is 0.
                for (int i = 0; i < 4; i++) { long v = state.optLong(keys[i], 0L); if (v < state.optLong(keys[low], 0L)) low = i; if (capacity > 0 && v >= capacity) full = true; }
                message = "أقل مورد عندك الآن هو " + names[low] + "، فطوّر حقوله أولًا."
                        + (full ? " مخزنك ممتلئ في مورد واحد على الأقل: طوّر المخزن أو استخدم الموارد في التدريب والبناء." : " درّب جيشك باستمرار وانضم لتحالف لحماية قريتك.");
            }
            cb.activity.status.setText("");
            setLastAnswer(cb.activity, message); addBotText(cb.activity, message);
        }
    }

    static final class SummaryCallback extends SnapshotCallback {
        SummaryCallback(GameAssistantActivity activity) { super(activity); }
        @Override public void ok(JSONObject data) { activity.runOnUiThread(new DispatchRunnable(this, 29, data)); }
        @Override public void fail(String message) { activity.runOnUiThread(() -> { activity.status.setText(""); addBotText(activity, "تعذر قراءة حالة القرية الآن. " + RoyalDialog.friendlyProblem(message)); }); }

        static void showResponse(SummaryCallback cb, JSONObject data) {
            // The summary reuses getSnapshotAnswer behind the player's display name, so both
            // replies show the same village line.
            String message = "ملخص حسابك: " + ServerSession.displayName(cb.activity) + ". " + getSnapshotAnswer(cb.activity, "", data);
            cb.activity.status.setText("");
            setLastAnswer(cb.activity, message); addBotText(cb.activity, message);
        }
    }

    /**
     * Callback for a live village snapshot question. It keeps the question so the reply can be built
     * from both the question and the server JSON.
     */
    static class ResourcesCallback implements SupabaseGameApi.Callback {
        final GameAssistantActivity activity;
        final String question;

        public ResourcesCallback(GameAssistantActivity activity, String question) {
            this.activity = activity;
            this.question = question;
        }

        @Override
        public void ok(final JSONObject json) {
            // The question captured at construction travels with the reply to the UI thread.
            this.activity.runOnUiThread(new ActionRunnable2(12, this, this.question, json));
        }

        @Override
        public void fail(String error) {
            this.activity.runOnUiThread(new IndexedRunnable(13, this));
        }

        public static void invokeOk(ResourcesCallback callback, String question, JSONObject json) {
            GameAssistantActivity activity = callback.activity;
            GameAssistantActivity.getStatus(activity).setText("");
            // getLiveSnapshotAnswer uses the question's words to choose which resources to list.
            String answer = GameAssistantActivity.getLiveSnapshotAnswer(activity, question, json);
            GameAssistantActivity.setLastAnswer(activity, answer);
            GameAssistantActivity.addBotText(activity, answer);
        }

        public static void invokeFail(ResourcesCallback callback) {
                    GameAssistantActivity.getStatus(callback.activity).setText("");
                    String message = "حاولت أقرأ حالة قريتك من السيرفر لكن التحديث ماوصلش الآن. "
                        + "افتح الصفحة المطلوبة مرة واحدة ثم اسألني تاني، ومش هخمن رقم قديم.";
                    // The failure message is also stored as the last answer, replacing any earlier
                    // reply.
                    GameAssistantActivity.setLastAnswer(callback.activity, message);
                    GameAssistantActivity.addBotText(callback.activity, message);
        }
    }

    /**
     * Callback for a live army question. The question travels with it so the answer can depend on what
     * was asked.
     */
    static class ArmyCallback implements SupabaseGameApi.Callback {
        final GameAssistantActivity activity;
        final String question;

        public ArmyCallback(GameAssistantActivity activity, String question) {
            this.activity = activity;
            this.question = question;
        }

        @Override
        public void ok(final JSONObject json) {
            this.activity.runOnUiThread(new ActionRunnable2(13, this, this.question, json));
        }

        @Override
        public void fail(String error) {
            this.activity.runOnUiThread(new IndexedRunnable(14, this));
        }

        public static void invokeOk(ArmyCallback callback, String question, JSONObject json) {
            GameAssistantActivity activity = callback.activity;
            GameAssistantActivity.getStatus(activity).setText("");
            String answer = GameAssistantActivity.getLiveArmyAnswer(activity, question, json);
            GameAssistantActivity.setLastAnswer(activity, answer);
            GameAssistantActivity.addBotText(activity, answer);
        }

        public static void invokeFail(ArmyCallback callback) {
                    GameAssistantActivity.getStatus(callback.activity).setText("");
                    // A fixed message is shown and stored as the last answer, and no fallback numbers
                    // are produced.
                    String message = "تعذر قراءة بيانات الجيش من السيرفر الآن؛ مش هديك أرقام قديمة أو تقديرية.";
                    GameAssistantActivity.setLastAnswer(callback.activity, message);
                    GameAssistantActivity.addBotText(callback.activity, message);
        }
    }

    /**
     * Turns the transfer-wallet response into one sentence covering balance and limits.
     */
    static class TransferWalletCallback implements SupabaseGameApi.Callback {
        final GameAssistantActivity activity;

        public TransferWalletCallback(GameAssistantActivity activity) {
            this.activity = activity;
        }

        @Override
        public void ok(final JSONObject json) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameAssistantActivity.getStatus(activity).setText("");
                    // A missing "limits" object is replaced by an empty one, so every limit below
                    // takes its default.
                    JSONObject limits = json.optJSONObject("limits");
                    if (limits == null) {
                        limits = new JSONObject();
                    }
                    long gold = json.optLong("gold", 0L);
                    long purchasedGold = json.optLong("purchasedGold", 0L);
                    long bonusGold = json.optLong("bonusGold", 0L);
                    // The minimum transfer is at least 1, so a server 0 or -2 shows as 1.
                    long minTransfer = Math.max(1L, limits.optLong("min", 1L));
                    // Negative max, daily and fee values are clamped to 0. A 0 in any of them leaves
                    // the matching clause out of the message.
                    long maxTransfer = Math.max(0L, limits.optLong("max", 0L));
                    long dailyLimit = Math.max(0L, limits.optLong("daily", 0L));
                    long usedToday = Math.max(0L, limits.optLong("usedToday", 0L));
                    long feePct = Math.max(0L, limits.optLong("feePct", 0L));
                    // The closing depends on "enabled". True ends with a period; false or absent
                    // appends the transfer-stopped sentence instead.
                    String message = ("محفظتك الآن: إجمالي " + gold
                            + " \u0630\u0647\u0628\u060c \u0627\u0644\u0645\u0634\u062a\u0631\u0649 \u0627\u0644\u0642\u0627\u0628\u0644 \u0644\u0644\u062a\u062d\u0648\u064a\u0644 "
                            + purchasedGold + "، والمجاني غير القابل للتحويل " + bonusGold + ". أقل تحويل " + minTransfer
                            + (maxTransfer > 0 ? "، أقصى تحويل " + maxTransfer : "")
                            + (dailyLimit > 0 ? "، واستخدام اليوم " + usedToday + " من " + dailyLimit : "")
                            + (feePct > 0 ? "، ورسوم التحويل " + feePct + "%" : ""))
                            + (json.optBoolean("enabled", false) ? "."
                            : ". \u0627\u0644\u062a\u062d\u0648\u064a\u0644 \u0645\u062a\u0648\u0642\u0641 \u062d\u0627\u0644\u064a\u064b\u0627 \u0644\u0647\u0630\u0627 \u0627\u0644\u062d\u0633\u0627\u0628 \u0623\u0648 \u0627\u0644\u0633\u064a\u0631\u0641\u0631.");
                    GameAssistantActivity.setLastAnswer(activity, message);
                    GameAssistantActivity.addBotText(activity, message);
                }
            });
        }

        @Override
        public void fail(String error) {
            this.activity.runOnUiThread(new IndexedRunnable(15, this));
        }

        public static void invokeFail(TransferWalletCallback callback) {
                    GameAssistantActivity.getStatus(callback.activity).setText("");
                    // No wallet figures are kept on failure, and the fixed message replaces the last
                    // answer.
                    String message = "تعذر قراءة محفظة التحويل من السيرفر الآن، لذلك مش هفترض حدود أو رصيد قديم.";
                    GameAssistantActivity.setLastAnswer(callback.activity, message);
                    GameAssistantActivity.addBotText(callback.activity, message);
        }
    }

    /**
     * Callback for a live market question. The answer is built by getLiveMarketAnswer from the
     * question and the JSON.
     */
    static class MarketCallback implements SupabaseGameApi.Callback {
        final GameAssistantActivity activity;
        final String question;

        public MarketCallback(GameAssistantActivity activity, String question) {
            this.activity = activity;
            this.question = question;
        }

        @Override
        public void ok(final JSONObject json) {
            this.activity.runOnUiThread(new ActionRunnable2(14, this, this.question, json));
        }

        @Override
        public void fail(String error) {
            this.activity.runOnUiThread(new IndexedRunnable(16, this));
        }

        public static void invokeOk(MarketCallback callback, String question, JSONObject json) {
            GameAssistantActivity activity = callback.activity;
            GameAssistantActivity.getStatus(activity).setText("");
            String answer = GameAssistantActivity.getLiveMarketAnswer(activity, question, json);
            GameAssistantActivity.setLastAnswer(activity, answer);
            GameAssistantActivity.addBotText(activity, answer);
        }

        public static void invokeFail(MarketCallback callback) {
                    GameAssistantActivity.getStatus(callback.activity).setText("");
                    // Prices are not guessed on failure. A fixed message is shown and stored as the
                    // last answer.
                    String message = "تعذر تحميل أسعار السوق الحالية. الأسعار Server-driven، لذلك مش هقولك سعر قديم.";
                    GameAssistantActivity.setLastAnswer(callback.activity, message);
                    GameAssistantActivity.addBotText(callback.activity, message);
        }
    }

    /**
     * World-kingdoms callback. It holds no question, so getLiveWorldAnswer works from the JSON alone.
     */
    static class WorldKingdomsCallback implements SupabaseGameApi.Callback {
        final GameAssistantActivity activity;

        public WorldKingdomsCallback(GameAssistantActivity activity) {
            this.activity = activity;
        }

        @Override
        public void ok(final JSONObject json) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameAssistantActivity.getStatus(activity).setText("");
                    // No question is passed, so the reply depends on the JSON alone.
                    String liveWorldAnswer = GameAssistantActivity.getLiveWorldAnswer(activity, json);
                    GameAssistantActivity.setLastAnswer(activity, liveWorldAnswer);
                    GameAssistantActivity.addBotText(activity, liveWorldAnswer);
                }
            });
        }

        @Override
        public void fail(String error) {
            // Failure clears the status and replaces the last answer with a fixed message rather than
            // older data.
            this.activity.runOnUiThread(new IndexedRunnable(17, this));
        }

        public static void invokeFail(WorldKingdomsCallback callback) {
                    GameAssistantActivity.getStatus(callback.activity).setText("");
                    String message = "تعذر قراءة حالة ممالك العالم من السيرفر الآن، لذلك مش هقولك مالك أو مستوى من بيانات قديمة.";
                    GameAssistantActivity.setLastAnswer(callback.activity, message);
                    GameAssistantActivity.addBotText(callback.activity, message);
        }
    }

    /**
     * Snapshot callback. The answer comes from getSnapshotAnswer using the question and the JSON.
     */
    static class VillageCallback implements SupabaseGameApi.Callback {
        final GameAssistantActivity activity;
        final String question;

        public VillageCallback(GameAssistantActivity activity, String question) {
            this.activity = activity;
            this.question = question;
        }

        @Override
        public void ok(final JSONObject json) {
            this.activity.runOnUiThread(new ActionRunnable2(15, this, this.question, json));
        }

        @Override
        public void fail(final String error) {
            // On failure only the chat gets a message, with the error passed through
            // RoyalDialog.friendlyProblem. The last answer is left as it was.
            this.activity.runOnUiThread(new ActionRunnable(this, 0, error));
        }

        public static void invokeOk(VillageCallback callback, String question, JSONObject json) {
            GameAssistantActivity activity = callback.activity;
            // The question is passed through, but getSnapshotAnswer builds the same line whatever
            // was asked.
            String snapshotAnswer = GameAssistantActivity.getSnapshotAnswer(activity, question, json);
            GameAssistantActivity.setLastAnswer(activity, snapshotAnswer);
            GameAssistantActivity.addBotText(activity, snapshotAnswer);
        }

        public static void invokeFail(VillageCallback callback, String error) {
            GameAssistantActivity.addBotText(callback.activity, "مش قادر أوصل لحالة القرية دلوقتي. " + RoyalDialog.friendlyProblem(error));
        }
    }

    static class RankCallback implements SupabaseGameApi.Callback {
        final GameAssistantActivity activity;

        public RankCallback(GameAssistantActivity activity) {
            this.activity = activity;
        }

        @Override
        public void ok(final JSONObject json) {
            // Success and failure use separate ActionRunnable codes, and each moves to the UI
            // thread.
            this.activity.runOnUiThread(new ActionRunnable(this, 2, json));
        }

        @Override
        public void fail(final String error) {
            this.activity.runOnUiThread(new ActionRunnable(this, 1, error));
        }

        public static void invokeOk(RankCallback callback, JSONObject json) {
                    // A missing or negative "myRank" becomes 0, so -3 gives 0.
                    int rank = Math.max(0, json.optInt("myRank", 0));
                    // Only a rank above 0 is shown as a number. Otherwise the fixed fallback text is
                    // used.
                    String message = rank > 0 ? "ترتيبك الحالي على السيرفر هو رقم " + rank + "."
                            : "\u0627\u0644\u0633\u064a\u0631\u0641\u0631 \u0645\u0627 \u0631\u062c\u0651\u0639\u0634 \u062a\u0631\u062a\u064a\u0628\u0643 \u062f\u0644\u0648\u0642\u062a\u064a\u061b \u0627\u0641\u062a\u062d \u0627\u0644\u0625\u062d\u0635\u0627\u0626\u064a\u0627\u062a \u0648\u062c\u0631\u0628 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u062a\u062d\u0645\u064a\u0644.";
                    GameAssistantActivity.setLastAnswer(callback.activity, message);
                    GameAssistantActivity.addBotText(callback.activity, message);
        }

        public static void invokeFail(RankCallback callback, String error) {
                    // The failure text includes RoyalDialog.friendlyProblem(error) and is not stored
                    // as the last answer.
                    GameAssistantActivity.addBotText(callback.activity, "تعذر تحميل ترتيبك الآن. " + RoyalDialog.friendlyProblem(error));
        }
    }

    static class TribeCallback implements SupabaseGameApi.Callback {
                        final GameAssistantActivity activity;

                        public TribeCallback(GameAssistantActivity activity1) {
                            this.activity = activity1;
                        }

                        @Override
                        public void ok(JSONObject jSONObject) {
                            activity.runOnUiThread(new ActionRunnable(this, 4, jSONObject));
                        }

                        @Override
                        public void fail(String str) {
                            activity.runOnUiThread(new ActionRunnable(this, 3, str));
                        }

                        static void forwardOk(TribeCallback callback, JSONObject response) {
                            callback.showResult(response);
                        }

                        static void forwardFail(TribeCallback callback, String error) {
                            callback.showFailure(error);
                        }

                        private void showResult(JSONObject response) {
                            // Profile data is read from "profile", then "player", and from the
                            // root object when neither exists.
                            JSONObject profile = response.optJSONObject("profile");
                            if (profile == null) {
                                profile = response.optJSONObject("player");
                            }
                            if (profile != null) {
                                response = profile;
                            }
                            // The fallbacks apply only when a key is absent, so an empty "tribe"
                            // string stops the chain; for example {"player":{"tribe_name":" A "}}
                            // finds no "profile", uses "player", and yields "A" after trimming.
                            String tribe = response.optString("tribe", response.optString("tribeName", response.optString("tribe_name", ""))).trim();
                            String message = tribe.isEmpty()
                                    ? "ملفك لم يرجّع اسم القبيلة الآن. تقدر تشوفها من ملف اللاعب أو الإحصائيات."
                                    : "قبيلتك الحالية هي «" + tribe + "».";

                            // Only a successful lookup updates the last answer; showFailure below just
                            // posts a bot line and leaves it unchanged.
                            GameAssistantActivity.setLastAnswer(activity, message);
                            GameAssistantActivity.addBotText(activity, message);
                        }

                        private void showFailure(String error) {
                            GameAssistantActivity.addBotText(activity,
                                    "تعذر قراءة قبيلتك الآن. " + RoyalDialog.friendlyProblem(error));
                        }
                    }

    static class GoldCallback implements SupabaseGameApi.Callback {
                        final GameAssistantActivity activity;

                        public GoldCallback(GameAssistantActivity activity1) {
                            this.activity = activity1;
                        }

                        @Override
                        public void ok(JSONObject jSONObject) {
                            activity.runOnUiThread(new ActionRunnable(this, 6, jSONObject));
                        }

                        @Override
                        public void fail(String str) {
                            activity.runOnUiThread(new ActionRunnable(this, 5, str));
                        }

                        static void forwardOk(GoldCallback callback, JSONObject response) {
                            callback.showResult(response);
                        }

                        static void forwardFail(GoldCallback callback, String error) {
                            callback.showFailure(error);
                        }

                        private void showResult(JSONObject response) {
                            // A missing "enabled" counts as false, so the transfer is shown as
                            // stopped.
                            boolean enabled = response.optBoolean("enabled", false);
                            // Gold balances are printed as sent, without clamping.
                            long gold = response.optLong("gold", 0);
                            long purchased = response.optLong("purchasedGold", 0);
                            long bonus = response.optLong("bonusGold", 0);
                            JSONObject limits = response.optJSONObject("limits");
                            // Without a "limits" object, min falls back to 1 and every other limit to
                            // 0; when the object is present, Math.max clamps negative values up to
                            // those floors, so min is never below 1.
                            long min = limits == null ? 1 : Math.max(1, limits.optLong("min", 1));
                            long max = limits == null ? 0 : Math.max(0, limits.optLong("max", 0));
                            long daily = limits == null ? 0 : Math.max(0, limits.optLong("daily", 0));
                            long usedToday = limits == null ? 0 : Math.max(0, limits.optLong("usedToday", 0));
                            long fee = limits == null ? 0 : Math.max(0, limits.optLong("feePct", 0));
                            // Max, daily usage and fee are appended only when positive. For example,
                            // max 0, daily 5, usedToday 2 and fee 0 give "... أقل تحويل 1، استخدام
                            // اليوم 2 من 5." and the closing period comes only from the zero-fee
                            // branch.
                            String message = "إجمالي ذهبك " + gold
                                    + "، والمشتري القابل للتحويل " + purchased
                                    + "، والمجاني غير القابل للتحويل " + bonus
                                    + ". التحويل " + (enabled ? "مفعّل" : "متوقف")
                                    + ". أقل تحويل " + min
                                    + (max > 0 ? "، أقصى تحويل " + max : "")
                                    + (daily > 0 ? "، استخدام اليوم " + usedToday + " من " + daily : "")
                                    + (fee > 0 ? "، والرسوم " + fee + "%" : ".");
                            // Only a successful read records the last answer; a failure only adds a
                            // bot line.
                            GameAssistantActivity.setLastAnswer(activity, message);
                            GameAssistantActivity.addBotText(activity, message);
                        }

                        private void showFailure(String error) {
                            GameAssistantActivity.addBotText(activity,
                                    "تعذر قراءة حالة تحويل الذهب. " + RoyalDialog.friendlyProblem(error));
                        }
                    }

    /**
     * Builds the market reply from "kingdomCatalog" alone. The user's question is not used.
     */
    static class PriceCallback implements SupabaseGameApi.Callback {
        final GameAssistantActivity activity;

        public PriceCallback(GameAssistantActivity activity) {
            this.activity = activity;
        }

        @Override
        public void ok(final JSONObject json) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject catalog = json.optJSONObject("kingdomCatalog");
                    long resourcePerGold = 50;
                    if (catalog != null) {
                        // Reads "resourceEachPerGold", then "resourcePerGold", then 50. The result is
                        // clamped to at least 1, so a server value of 0 shows as 1.
                        resourcePerGold = Math.max(1L, catalog.optLong("resourceEachPerGold", catalog.optLong("resourcePerGold", 50L)));
                    }
                    // A missing catalog counts as enabled. Otherwise each specific flag falls back to
                    // "enabled", then to true.
                    boolean resourcesEnabled = catalog == null || catalog.optBoolean("resourcePurchasesEnabled", catalog.optBoolean("enabled", true));
                    boolean armyEnabled = catalog == null || catalog.optBoolean("armyPurchasesEnabled", catalog.optBoolean("enabled", true));
                    // A negative capacity becomes 0, and 0 drops the storage clause below.
                    long storageCapacity = catalog == null ? 0L : Math.max(0L, catalog.optLong("storageCapacity", 0L));
                    // The same rate is printed once for each of the four resources, so a rate of
                    // 50 shows 50 four times.
                    String message = ("السوق الحالي: كل 1 ذهب يضيف " + resourcePerGold + " قمح + " + resourcePerGold + " خشب + " + resourcePerGold + " حجر + ") + resourcePerGold
                            + " \u062d\u062f\u064a\u062f \u0645\u0639\u064b\u0627. \u0634\u0631\u0627\u0621 \u0627\u0644\u0645\u0648\u0627\u0631\u062f "
                            + (resourcesEnabled ? "\u0645\u0641\u0639\u0651\u0644" : "متوقف")
                            + ", وشراء القوات "
                            + (armyEnabled ? "\u0645\u0641\u0639\u0651\u0644" : "متوقف");
                    String answer;
                    // Without a positive capacity, the message just closes with a period.
                    if (storageCapacity > 0) {
                        // A positive capacity is appended as a final clause after the
                        // army-purchase status.
                        answer = message + "\u060c \u0648\u0633\u0639\u0629 \u0645\u062e\u0632\u0646 \u0627\u0644\u0642\u0631\u064a\u0629 \u0627\u0644\u062d\u0627\u0644\u064a\u0629 " + storageCapacity;
                    } else {
                        answer = message + ".";
                    }
                    GameAssistantActivity.setLastAnswer(activity, answer);
                    GameAssistantActivity.addBotText(activity, answer);
                }
            });
        }

        @Override
        public void fail(final String error) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Failure only adds a line with friendlyProblem of the error; the last answer
                    // stays as it was.
                    GameAssistantActivity.addBotText(activity, "تعذر تحميل أسعار السوق الحالية. " + RoyalDialog.friendlyProblem(error));
                }
            });
        }
    }
}
