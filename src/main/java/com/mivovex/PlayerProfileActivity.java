/*
 * Shows another player's kingdom profile. onCreate reads the target uid, plus an optional rank and
 * power, from the launching intent. It builds a scrolling page holding a title bar and a loading
 * label, then asks PlayerProfileManager for the profile. When the result arrives on the UI thread,
 * everything below the title is cleared and render stacks cards for the header, alliance, stats,
 * protection, medals, history and villages, plus alliance and interaction actions when the profile
 * is not the viewer's own. The villages array saved by render later feeds the village picker used
 * by the troop and resource screens, and a main-looper handler ticks a protection countdown until
 * the shield ends or the activity is destroyed.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.MessageFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerProfileActivity extends Activity {

    /**
     * Id of the profile being viewed. It is replaced from the intent in onCreate, then passed to
     * every screen opened from here and to alliance invites.
     */
    private String uid = "";
    private String displayName = "";
    /**
     * Set by render and reset to an empty array when the profile has none, so after a render it is
     * never null. pickTargetVillage reads it when troop or resource actions are tapped.
     */
    private JSONArray profileVillages = new JSONArray();
    private LinearLayout body;

    /**
     * Values carried by the opening intent. They are shown when the loaded profile has no positive
     * rank or power of its own.
     */
    private int fallbackRank = 0;
    private long fallbackPower = 0;
    /**
     * Besides being a colour, gold works as a marker: text() swaps it for the theme accent colour.
     */
    private int gold = 0xFFFFD36B;
    private int ink = 0xFFF5F2E8;

    /**
     * The label rewritten by profileTick. It is null until renderProtectionCard creates it, and
     * the tick checks for that.
     */
    private TextView protectionInfo;
    /**
     * Epoch milliseconds produced by GameTime.parse. protectionUntilMs is compared against
     * GameTime.now to decide between the countdown and the registration time.
     */
    private long protectionUntilMs = 0;
    private long registeredAtMs = 0;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private ScrollView profileScroll;
    /**
     * profileLoading blocks overlapping loads. loadGeneration lets a callback tell whether it
     * belongs to the latest request.
     */
    private boolean profileLoading;
    private int loadGeneration;
    /**
     * While the shield is active, the tick shows the remaining time and re-posts itself for the
     * next second boundary given by GameTime.nextSecondDelay. Once the shield has ended it shows
     * the registration time and stops re-posting. For example, 90,061,000 ms remaining displays 1
     * day 01:01:01.
     */
    private final Runnable profileTick = new Runnable() {
        @Override public void run() {
            // Stops the chain once the screen is closing, or before the protection card has been
            // built.
            if (isFinishing() || protectionInfo == null) return;
            long now = GameTime.now(PlayerProfileActivity.this);
            if (protectionUntilMs > now) {
                protectionInfo.setText("تحت الحماية\nتنتهي بعد: " + protectionCountdown(protectionUntilMs - now));
                timerHandler.postDelayed(this, GameTime.nextSecondDelay(PlayerProfileActivity.this));
            } else {
                protectionInfo.setText("وقت التسجيل\n" + registrationText(registeredAtMs));
            }
        }
    };

    /**
     * Opens by uid only. The rank and power extras are absent, so onCreate reads 0 for both, and a
     * profile without its own values shows a dash.
     */
    public static void open(Context context, String targetUid) {
        Intent intent = new Intent(context, PlayerProfileActivity.class);
        intent.putExtra("uid", targetUid);
        context.startActivity(intent);
    }

    /**
     * Opens from a player JSON row. Power comes from "power", else "strength", else 0. A null
     * target sends an empty uid and no rank or power extras.
     */
    public static void open(Context context, JSONObject target) {
        Intent intent = new Intent(context, PlayerProfileActivity.class);
        intent.putExtra("uid", target != null ? target.optString("uid", "") : "");
        if (target != null) {
            intent.putExtra("rank", target.optInt("rank", 0));
            intent.putExtra("power", target.optLong("power", target.optLong("strength", 0)));
        }
        context.startActivity(intent);
    }

    /**
     * build must run before load, because the load callback clears and appends into body, which
     * build creates.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        fallbackRank = getIntent().getIntExtra("rank", 0);
        fallbackPower = getIntent().getLongExtra("power", 0L);
        build();
        load();
    }

    /**
     * body sits inside a fill-viewport ScrollView. The title bar is always body's first child, and
     * clearRenderedProfile depends on that. The loading label is removed along with every other
     * child when the first result arrives.
     */
    private void build() {
        ViewGroup page = SocialRoyalUi.page(this);
        profileScroll = new ScrollView(this);
        profileScroll.setFillViewport(true);
        body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setPadding(dp(14), dp(18), dp(14), dp(32));
        profileScroll.addView(body);
        page.addView(profileScroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(page);
        body.addView(titleBar("ملف الملك"));
        TextView loading = text("جارٍ تحميل بيانات الملك…", 16, 0xFFFFFFFF);
        loading.setTag("loading");
        body.addView(loading);
    }

    /**
     * Only one request runs at a time. profileLoading is cleared only when the callback for the
     * current generation runs, so a later call to load is ignored until then.
     */
    private void load() {
        if (profileLoading) return;
        profileLoading = true;
        // The incremented value is captured by the callback. A result that arrives after a newer
        // load has started no longer matches and is dropped.
        final int generation = ++loadGeneration;
        PlayerProfileManager.load(uid, (profile, ok, error) -> onProfileActionDone(this, generation, profile, ok, error));
    }

    static void onProfileActionDone(PlayerProfileActivity p, int generation, JSONObject profile, boolean ok, String error) { p.runOnUiThread(() -> p.showLoadedProfile(generation, profile, ok, error)); }

    private void showLoadedProfile(int generation, JSONObject profile, boolean ok, String error) {
        {
            // Ignore results of an outdated load or after the screen has closed
            if (generation != loadGeneration || isFinishing() || isDestroyed()) return;
            profileLoading = false;
            // Clearing happens on both success and failure, so the loading label, or a previously
            // rendered profile, never stays next to the new content.
            clearRenderedProfile();
            if (ok && profile != null) {
                render(profile);
                // Returns to the top, because the rebuilt content may be shorter than what was
                // scrolled before.
                if (profileScroll != null) profileScroll.scrollTo(0, 0);
            } else {
                body.addView(text("تعذر تحميل ملف اللاعب", 16, 0xFFFFFFFF));
            }
        }
    }

    // Keeps the title bar (first child) and removes everything below it
    private void clearRenderedProfile() {
        if (body == null) return;
        // For example, a title plus 8 cards gives 9 children, so 8 views are removed starting at
        // index 1. With only the title present, removeCount is 0 and nothing is removed.
        int removeCount = body.getChildCount() - 1;
        if (removeCount > 0) body.removeViews(1, removeCount);
    }

    /**
     * Appends cards to body in a fixed order: header, alliance summary, stats, protection, medals
     * (when any exist), history, villages, and then, unless "mine" is true, the alliance
     * relationship and the action cards.
     */
    private void render(JSONObject player) {
        // displayName is also used by composeMessage, by the resource and troop intents, and as
        // the owner part of fallback village names.
        displayName = player.optString("name", "ملك مجهول");
        // optJSONArray returns null when the key is missing or is not an array, hence the reset to
        // an empty array.
        profileVillages = player.optJSONArray("villages");
        if (profileVillages == null) profileVillages = new JSONArray();
        // This fill is the one value that card() maps to block style 3, which sets the header
        // apart from the other cards.
        LinearLayout hero = card(0xEB0A2032, 0xFFFFC857, 24);
        hero.setGravity(Gravity.CENTER);
        LinearLayout heroRow = new LinearLayout(this);
heroRow.setGravity(Gravity.CENTER_VERTICAL);
// Right-to-left layout puts the avatar at the start edge for the Arabic labels.
heroRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
heroRow.setPadding(dp(8), dp(7), dp(8), dp(7));

ImageView avatar = new ImageView(this);
// The default avatar drawable is applied first, then AvatarManager.load is given the player object
// for this view.
RemoteStyleAssets.apply(avatar, R.drawable.ic_player_avatar);
avatar.setBackground(WarTheme.iconFrame(this, true));
avatar.setPadding(dp(3), dp(3), dp(3), dp(3));
AvatarManager.load(avatar, player);
heroRow.addView(avatar, new LinearLayout.LayoutParams(dp(86), dp(86)));

LinearLayout heroText = new LinearLayout(this);
heroText.setOrientation(LinearLayout.VERTICAL);
heroText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
TextView heroName = text(player.optString("name", "ملك مجهول"), 29, gold);
heroName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
heroName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
heroText.addView(heroName);
// Joins the tribe, or a no-tribe label, with the cleaned alliance name from alliance(player).
String tribeLine = player.optString("tribe", "بدون قبيلة") + "  •  " + alliance(player);
TextView tribe = text(tribeLine, 15, 0xFFDDE8F2);
tribe.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
heroText.addView(tribe);
// Zero width with weight 1 lets the text column take all the width the 86dp avatar leaves.
heroRow.addView(heroText, new LinearLayout.LayoutParams(0, dp(92), 1));

// The header goes in first, and the alliance summary card is appended directly beneath it.
hero.addView(heroRow, new LinearLayout.LayoutParams(-1, dp(98)));        body.addView(hero, lp(-1, -2, 0, 8));
        renderAllianceSummary(player);

     // The header starts transparent at 94% scale and grows to full size over 420 ms.
     hero.setAlpha(0f);
hero.setScaleX(0.94f);
hero.setScaleY(0.94f);
hero.animate()
        .alpha(1f)
        .scaleX(1f)
        .scaleY(1f)
        .setDuration(420)
        .start();

LinearLayout stats = new LinearLayout(this);
stats.setOrientation(LinearLayout.HORIZONTAL);
stats.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
// A profile rank of 0 or less falls back to the intent value. When both are non-positive, a dash
// is shown.
int displayedRank = player.optInt("rank", fallbackRank);
if (displayedRank <= 0) displayedRank = fallbackRank;
// The lookup order is "power", then "strength", then the intent value, and a non-positive result
// also takes the intent value. fmt groups digits, so 1234567 becomes 1,234,567.
long displayedPower = player.optLong("power", player.optLong("strength", fallbackPower));
if (displayedPower <= 0) displayedPower = fallbackPower;
stats.addView(stat("الترتيب", displayedRank > 0 ? MessageFormatter.prefixedNumber(displayedRank, "#") : "—"), new LinearLayout.LayoutParams(0, dp(88), 1));
stats.addView(stat("القوة", displayedPower > 0 ? fmt(displayedPower) : "—"), new LinearLayout.LayoutParams(0, dp(88), 1));
// Three equal-weight tiles. The kingdom count is the length of the villages array, or 0 when it is
// absent.
stats.addView(stat("الممالك", String.valueOf(player.optJSONArray("villages")==null?0:player.optJSONArray("villages").length())), new LinearLayout.LayoutParams(0, dp(88), 1));
body.addView(stats, lp(-1, dp(92), 0, 8));

        renderProtectionCard(player);


        // Server-sent medals are preferred. When they are missing or empty, six placeholder medals
        // are built, so the medal card always appears.
        JSONArray medalArray = player.optJSONArray("medals");
        if (medalArray == null || medalArray.length() == 0) medalArray = placeholderMedals(player);
        if (medalArray.length() > 0) {
            LinearLayout medals = card(0xD80D263B, 0xFF8FA8BE, 18);
            medals.addView(section("الأوسمة والإنجازات"));

            TextView medalsHint = text("إنجازات الملك وأوسمته المكتسبة", 12, 0xFFBBD0DE);
            medalsHint.setGravity(Gravity.START);
            medals.addView(medalsHint);

            LinearLayout medalRows = new LinearLayout(this);
            medalRows.setOrientation(LinearLayout.HORIZONTAL);
            medalRows.setGravity(Gravity.CENTER);
            medalRows.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            // Every non-null medal gets an equal-weight tile in a single horizontal row, so all
            // tiles share the card width.
            for (int i = 0; i < medalArray.length(); i++) {
                JSONObject medal = medalArray.optJSONObject(i);
                if (medal != null) {
                    medalRows.addView(
                            badgeTile(medal),
                            new LinearLayout.LayoutParams(0, dp(118), 1)
                    );
                }
            }

            medals.addView(medalRows);

            body.addView(medals, lp(-1, -2, 0, 8));
        }
        // Missing values show 0 victories, 0 defeats and campaign level 1.
        LinearLayout history = card(0xD80D263B, 0xFF58748D, 18);
        history.addView(section("سجل الملك"));
        history.addView(pair("الانتصارات", String.valueOf(player.optInt("victories", 0))));
        history.addView(pair("الهزائم", String.valueOf(player.optInt("defeats", 0))));
        history.addView(pair("مرحلة الحملة", String.valueOf(player.optInt("campaignLevel", 1))));
        body.addView(history, lp(-1, -2, 0, 8));

        // Each row shows a capital prefix when is_capital is true, the display name, the level
        // (default 1) and the X/Y coordinates (default 0).
        JSONArray villages = player.optJSONArray("villages");
        LinearLayout owned = card(0xD80D263B, 0xFF58748D, 18);
        owned.addView(section("ممالك اللاعب"));
        if (villages == null || villages.length() == 0) owned.addView(text("لا توجد ممالك ظاهرة", 14, 0xFFDDE8F2));
        else for (int i = 0; i < villages.length(); i++) {
            JSONObject o = villages.optJSONObject(i);
            TextView row = text((o.optBoolean("is_capital") ? "العاصمة • " : "") + villageDisplayName(o, i) + "\n" + "المستوى " + o.optInt("level", 1) + "   •   الإحداثيات X" + o.optInt("x") + " / Y" + o.optInt("y"), 15, 0xFFFFFFFF);
            row.setPadding(dp(14), dp(10), dp(14), dp(10));
            WarTheme.applyBlock(row, 0);
            // The selected state lets the WarTheme block styling mark the capital row.
            row.setSelected(o.optBoolean("is_capital"));
            owned.addView(row, lp(-1, -2, 0, 5));
        }
        body.addView(owned, lp(-1, -2, 0, 8));

        // On the viewer's own profile, invite or join actions and message, attack or support
        // actions are not offered.
        if (!player.optBoolean("mine", false)) {
            renderAllianceRelationship(player);
            actions();
        }
    }

    /**
     * Without an alliance object, the card shows a no-alliance line. Otherwise it shows the name
     * and the viewer's role label, and the name opens the public alliance page when the alliance
     * has an id.
     */
    private void renderAllianceSummary(JSONObject target) {
        JSONObject alliance = target.optJSONObject("alliance");
        LinearLayout card = card(0xD80D263B, 0xFF58748D, 18);
        card.addView(section("التحالف"));
        if (alliance == null) {
            TextView empty = text("بدون تحالف", 15, 0xFFDDE8F2);
            empty.setGravity(Gravity.START);
            card.addView(empty);
        } else {
            String name = alliance.optString("name", "تحالف");
            String allianceId = alliance.optString("id", "");
            TextView title = text(name, 18, gold);
            title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            title.setGravity(Gravity.START);
            // With an empty id there is nothing to open, so the title stays plain text.
            if (!allianceId.isEmpty()) {
                title.setClickable(true);
                title.setOnClickListener(v -> onParticipationClick(this, allianceId, name, v));
            }
            card.addView(title);
            TextView info = text("الرتبة: " + roleLabel(alliance.optString("role", "member")), 14, 0xFFDDE8F2);
            info.setGravity(Gravity.START);
            card.addView(info);
        }
        body.addView(card, lp(-1, -2, 0, 8));
    }

    /**
     * The flags are checked in priority order: invitePending, canInvite, joinRequestPending, then
     * canRequestJoin, which also needs an alliance object. Pending states show a disabled button.
     * When no flag matches, no card is added.
     */
    private void renderAllianceRelationship(JSONObject target) {
        JSONObject relationship = target.optJSONObject("allianceRelationship");
        if (relationship == null) return;
        JSONObject alliance = target.optJSONObject("alliance");
        LinearLayout card = card(0xE70B2030, 0xFFFFC857, 18);
        card.addView(section("الانضمام والتحالف"));
        Button action = null;
        if (relationship.optBoolean("invitePending", false)) {
            action = profileButton("تم إرسال الدعوة • بانتظار الرد");
            action.setEnabled(false);
        } else if (relationship.optBoolean("canInvite", false)) {
            action = profileButton("إرسال دعوة للانضمام لتحالفي");
            // An invite sends the target uid with an empty alliance id, so the payload carries
            // only "uid".
            action.setOnClickListener(v -> forwardInviteClick(this, v));
        } else if (relationship.optBoolean("joinRequestPending", false)) {
            action = profileButton("طلب الانضمام مُرسل • بانتظار الرد");
            action.setEnabled(false);
        } else if (relationship.optBoolean("canRequestJoin", false) && alliance != null) {
            String allianceId = alliance.optString("id", "");
            action = profileButton(MessageFormatter.concatTwo("طلب الانضمام إلى ", alliance.optString("name", "التحالف")));
            // A join request sends only the alliance id of the profile's alliance.
            action.setOnClickListener(v -> forwardAllianceRelationshipClick(this, allianceId, v));
        }
        if (action == null) return;
        card.addView(action, new LinearLayout.LayoutParams(-1, dp(54)));
        body.addView(card, lp(-1, -2, 0, 8));
    }

    /**
     * Disables the button and shows a sending label before the request, which prevents double
     * submits. The payload always holds "action" and adds "uid" or "allianceId" only when
     * non-empty. Both callbacks switch to the UI thread. On success the button stays disabled with
     * a sent label. On failure it is re-enabled, its old label comes back, and a dialog explains
     * the error.
     */
    private void profileAllianceAction(Button button, String action, String targetUid, String allianceId) {
        button.setEnabled(false);
        String oldLabel = button.getText().toString();
        button.setText("جارٍ الإرسال…");
        try {
            JSONObject payload = new JSONObject();
            payload.put("action", action);
            if (targetUid != null && !targetUid.isEmpty()) payload.put("uid", targetUid);
            if (allianceId != null && !allianceId.isEmpty()) payload.put("allianceId", allianceId);
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, payload, new PlayerProfileAllianceActionCallback(this, button, oldLabel));
        } catch (Exception e) {
            // Building the payload failed before any request went out, so the button is restored
            // just as in the failure callback.
            button.setEnabled(true);
            button.setText(oldLabel);
            RoyalDialog.problem(this, "تعذر تجهيز طلب التحالف. حاول مرة أخرى.");
        }
    }

    /**
     * Upper-cases the error with Locale.US and checks substrings, so "err: alliance_full" matches
     * ALLIANCE_FULL. A null or unmatched error gives the generic failure text.
     */
    private String allianceError(String error) {
        String code = error == null ? "" : error.toUpperCase(Locale.US);
        if (code.contains("ALREADY_IN_ALLIANCE")) return "اللاعب منضم إلى تحالف بالفعل";
        if (code.contains("REQUEST_EXISTS")) return "طلب الانضمام موجود بالفعل";
        if (code.contains("ALLIANCE_FULL")) return "التحالف مكتمل العدد";
        if (code.contains("NO_PERMISSION")) return "رتبتك لا تسمح بإرسال الدعوات";
        return "تعذر تنفيذ طلب التحالف";
    }

    /**
     * Applies RoyalUi styling, then sets a 13sp text size for the longer invite and join labels.
     */
    private Button profileButton(String label) {
        Button button = new Button(this);
        button.setText(label);
        RoyalUi.button(button);
        button.setTextSize(13);
        return button;
    }

    /**
     * Returns the alliance name for the header line, or a no-alliance label when the name is
     * missing or becomes empty after cleaning.
     */
    private String alliance(JSONObject player) {
        JSONObject alliance = player.optJSONObject("alliance");
        String name = alliance == null ? "" : alliance.optString("name", "").trim();
        // Strip a trailing long numeric suffix (e.g. an id) from the alliance name
        name = name.replaceAll("\\s*-?\\d{8,}\\s*$", "").trim();
        return name.isEmpty() ? "بدون تحالف" : name;
    }

    /**
     * Two rows of two equal tiles. Message and attack go on the first row; troop support and
     * resource transfer go on the second.
     */
    private void actions() {
        LinearLayout card = card(0xE70B2030, 0xFFFFC857, 20);
        card.addView(section("التعامل مع الملك"));
        LinearLayout row1 = new LinearLayout(this);
        row1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        row1.addView(action("رسالة", R.drawable.ic_profile_message, this::composeMessage), new LinearLayout.LayoutParams(0, dp(72), 1));
        row1.addView(action("هجوم", R.drawable.ic_profile_attack, () -> openTroops("attack")), new LinearLayout.LayoutParams(0, dp(72), 1));
        card.addView(row1);
        LinearLayout row2 = new LinearLayout(this);
        row2.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        row2.addView(action("تعزيز قوات", R.drawable.ic_profile_support, () -> openTroops("support")), new LinearLayout.LayoutParams(0, dp(72), 1));
        row2.addView(action("تعزيز موارد", R.drawable.ic_profile_trade, this::openResources), new LinearLayout.LayoutParams(0, dp(72), 1));
        card.addView(row2);
        body.addView(card, lp(-1, -2, 0, 8));
    }

    /**
     * ComposeMessageActivity receives the peer's uid and the display name captured during render.
     */
    private void composeMessage() {
        Intent intent = new Intent(this, ComposeMessageActivity.class);
        intent.putExtra("peerUid", uid);
        intent.putExtra("peerName", displayName);
        startActivity(intent);
    }

    // Opens the first activity class (by simple name in this package) that can be started
    private void openAny(String... names) {
        for (String name : names) {
            try {
                Class<?> target = Class.forName(getPackageName() + "." + name);
                Intent intent = new Intent(this, target);
                intent.putExtra("target_uid", uid);
                startActivity(intent);
                return;
            } catch (Exception ignored) {}
        }
        GameToast.makeText(this, "سيتم فتح هذه الخدمة من صفحة المملكة", 0).show();
    }

    /**
     * Starts AttackOrderActivity with only the target uid and name, with no village extras.
     */
    private void pvp(String mode) {
        Intent intent = new Intent(this, AttackOrderActivity.class);
        intent.putExtra("target_uid", uid);
        intent.putExtra("target_name", displayName);
        startActivity(intent);
    }

    /**
     * ResourceTransferActivity opens only after a target village has been picked.
     */
    private void openResources() {
        pickTargetVillage((targetVillageId, targetVillageName) -> forwardOpenResourcesVillage(this, targetVillageId, targetVillageName));
    }

    /**
     * mode ("attack" or "support") is passed through to AttackOrderActivity, together with the
     * picked village id and name.
     */
    private void openTroops(String mode) {
        pickTargetVillage((targetVillageId, targetVillageName) -> forwardOpenTroops(this, mode, targetVillageId, targetVillageName));
    }

    /**
     * Callback for a chosen target village, with an id always greater than zero.
     */
    public interface VillagePick {
        void picked(long villageId, String villageName);
    }

    /**
     * No villages shows a problem dialog. Exactly one village skips the dialog. Several villages
     * show a list whose labels have a capital prefix where it applies. In every case the id is
     * read from "id", else "villageId", and a non-positive id shows a problem dialog instead of
     * calling back.
     */
    private void pickTargetVillage(VillagePick callback) {
        if (profileVillages == null || profileVillages.length() == 0) {
            RoyalDialog.problem(this, "لا توجد قرية مستهدفة متاحة لهذا اللاعب.");
            return;
        }
        if (profileVillages.length() == 1) {
            JSONObject only = profileVillages.optJSONObject(0);
            long id = only == null ? 0L : only.optLong("id", only.optLong("villageId", 0L));
            if (id > 0L) callback.picked(id, villageDisplayName(only, 0));
            else RoyalDialog.problem(this, "تعذر تحديد القرية المستهدفة.");
            return;
        }
        String[] names = new String[profileVillages.length()];
        for (int i = 0; i < profileVillages.length(); i++) {
            JSONObject o = profileVillages.optJSONObject(i);
            names[i] = o != null && o.optBoolean("is_capital") ? "العاصمة • " + villageDisplayName(o, i) : villageDisplayName(o, i);
        }
        new LocalizedAlertDialogBuilder(this)
                .setTitle("اختر القرية المستهدفة")
                .setItems(names, (d, which) -> forwardPickVillage(this, callback, d, which))
                .setNegativeButton("إلغاء", null)
                .show();
    }

    // Falls back to "<owner name><index>" when the village has no usable name
    private String villageDisplayName(JSONObject village, int index) {
        // The name comes from "village_name", else "name", trimmed. An empty name, or the generic
        // kingdom word, is replaced by the owner's display name (or that word when the owner is
        // blank) followed by index + 1. With a blank owner and index 0, the result is the kingdom
        // word followed by 1.
        String owner = "";
        String name = village.optString("village_name", village.optString("name", "")).trim();
        String fallback = "مملكة";
        if (!name.isEmpty() && !"مملكة".equals(name)) return name;
        // The local copy shadows the field, and a null field leaves owner empty.
        String displayName = this.displayName;
        if (displayName != null) owner = displayName.trim();
        return (!owner.isEmpty() ? owner : fallback) + (index + 1);
    }

    /**
     * Builds six fixed medals. Only the first two can be unlocked: the first when victories > 0,
     * the second when there is any victory or defeat. The other four are always locked.
     */
    private JSONArray placeholderMedals(JSONObject player) {
        JSONArray out = new JSONArray();
        addMedal(out,
                "badge_first_victory",
                "أول انتصار",
                "أول فوز في معركة",
                "badge_sword_00",
                "bronze",
                player.optInt("victories", 0) > 0);

addMedal(out,
                "badge_warrior",
                "المحارب",
                "المشاركة في المعارك",
                "badge_sword_00",
                "bronze",
                player.optInt("victories", 0) > 0 || player.optInt("defeats", 0) > 0);

        addMedal(out,
                "badge_builder",
                "سيد التطوير",
                "تطوير مباني المملكة",
                "badge_kingdom_10",
                "silver",
                false);

               addMedal(out,
                "badge_resource_collector",
                "جامع الموارد",
                "جمع الموارد والذهب",
                "badge_kingdom_15",
                "bronze",
                false);

        addMedal(out,
                "badge_alliance_hero",
                "بطل التحالف",
                "المساهمة في التحالف",
                "badge_kingdom_20",
                "silver",
                false);

       addMedal(out,
                "badge_voice_council",
                "مجلس الحرب",
                "المشاركة في المجلس الصوتي",
                "badge_war_10",
                "gold",
                false);

        return out;
    }

    /**
     * A JSONException from put is swallowed, and the medal is left out of the array.
     */
    private void addMedal(JSONArray array, String id, String title, String description, String icon, String tier, boolean unlocked) {
        try {
            JSONObject medal = new JSONObject();
            medal.put("id", id);
            medal.put("title", title);
            medal.put("description", description);
            medal.put("icon", icon);
            medal.put("tier", tier);
            medal.put("unlocked", unlocked);
            array.put(medal);
        } catch (Exception ignored) {}
    }

    /**
     * Maps a medal icon key to a drawable. badge_sword_05 reuses the sword_00 drawable, and any
     * unknown or empty key gets icon_accept.
     */
    private int badgeIcon(String icon) {
        if ("badge_sword_00".equals(icon)) return R.drawable.badge_sword_00;
        if ("badge_sword_05".equals(icon)) return R.drawable.badge_sword_00;
        if ("badge_kingdom_10".equals(icon)) return R.drawable.badge_kingdom_10;
        if ("badge_kingdom_15".equals(icon)) return R.drawable.badge_kingdom_15;
        if ("badge_kingdom_20".equals(icon)) return R.drawable.badge_kingdom_20;
        if ("badge_war_10".equals(icon)) return R.drawable.badge_war_10;

        if ("icon_attack".equals(icon)) return R.drawable.icon_attack;
        if ("icon_upgrade".equals(icon)) return R.drawable.icon_upgrade;
        if ("icon_gold".equals(icon)) return R.drawable.icon_gold;
        if ("icon_alliance".equals(icon)) return R.drawable.icon_alliance;
        if ("icon_sound".equals(icon)) return R.drawable.icon_sound;

        return R.drawable.icon_accept;
    }

    /**
     * A medal without an "unlocked" key counts as unlocked. Locked medals get an unselected block,
     * a dimmed icon at 0.62 alpha and the secondary text colour. Tapping the tile opens the detail
     * dialog.
     */
    private View badgeTile(final JSONObject medal) {
        LinearLayout tile = new LinearLayout(this);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER);
        tile.setPadding(dp(3), dp(4), dp(3), dp(4));
        final boolean unlocked = medal.optBoolean("unlocked", true);
        WarTheme.applyBlock(tile, 4);
        tile.setSelected(unlocked);
        ImageView icon = new ImageView(this);
        RemoteStyleAssets.apply(icon, badgeIcon(medal.optString("icon")));
        icon.setBackground(WarTheme.iconFrame(this, unlocked));
        icon.setPadding(dp(3), dp(3), dp(3), dp(3));
        icon.setAlpha(unlocked ? 1f : 0.62f);
        tile.addView(icon, new LinearLayout.LayoutParams(dp(42), dp(42)));
        // Titles wrap to two lines at most and are ellipsized within the 48dp slot.
        TextView title = text(medal.optString("title", "وسام"), 11, unlocked ? WarTheme.accent(this) : WarTheme.secondaryText(this));
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        tile.addView(title, new LinearLayout.LayoutParams(-1, dp(48)));
        tile.setOnClickListener(v -> forwardBadgeClick(this, medal, v));
        return tile;
    }

    /**
     * The tier defaults to "bronze". The status text uses the same unlocked-by-default rule as
     * badgeTile.
     */
    private void showBadge(JSONObject medal) {
        String tier = medal.optString("tier", "bronze");
        String status = medal.optBoolean("unlocked", true) ? "تم الإنجاز" : "لم يُفتح بعد";
        RoyalDialog.info(this,
                medal.optString("title", "وسام"),
                MessageFormatter.appendAndBuild(new StringBuilder().append(medal.optString("description", "إنجاز اللاعب")).append("\nالدرجة: "), tier, "\nالحالة: ", status),
                "تم");
    }

    /**
     * Builds an icon-and-label tile. Only the attack label gets block style 2, which sets it apart
     * from the other actions.
     */
    private View action(String label, int icon, Runnable click) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER);
        box.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        box.setPadding(dp(10), dp(7), dp(10), dp(7));
        ImageView image = new ImageView(this);
        RemoteStyleAssets.apply(image, icon);
        image.setBackground(WarTheme.iconFrame(this, false));
        image.setPadding(dp(4), dp(4), dp(4), dp(4));
        WarTheme.tintWarIcon(image, false);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dp(40), dp(40));
        iconLp.setMargins(dp(3), 0, dp(3), 0);
        box.addView(image, iconLp);
        TextView text = text(label, 15.5f, WarTheme.primaryText(this));
        text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        text.setPadding(dp(2), 0, dp(2), 0);
        box.addView(text, new LinearLayout.LayoutParams(0, -1, 1));
        WarTheme.applyBlock(box, "هجوم".equals(label) ? 2 : 0);
        // Press animation: shrink, then restore and run the action
        box.setOnClickListener(v -> forwardActionPress(v, click));
        return box;
    }

    /**
     * Builds a header strip whose icon is chosen from the title text, with the title in the accent
     * colour.
     */
    private View section(String title) {
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        bar.setPadding(dp(9), dp(5), dp(9), dp(5));
        bar.setBackground(WarTheme.header(this));
        ImageView icon = new ImageView(this);
        RemoteStyleAssets.apply(icon, sectionIcon(title));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        WarTheme.tintWarIcon(icon, true);
        bar.addView(icon, new LinearLayout.LayoutParams(dp(28), dp(28)));
        TextView text = text(title, 17, WarTheme.accent(this));
        text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        bar.addView(text, new LinearLayout.LayoutParams(0, dp(38), 1));
        return bar;
    }

    /**
     * The first match wins. The join-and-alliance section title contains the alliance word, so it
     * gets the alliance icon. Titles that match nothing get the stats icon.
     */
    private int sectionIcon(String title) {
        if (title.contains("تحالف")) return R.drawable.icon_alliance;
        if (title.contains("ممالك")) return R.drawable.nav_city_icon;
        if (title.contains("حماية") || title.contains("تسجيل")) return R.drawable.ic_profile_support;
        if (title.contains("التعامل")) return R.drawable.ic_profile_message;
        return R.drawable.nav_stats_icon;
    }

    // Only the fill color selects the block style; stroke and radius are not used
    private LinearLayout card(int fill, int stroke, int radius) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(14), dp(13), dp(14), dp(13));
        // Only the header fill 0xEB0A2032 picks style 3. Every other fill gets style 0.
        WarTheme.applyBlock(box, fill == 0xEB0A2032 ? 3 : 0);
        return box;
    }

    /**
     * Renders the label over the value. valueStart skips the newline, so a 7-character label has
     * its value span from 8 to the end. The label is drawn small at 12dp in the secondary colour,
     * and the value large at 21dp, bold, in the accent colour.
     */
    private TextView stat(String label, String value) {
        TextView t = new TextView(this);
        String full = MessageFormatter.concatThree(label, "\n", value);
        SpannableString spannable = new SpannableString(full);
        int valueStart = label.length() + 1;
        spannable.setSpan(new ForegroundColorSpan(WarTheme.secondaryText(this)), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(12, true), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(WarTheme.accent(this)), valueStart, full.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(21, true), valueStart, full.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), valueStart, full.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        t.setText(spannable);
        t.setGravity(Gravity.CENTER);
        t.setPadding(dp(6), dp(7), dp(6), dp(7));
        WarTheme.applyBlock(t, 4);
        return t;
    }

   

    /**
     * The key and value are separated by five spaces on a single line.
     */
    private TextView pair(String k, String v) {
        TextView t = text(MessageFormatter.concatThree(k, "     ", v), 15, WarTheme.primaryText(this));
        t.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        return t;
    }

    /**
     * Every text in this screen is centred, padded by 7dp and given a soft dark shadow. Only the
     * listed marker colours are remapped to theme colours; any other colour is used as given.
     */
    private TextView text(String s, float sp, int color) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextSize(sp);
        // Fixed marker colors are replaced by the current theme's colors
        if (color == 0xFFFFFFFF || color == 0xFFDDE8F2 || color == 0xFFBBD0DE) color = WarTheme.primaryText(this);
        else if (color == gold) color = WarTheme.accent(this);
        t.setTextColor(color);
        t.setGravity(android.view.Gravity.CENTER);
        t.setPadding(dp(7), dp(7), dp(7), dp(7));
        t.setShadowLayer(1.5f, 0, 1f, 0x77000000);
        return t;
    }

    /**
     * Rounds to the nearest pixel and never returns less than 1. At density 2.75, dp(14) becomes
     * (int) (38.5 + 0.5) = 39, and dp(0) becomes 1, so lp(-1, -2, 0, 8) gets a 1px top margin.
     */
    private int dp(float value) {
        return Math.max(1, (int) (value * getResources().getDisplayMetrics().density + 0.5f));
    }

    /**
     * top and bottom are in dp and left and right are 0. Callers pass -1 for MATCH_PARENT and -2
     * for WRAP_CONTENT.
     */
    private LinearLayout.LayoutParams lp(int w, int h, int top, int bottom) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h);
        p.setMargins(0, dp(top), 0, dp(bottom));
        return p;
    }

    /**
     * The bar stays as body's first child for the activity's whole life, because
     * clearRenderedProfile never removes index 0.
     */
    private LinearLayout titleBar(String titleText) {
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(android.view.Gravity.CENTER);
        bar.setBackground(WarTheme.header(this));
        TextView title = text(titleText, 22, WarTheme.accent(this));
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        bar.addView(title);
        return bar;
    }

    /**
     * Any unknown or missing role shows the member label.
     */
    private String roleLabel(String role) {
        if ("leader".equals(role)) return "القائد";
        if ("deputy".equals(role)) return "نائب القائد";
        if ("officer".equals(role)) return "ضابط حرب";
        if ("recruiter".equals(role)) return "مسؤول التجنيد";
        return "عضو";
    }

    /**
     * Locale.US keeps comma grouping and Western digits whatever the device locale.
     */
    private String fmt(long n) { return String.format(Locale.US, "%,d", n); }

    /**
     * A value of 0 or less shows the unavailable text. Otherwise it formats in the device's
     * default time zone with Western digits, for example 2024/01/05  14:03:09.
     */
    private String registrationText(long value) {
        if (value <= 0L) return "غير متاح";
        return new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss", Locale.US).format(new Date(value));
    }

    /**
     * Rounds up to whole seconds, so 1 ms shows 0 days 00:00:01 and never reaches zero while any
     * time remains. Negative input clamps to 0. 90,061,000 ms gives 1 day 01:01:01.
     */
    private String protectionCountdown(long millis) {
        long seconds = (Math.max(0L, millis) + 999L) / 1000L;
        long days = seconds / 86_400L;
        seconds %= 86_400L;
        long hours = seconds / 3_600L;
        seconds %= 3_600L;
        long minutes = seconds / 60L;
        seconds %= 60L;
        return String.format(Locale.US, "%d يوم %02d:%02d:%02d", days, hours, minutes, seconds);
    }

    private void renderProtectionCard(JSONObject player) {
        // Reads "protectionUntil", else "shieldUntil", and "registeredAt", else "createdAt". Both
        // are stored for profileTick.
        protectionUntilMs = com.mivovex.GameTime.parse(player.optString("protectionUntil", player.optString("shieldUntil", "")));
        registeredAtMs = com.mivovex.GameTime.parse(player.optString("registeredAt", player.optString("createdAt", "")));
        LinearLayout status = card(0xE7133041, 0xFF4E91AC, 18);
        // The section title is chosen once, at render time. When the shield later runs out, the
        // tick changes the text but the title stays.
        status.addView(section(protectionUntilMs > com.mivovex.GameTime.now(this) ? "حماية اللاعب" : "بيانات التسجيل"));
        protectionInfo = text("", 15, 0xFFFFFFFF);
        protectionInfo.setGravity(Gravity.CENTER);
        protectionInfo.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        status.addView(protectionInfo, new LinearLayout.LayoutParams(-1, dp(68)));
        body.addView(status, lp(-1, -2, 0, 8));
        // Removing any pending tick before running a new one keeps a re-render from leaving two
        // chains posting every second.
        timerHandler.removeCallbacks(profileTick);
        profileTick.run();
    }

    /**
     * Stops the countdown chain. A late profile result is dropped separately by the isDestroyed
     * check in load.
     */
    @Override public void onDestroy() {
        timerHandler.removeCallbacks(profileTick);
        super.onDestroy();
    }

    // Bridges used by the callback, listener and runnable helpers.
    static void forwardComposeMessage(PlayerProfileActivity p) { p.composeMessage(); }
    static void forwardAttackTroops(PlayerProfileActivity p) { p.openTroops("attack"); }
    static void forwardSupportTroops(PlayerProfileActivity p) { p.openTroops("support"); }
    static void forwardOpenResources(PlayerProfileActivity p) { p.openResources(); }
    static void forwardBadgeClick(PlayerProfileActivity p, JSONObject medal, View v) { p.showBadge(medal); }
    static void forwardInviteClick(PlayerProfileActivity p, View v) { p.profileAllianceAction((Button) v, "alliance_invite", p.uid, ""); }
    static void forwardAllianceRelationshipClick(PlayerProfileActivity p, String allianceId, View v) { p.profileAllianceAction((Button) v, "alliance_request_join", "", allianceId); }
    static void onParticipationClick(PlayerProfileActivity p, String allianceId, String name, View v) { AlliancePublicActivity.open(p, allianceId, name); }
    static void forwardOpenResourcesVillage(PlayerProfileActivity p, long targetVillageId, String targetVillageName) {
        Intent intent = new Intent(p, ResourceTransferActivity.class);
        intent.putExtra("target_uid", p.uid);
        intent.putExtra("target_name", p.displayName);
        intent.putExtra("target_village_id", targetVillageId);
        intent.putExtra("target_village_name", targetVillageName);
        p.startActivity(intent);
    }
    static void forwardOpenTroops(PlayerProfileActivity p, String mode, long targetVillageId, String targetVillageName) {
        Intent intent = new Intent(p, AttackOrderActivity.class);
        intent.putExtra("target_uid", p.uid);
        intent.putExtra("target_name", p.displayName);
        intent.putExtra("target_village_id", targetVillageId);
        intent.putExtra("target_village_name", targetVillageName);
        intent.putExtra("mode", mode);
        p.startActivity(intent);
    }
    static void forwardPickVillage(PlayerProfileActivity p, VillagePick callback, DialogInterface d, int which) {
        // which indexes profileVillages directly, because names was built from that same array in
        // the same order.
        JSONObject selected = p.profileVillages.optJSONObject(which);
        if (selected == null) return;
        long id = selected.optLong("id", selected.optLong("villageId", 0L));
        if (id <= 0L) RoyalDialog.problem(p, "تعذر تحديد القرية المستهدفة.");
        else callback.picked(id, p.villageDisplayName(selected, which));
    }
    // Press animation: shrink, then restore and run the action.
    static void forwardActionPress(View v, Runnable click) { v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(65).withEndAction(() -> forwardActionRelease(v, click)).start(); }
    static void forwardActionRelease(View v, Runnable click) {
        // The action runs only after the 65 ms shrink ends, at the same time as the 90 ms restore
        // starts.
        v.animate().scaleX(1f).scaleY(1f).setDuration(90).start();
        click.run();
    }
}
