/*
 * Runs the world PvP map screen. It lays a full-screen interactive map under zoom buttons, a
 * coordinate badge, a search bar and a target card, then loads villages, the player's army,
 * alliance targets and world-kingdom state from the game backend. Tapping a village stores it in
 * `target` and calls showTarget, which uses the mine, protection and active-village flags to pick
 * the troop inputs and action buttons to show; each button leads to a confirmation dialog, then a
 * backend call whose reply returns through runOnUiThread into an apply…Result method. Map reloads
 * are single-flight through mapLoading and debounced through refreshVisible on mapHandler, which
 * also carries the protection countdown and the scout dialog's ad-readiness tick. The scout flow
 * either spends gold or counts verified rewarded ads, and starts the scout by itself once enough
 * ads are counted.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.internal.ads.bj0;
import com.google.android.gms.internal.ads.yw;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All mutable state below lives on the activity instance; the backend replies shown here are moved
 * onto the UI thread with runOnUiThread before they touch these fields or any view.
 */
public class WorldPvpActivity extends Activity {

    /**
     * The last map page from the server. applyMapResult clears and refills it on each successful
     * reply, and both name search and the pending alliance-target lookup scan only this list.
     */
    private final ArrayList<JSONObject> villages = new ArrayList<>();
    /**
     * Main-looper handler for the delayed work: the protection countdown, the debounced silent
     * reload, the one automatic map retry and the scout dialog tick. Callers remove a runnable
     * before posting it again, so at most one copy of each is queued.
     */
    private final Handler mapHandler = new Handler(Looper.getMainLooper());

    private InteractiveWorldMapView map;
    private FrameLayout root;
    private TextView coordinates, status;
    private TextView targetTitle, targetMeta, available;
    private EditText search, inf, arch, cav, art;
    private Button allianceTargetButton, attack, scout, support, resourceSupport;
    private SmartSync.Poller smartPoll;
    /**
     * The village whose card is open, or null when no card is shown; dismissTargetCard resets it,
     * and every action method returns early when it is null.
     */
    private JSONObject target;
    /**
     * Set true only around calls that move the map view from code, so onMapCoordinatesChanged does
     * not schedule a reload for a move the screen caused itself.
     */
    private boolean applyingMap = false;
    /**
     * Single-flight guard: while set, loadMap returns without sending. applyMapResult clears it on
     * every reply, and loadMap clears it when building the request throws.
     */
    private boolean mapLoading = false;
    /**
     * Lets the first map reply center on the player's own village exactly once; later replies keep
     * the user's panning.
     */
    private boolean centeredOnMine = false;
    private boolean inAlliance = false;
    private boolean canManageAllianceTargets = false;
    /**
     * Counts automatic retries after a failed load that left no villages on screen; it allows one
     * retry and is reset to 0 by any successful reply.
     */
    private int mapAutoRetry = 0;
    /**
     * The alliance's active targets from the last successful alliance-state reply;
     * activeAllianceTargetFor matches entries by targetVillageId.
     */
    private JSONArray allianceTargets = new JSONArray();
    /**
     * Movements from the last map reply, kept so applyVillagePage can hand them to the view again
     * together with the village list.
     */
    private JSONArray latestMovements;
    /**
     * A village to open from the launching intent. The id, uid and action below are read in
     * onCreate and cleared together by focusPendingAllianceTarget once the village turns up in a
     * map page.
     */
    private long pendingAllianceTargetVillageId = 0;
    private String pendingAllianceTargetUid = "";
    private String pendingAllianceTargetAction = "";

    /**
     * Army counts from the server snapshot, indexed 0 infantry, 1 archers, 2 cavalry, 3 artillery.
     * The same order is used by serverUnitNames, the four unit keys in applyServerArmy and the
     * four count getters.
     */
    private final long[] serverArmy = {0, 0, 0, 0};
    private final String[] serverUnitNames = {"المشاة", "الرماة", "الفرسان", "المدفعية"};
    /**
     * Stays false until the first army snapshot arrives. Until then, "All" starts a load instead
     * of filling in a zero, and the available line shows a loading notice.
     */
    private boolean armyLoaded = false;

    /**
     * Single-flight flag for loadServerArmy, cleared in its reply whether the call succeeds or
     * fails.
     */
    private boolean armyLoading = false;
    private LinearLayout troopSection, actionSection;
    /**
     * Id and name of the village the last map reply marked as the player's own. When the id is
     * positive, attack, support, scout and resource transfer send it as the source village instead
     * of ActiveVillage.id.
     */
    private long activeMapVillageId = 0L;
    private String activeMapVillageName = "";

    /**
     * Scout defaults. showScoutConditions overwrites all three from ServerUiConfig each time the
     * dialog opens, and clean() uses the current values in its not-enough-gold message.
     */
    private int scoutAdsRequired = 4;
    private long scoutGoldCost = 20L;
    private long scoutAdReward = 5L;
    /**
     * The scout dialog's own copy of the target, so closing the card, which nulls `target`, does
     * not lose the village being scouted.
     */
    private JSONObject scoutDialogTarget;
    private Button scoutPayButton, scoutAdButton;
    private TextView scoutGoldText, scoutAdsText;
    /**
     * Verified rewarded ads counted for the open scout dialog. It is reset to 0 whenever the
     * dialog opens, so ads watched during an earlier dialog never count.
     */
    private int scoutAdsWatched = 0;
    /**
     * True while a rewarded ad is on screen; updateScoutConditions disables both the pay and ad
     * buttons while it is set.
     */
    private boolean scoutAdShowing = false;
    private AlertDialog scoutConditionsDialog;

    /**
     * Per-second countdown for a protected target's card. It stops by itself once the target is
     * gone, unprotected or off screen. At zero it clears the flag, redraws the card as attackable
     * and reloads the map quietly. A remaining value of -1 (no usable field) never equals 0, so it
     * keeps refreshing the generic text instead.
     */
    private final Runnable protectionTick = new Runnable() {
        @Override public void run() {
            if (target == null || !target.optBoolean("protected", false) || targetCard.getVisibility() != View.VISIBLE) return;
            long remaining = protectionRemainingSeconds(target);
            if (remaining == 0L) {
                // Clearing the flag makes showTarget treat the village as hostile, and it fails
                // this runnable's own guard on any later run, so the countdown ends.
                try { target.put("protected", false); } catch (Exception ignored) {}
                showTarget();
                loadMap(true);
                return;
            }
            available.setText(protectionExplanation(target));
            // Reschedules itself using the delay GameTime.nextSecondDelay returns, while onPause,
            // showTarget and dismissTargetCard remove it to stop the loop.
            mapHandler.postDelayed(this, GameTime.nextSecondDelay(WorldPvpActivity.this));
        }
    };


    /**
     * Quiet reload of the visible area. It is posted 700 ms after a programmatic jump and 1800 ms
     * after user panning, and removed before each repost, so a burst of moves ends in one request.
     */
    private final Runnable refreshVisible = () -> loadMap(true);
    /**
     * Every 500 ms while the scout dialog is showing, redraws its buttons so the ad button turns
     * on as soon as a preloaded ad becomes ready. Once the dialog closes it stops rescheduling,
     * and onScoutDialogDismissed also removes it.
     */
    private final Runnable scoutAdReadyTick = new Runnable() {
        @Override public void run() {
            if (scoutConditionsDialog != null && scoutConditionsDialog.isShowing()) {
                updateScoutConditions();
                mapHandler.postDelayed(this, 500L);
            }
        }
    };
    /**
     * Posted by message() 3200 ms after each new status text, then removed and reposted by the
     * next message, so a text is hidden 3.2 s after the most recent one.
     */
    private final Runnable hideStatus = new WorldPvpRunnable(this, 6);

    /**
     * Finds the active alliance target for a village. It takes the id from villageId, else id, and
     * returns the first allianceTargets entry with a matching targetVillageId; an id of 0 skips
     * the list. With no list match it falls back to the village's own allianceTarget object.
     * Example: a village with id 42 and a list entry with targetVillageId 42 returns that entry,
     * even when the village also carries its own allianceTarget.
     */
    private JSONObject activeAllianceTargetFor(JSONObject village) {
        if (village == null) return null;
        long villageId = village.optLong("villageId", village.optLong("id", 0));
        for (int i = 0; i < allianceTargets.length(); i++) {
            JSONObject t = allianceTargets.optJSONObject(i);
            if (t != null && villageId > 0 && t.optLong("targetVillageId", 0) == villageId) return t;
        }
        return village.optJSONObject("allianceTarget");
    }

    /**
     * Hands the view a new ArrayList rather than the villages field, so the next applyMapResult
     * clearing villages does not empty the list the view was given.
     */
    private void applyVillagePage() {
        map.setVillages(new ArrayList<>(villages));
        // Movements are sent only when a map reply carried a movements array.
        if (latestMovements != null) map.setMovements(latestMovements);
    }

    /**
     * Setup order matters: the intent extras must be read before the first map reply can call
     * focusPendingAllianceTarget, and build() must create `map` and `root` before anything touches
     * them. The alliance state, army, map and world kingdom then load in parallel.
     */
    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        GameTime.ensureFresh(this);
        ImmersiveUi.apply(this);
        // Missing string extras come back null; they are turned into "" so the isEmpty and equals
        // checks in applyMapResult and focusPendingAllianceTarget never meet null.
        pendingAllianceTargetVillageId = getIntent().getLongExtra("alliance_target_village_id", 0L);
        pendingAllianceTargetUid = getIntent().getStringExtra("alliance_target_uid");
        if (pendingAllianceTargetUid == null) pendingAllianceTargetUid = "";
        pendingAllianceTargetAction = getIntent().getStringExtra("alliance_target_action");
        if (pendingAllianceTargetAction == null) pendingAllianceTargetAction = "";
        build();
        forceMapDirection();
        loadAllianceTargets();
        // The poller gets a 7000 ms period here but is only resumed in onResume and paused in
        // onPause.
        smartPoll = new SmartSync.Poller(this, 7000L, new WorldPvpRunnable(this, 2));
        loadServerArmy(); syncWorldThenLoad(); loadWorldKingdom();
        // When the intent asks for reports, the reports request starts 250 ms after creation, on a
        // handler bound to the main thread that onCreate runs on.
        if (getIntent().getBooleanExtra("open_reports", false)) new Handler().postDelayed(this::showReports, 250);
    }

    /**
     * Each return to the screen reloads the army, the visible map area and the world kingdom. It
     * also restarts the protection countdown that onPause removed, but only when a protected
     * foreign village is still selected.
     */
    @Override public void onResume() {
        super.onResume(); ImmersiveUi.apply(this); forceMapDirection();
        // LTR is applied again 300 ms and 1300 ms after resume, on top of the immediate call.
        root.postDelayed(this::forceMapDirection, 300L);
        root.postDelayed(this::forceMapDirection, 1300L);
        loadServerArmy(); loadMap(true); loadWorldKingdom(); if (target != null && !target.optBoolean("mine", false) && target.optBoolean("protected", false)) mapHandler.post(protectionTick);
        if (smartPoll != null) smartPoll.resume();
    }

    /**
     * Stops the countdown and the poller before the activity leaves the foreground; onResume
     * restarts both.
     */
    @Override public void onPause() {
        mapHandler.removeCallbacks(protectionTick);
        if (smartPoll != null) smartPoll.pause();
        super.onPause();
    }

    /**
     * Forces left-to-right layout on the content view, root and map, so the map's gravity and
     * margins are not mirrored in a right-to-left locale. The card rows opt back into RTL
     * themselves. Any Throwable is swallowed, so a direction failure never stops the screen.
     */
    private void forceMapDirection() {
        try {
            View content = getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null) content.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (root != null) root.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (map != null) map.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable ignored) {}
    }


    /**
     * Builds the view tree in a FrameLayout where later children draw on top: map, coordinate
     * badge, zoom column, target card, search bar, status line, and last the full-screen dismiss
     * shield. showTarget calls bringToFront on the card, which lifts it above the shield.
     */
    private void build() {
        // Resize mode lets the bottom search bar move up above the soft keyboard instead of being
        // covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        root = new FrameLayout(this);
        root.setBackgroundColor(0xff17334a);

        map = new InteractiveWorldMapView(this);
        root.addView(map, new FrameLayout.LayoutParams(-1, -1));
        // Map events: a tapped village opens the card, a tapped empty spot starts the new-village
        // check, a world kingdom opens its own screen, and center moves update the badge and
        // schedule a reload.
        map.setOnVillage(village -> selectVillageFromMap(village));
        map.setOnEmpty(this::offerExpansion);
        map.setOnWorldKingdom(this::openWorldKingdom);
        map.setOnCenter((x, y) -> onMapCoordinatesChanged(x, y));

        // Placeholder text shown until the map reports its first center through
        // onMapCoordinatesChanged.
        coordinates = text("X 50 • Y 50", 12, 0xffeaf4ff);
        coordinates.setPadding(dp(6), 0, dp(6), 0);
        coordinates.setBackground(bg(0xb80a1b2a, 0x99d6ad54, 15));
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(dp(118), dp(30), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        cp.topMargin = dp(8);
        root.addView(coordinates, cp);

        LinearLayout zoom = new LinearLayout(this);
        zoom.setOrientation(LinearLayout.VERTICAL);
        zoom.setGravity(Gravity.CENTER);
        zoom.setPadding(dp(3), dp(3), dp(3), dp(3));
        zoom.setBackground(bg(0xc90a1b2a, 0x99d6ad54, 16));
        Button plus = new Button(this);
        plus.setText("+");
        plus.setTextColor(Color.WHITE);
        plus.setTextSize(21);
        plus.setMinWidth(0);
        plus.setMinHeight(0);
        plus.setPadding(0, 0, 0, 0);
        plus.setBackground(bg(0xb8123c56, 0x66ffd36b, 11));
        plus.setContentDescription("تكبير الخريطة");
        plus.setOnClickListener(new WorldPvpClickListener(this, 0));
        Button minus = new Button(this);
        minus.setText("−");
        minus.setTextColor(Color.WHITE);
        minus.setTextSize(21);
        minus.setMinWidth(0);
        minus.setMinHeight(0);
        minus.setPadding(0, 0, 0, 0);
        minus.setBackground(bg(0xb8123c56, 0x66ffd36b, 11));
        minus.setContentDescription("تصغير الخريطة");
        minus.setOnClickListener(new WorldPvpClickListener(this, 1));
        zoom.addView(plus, new LinearLayout.LayoutParams(dp(40), dp(39)));
        LinearLayout.LayoutParams minusParams = new LinearLayout.LayoutParams(dp(40), dp(39));
        minusParams.topMargin = dp(3);
        zoom.addView(minus, minusParams);
        // The zoom column is sized to its content: 39 + 3 + 39 dp of buttons plus 3 dp padding top
        // and bottom gives 87 dp, and 40 dp plus 3 dp each side gives 46 dp.
        FrameLayout.LayoutParams zp = new FrameLayout.LayoutParams(dp(46), dp(87), Gravity.TOP | Gravity.LEFT);
        zp.leftMargin = dp(12);
        zp.topMargin = dp(12);
        root.addView(zoom, zp);

        makeTargetCard();
        makeSearchBar();

        status = text("", 13, 0xffffd36b);
        status.setBackground(bg(0xd9071827, 0x667f94a8, 13));
        FrameLayout.LayoutParams sp = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        sp.setMargins(dp(30), dp(68), dp(30), 0);
        root.addView(status, sp);
        status.setVisibility(View.GONE);
        // A transparent, clickable full-screen view shown with the card. Taps outside the card
        // land on it, and its listener closes the card instead of letting the tap reach the map.
        targetDismissShield = new View(this);
        targetDismissShield.setBackgroundColor(Color.TRANSPARENT);
        targetDismissShield.setClickable(true);
        targetDismissShield.setFocusable(true);
        targetDismissShield.setVisibility(View.GONE);
        targetDismissShield.setOnClickListener(new WorldPvpClickListener(this, 2));
        root.addView(targetDismissShield, new FrameLayout.LayoutParams(-1, -1));
        setContentView(root);
    }

    private FrameLayout targetCard;
    private View targetDismissShield;
    /**
     * Builds the hidden target card: title, meta line, availability text, the four-unit troop row,
     * the action row, the alliance-target button, and a close button pinned to the top-start
     * corner. The fixed row heights are 42 + 34 + 50 + 94 + 60 = 280 dp, plus 22 dp padding, which
     * fits the 312 dp base height. The alliance button adds 44 + 2 dp, which is why showTarget
     * adds 48 dp when it is visible.
     */
    private void makeTargetCard() {
        targetCard = new FrameLayout(this);
        targetCard.setVisibility(View.GONE);
        WarTheme.applyBlock(targetCard, 0);
        targetCard.setPadding(dp(14), dp(10), dp(14), dp(12));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        targetCard.addView(content, new FrameLayout.LayoutParams(-1, -1));

        targetTitle = text("", 20, 0xfff1c65c);
        targetTitle.setOnClickListener(new WorldPvpClickListener(this, 3));
        content.addView(targetTitle, new LinearLayout.LayoutParams(-1, dp(42)));
        targetMeta = text("", 12, 0xff9ddcff);
        content.addView(targetMeta, new LinearLayout.LayoutParams(-1, dp(34)));
        available = text("", 12, Color.WHITE);
        available.setGravity(Gravity.CENTER);
        available.setMaxLines(3);
        content.addView(available, new LinearLayout.LayoutParams(-1, dp(50)));

        troopSection = new LinearLayout(this);
        troopSection.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Numeric inputs, one per unit in serverArmy order; parseTroopInput reads them, and
        // clearTroops empties them after a successful send.
        inf = number("مشاة");
        arch = number("رماة");
        cav = number("فرسان");
        art = number("مدافع");
        // Each picker gets a Callable that reads serverArmy when "All" is pressed, so it fills in
        // the latest snapshot, not the one present when the card was built.
        troopSection.addView(troopPicker(inf, "مشاة", R.drawable.army_infantry_3d_v2, () -> getServerInfantryCount()), new LinearLayout.LayoutParams(0, dp(92), 1));
        troopSection.addView(troopPicker(arch, "رماة", R.drawable.army_archer_3d_v2, () -> getServerArcherCount()), new LinearLayout.LayoutParams(0, dp(92), 1));
        troopSection.addView(troopPicker(cav, "فرسان", R.drawable.army_cavalry_3d_v2, () -> getServerCavalryCount()), new LinearLayout.LayoutParams(0, dp(92), 1));
        troopSection.addView(troopPicker(art, "مدافع", R.drawable.army_cannon_3d, () -> getServerArtilleryCount()), new LinearLayout.LayoutParams(0, dp(92), 1));
        content.addView(troopSection, new LinearLayout.LayoutParams(-1, dp(94)));

        actionSection = new LinearLayout(this);
        actionSection.setGravity(Gravity.CENTER);
        actionSection.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Attack, scout and support go through confirmation dialogs, and resource support opens
        // the transfer screen. Resource support starts hidden because showTarget shows it only for
        // another of the player's own villages.
        attack = button("هجوم", 0xff087947);
        attack.setOnClickListener(new WorldPvpClickListener(this, 4));
        scout = button("استطلاع", 0xff075e8f);
        setGoldIcon(scout);
        scout.setOnClickListener(new WorldPvpClickListener(this, 5));
        support = button("تعزيز قوات", 0xff7a5412);
        support.setOnClickListener(new WorldPvpClickListener(this, 6));
        resourceSupport = button("تعزيز موارد", 0xff6b4a18);
        resourceSupport.setOnClickListener(new WorldPvpClickListener(this, 7));
        resourceSupport.setVisibility(View.GONE);
        LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(0, dp(52), 1);
        ap.setMargins(dp(3), dp(4), dp(3), 0);
        actionSection.addView(attack, ap);
        actionSection.addView(scout, ap);
        actionSection.addView(support, ap);
        actionSection.addView(resourceSupport, ap);
        content.addView(actionSection, new LinearLayout.LayoutParams(-1, dp(60)));
        // The fade-and-slide-in runs once, while the card is still hidden at build time, not each
        // time the card is shown.
        actionSection.setAlpha(0f);
        actionSection.setTranslationY(dp(10));
        actionSection.animate().alpha(1f).translationY(0f).setDuration(360).start();
        allianceTargetButton = button("🎯 هدف التحالف", 0xff8e2430);
        allianceTargetButton.setVisibility(View.GONE);
        allianceTargetButton.setOnClickListener(new WorldPvpClickListener(this, 8));
        LinearLayout.LayoutParams atp = new LinearLayout.LayoutParams(-1, dp(44));
        atp.setMargins(dp(4), dp(2), dp(4), 0);
        content.addView(allianceTargetButton, atp);

        Button close = new Button(this);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(22);
        close.setBackgroundColor(Color.TRANSPARENT);
        close.setOnClickListener(new WorldPvpClickListener(this, 9));
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(dp(42), dp(42), Gravity.TOP | Gravity.START);
        targetCard.addView(close, cp);

        // These initial parameters are replaced by positionTargetCard, which sets the width,
        // height, gravity and top margin each time the card is shown.
        root.addView(targetCard, new FrameLayout.LayoutParams(-1, dp(312)));
    }

    /**
     * Builds a search panel docked at the bottom and a round button that opens it. toggleSearchBar
     * shows exactly one of the two at a time.
     */
    private void makeSearchBar() {
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setPadding(dp(12), dp(8), dp(12), dp(10));
        WarTheme.applyBlock(bar, 0);
        bar.setVisibility(View.GONE);

        TextView title = text("بحث باسم اللاعب أو الإحداثيات X,Y", 12, 0xfff1c65c);
        title.setGravity(Gravity.START);
        bar.addView(title, new LinearLayout.LayoutParams(-1, dp(30)));

        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER);
        row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        search = new EditText(this);
        search.setSingleLine(true);
        search.setHint("اسم اللاعب أو 35,62");
        search.setTextColor(Color.WHITE);
        search.setHintTextColor(0xff91a1b2);
        // Plain text input, so the same field takes both player names and coordinates such as
        // 35,62.
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        search.setBackground(bg(0xff102031, 0xff5b7185, 14));
        search.setPadding(dp(14), 0, dp(14), 0);
        search.setFocusableInTouchMode(true);
        ImageButton go = new ImageButton(this);
        RemoteStyleAssets.apply(go, R.drawable.ic_search_royal);
        go.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        go.setBackground(bg(0xffb27a19, 0xffffd36b, 14));
        go.setOnClickListener(new WorldPvpClickListener(this, 10));

        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(0, dp(50), 1);
        sp.setMargins(dp(6), 0, 0, 0);
        row.addView(search, sp);
        row.addView(go, new LinearLayout.LayoutParams(dp(58), dp(50)));
        bar.addView(row);

        FrameLayout.LayoutParams bp = new FrameLayout.LayoutParams(-1, dp(98), Gravity.BOTTOM);
        bp.setMargins(dp(14), 0, dp(14), dp(14));
        root.addView(bar, bp);

        ImageButton open = new ImageButton(this);
        RemoteStyleAssets.apply(open, R.drawable.ic_search_royal);
        open.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A corner radius of 99 dp on a 58 dp square draws a full circle.
        open.setBackground(bg(0xee10283b, 0xffffd36b, 99));
        FrameLayout.LayoutParams op = new FrameLayout.LayoutParams(dp(58), dp(58), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        op.bottomMargin = dp(18);
        root.addView(open, op);
        open.setOnClickListener(v -> toggleSearchBar(bar, open));
    }

    /**
     * Closes any open card, then asks the backend whether a new village may be founded at the
     * tapped cell. The reply returns through WorldPvpCallback mode 0 into
     * applyOfferExpansionResult. The catch covers building the request body or the call itself
     * throwing, and shows the same failure both as status text and as a dialog.
     */
    private void offerExpansion(int x, int y) {
        dismissTargetCard();
        message("جاري فحص شروط إنشاء القرية…");
        try {
            GameExpansionManager.call("requirements", new JSONObject().put("x", x).put("y", y), new WorldPvpCallback(this, x, y, 0));
        } catch (Exception ignored) {
            message("تعذر فحص شروط إنشاء القرية");
            RoyalDialog.problem(this, "تعذر فحص شروط إنشاء القرية.");
        }
    }

    private void showExpansionRequirements(int x, int y, JSONObject data) {
        WorldVillageUiFixer.showExpansionCard(this, x, y, data);
    }

    /**
     * Maps a backend error to a user message by substring, testing the codes in the order written
     * so the first match wins. A null error gets the generic failure text, and an unknown code
     * gets a "not right now" text. Example: an error containing LOCATION_TOO_CLOSE yields the
     * move-further-away message.
     */
    private String expansionError(String raw) {
        if (raw == null) return "تعذر إنشاء المملكة";
        if (raw.contains("LOCATION_OCCUPIED")) return "هذا المكان محجوز بالفعل";
        if (raw.contains("WORLD_KINGDOM_RESERVED")) return "هذا المكان داخل النطاق المحجوز لمملكة العالم؛ اختر مكانًا أبعد";
        if (raw.contains("LOCATION_TOO_CLOSE")) return "اختر مكانًا أبعد عن القرى الأخرى حسب المسافة المحددة من لوحة الإدارة";
        if (raw.contains("PALACE_LEVEL_REQUIRED")) return "مستوى القصر غير كافٍ لإنشاء مملكة جديدة";
        if (raw.contains("INSUFFICIENT_RESOURCES")) return "الموارد غير كافية لإنشاء المملكة";
        if (raw.contains("VILLAGE_LIMIT")) return "وصلت للحد الأقصى من الممالك";
        if (raw.contains("BAD_COORDINATES")) return "الإحداثيات غير صالحة";
        return "تعذر إنشاء المملكة الآن";
    }

    /**
     * Sends the found request at the tapped cell; an empty name is replaced by a default village
     * name before sending. The reply returns through WorldPvpCallback mode 1 into
     * applyFoundVillageResult.
     */
    private void foundVillage(int x, int y, String villageName) {
        message("🏰 جاري تأسيس المملكة…");
        try {
            JSONObject body = new JSONObject().put("x", x).put("y", y)
                .put("name", villageName.isEmpty() ? "مملكة جديدة" : villageName);
            GameExpansionManager.call("found", body, new WorldPvpCallback(this, x, y, 1));
        } catch (Exception ignored) {
            message("تعذر إنشاء المملكة");
            RoyalDialog.problem(this, "تعذر تجهيز طلب إنشاء المملكة.");
        }
    }

    private void reloadMapAfterFound() {
        loadMap(true);
    }

    /**
     * Search resolves in three steps. First, text that splits into exactly two numbers is treated
     * as coordinates. Then the loaded villages are searched by name. Last, the whole server is
     * searched. The Arabic comma is turned into ',' first, so "35،62" becomes x 35, y 62. A
     * two-part text that fails to parse, such as "Ali,Omar", falls through to the name search.
     */
    private void findTarget() {
        String q = bj0.n(search);
        // An empty query only shows a hint; no search is started.
        if (q.isEmpty()) { message("اكتب اسم اللاعب أو الإحداثيات"); return; }
        String[] parts = q.replace('،', ',').split(",");
        if (parts.length == 2) {
            try {
                double x = Double.parseDouble(parts[0].trim());
                double y = Double.parseDouble(parts[1].trim());
                map.focusCoordinates(x, y);
                dismissTargetCard();
                message(String.format(Locale.US, "تم الانتقال إلى X %.1f • Y %.1f", x, y));
                return;
            } catch (Exception ignored) {}
        }
        // A case-insensitive exact name match ends the loop at once. Otherwise the first village
        // whose name contains the query is kept. Example: query "ra" over "Karam" then "Ra" keeps
        // "Karam" first, then the exact "Ra" replaces it and ends the loop.
        JSONObject first = null;
        for (JSONObject v : villages) {
            String n = v.optString("name", "");
            if (n.equalsIgnoreCase(q)) { first = v; break; }
            if (first == null && n.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) first = v;
        }
        if (first != null) { openFound(first); return; }
        // Only names missing from the loaded page reach the server-wide search.
        findOnServer(q);
    }

    /**
     * Selects and centers on a found village, then reloads quietly 700 ms later so the villages
     * around the new center arrive; any earlier pending reload is dropped first.
     */
    private void openFound(JSONObject v) {
        target = v;
        map.setSelectedVillage(v);
        map.focusVillage(v);
        hideKeyboard();
        message("تم العثور على " + v.optString("playerName", v.optString("name", "اللاعب")));
        showTarget();
        mapHandler.removeCallbacks(refreshVisible);
        mapHandler.postDelayed(refreshVisible, 700);
    }

    /**
     * Server-wide search by player or village name; applyFindOnServerResult handles the reply on
     * the UI thread.
     */
    private void findOnServer(String q) {
        message("جاري البحث في كل الخريطة…");
        try { PvpWorldManager.call("find", new JSONObject().put("query", q), (data, ok, err) -> runOnUiThread(() -> applyFindOnServerResult(ok, data))); } catch (Exception ignored) { message("تعذر البحث الآن"); }
    }

    /**
     * Reads the four inputs, where blank or non-numeric text counts as 0, and stops with a hint
     * when the total is 0. Artillery needs building targets first: SiegeTargetPicker is given the
     * cannon count and the target ids, and its callback continues to the final confirmation with
     * the picked ids. Without artillery, siegeTargets stays null.
     */
    private void confirmAttack() {
        if (target == null) return;
        long infantry = parseTroopInput(inf);
        long archers = parseTroopInput(arch);
        long cavalry = parseTroopInput(cav);
        long artillery = parseTroopInput(art);
        if (infantry + archers + cavalry + artillery <= 0) { message("حدد عدد الجنود أولًا"); return; }
        if (artillery > 0) {
            SiegeTargetPicker.pick(this, artillery, target.optString("uid"), target.optLong("villageId"), ids ->
                confirmAttackFinal(infantry, archers, cavalry, artillery, ids));
            return;
        }
        confirmAttackFinal(infantry, archers, cavalry, artillery, null);
    }

    /**
     * Builds the confirmation text from the target and the chosen troop counts, listed in
     * serverUnitNames order, and sends the attack only if the user confirms. A line about
     * cannon-versus-cannon siege rules is added when artillery is included.
     */
    private void confirmAttackFinal(long infantry, long archers, long cavalry, long artillery, JSONArray siegeTargets) {
        String name = target.optString("villageName", target.optString("name", "القرية"));
        StringBuilder summary = new StringBuilder();
        summary.append("الهدف: ").append(name).append(" • ").append(target.optString("ownerName", target.optString("playerName", "اللاعب"))).append("\n");
        summary.append("إجمالي القوات: ").append(infantry + archers + cavalry + artillery).append("\n");
        summary.append(serverUnitNames[0]).append(" ").append(infantry).append(" • ");
        summary.append(serverUnitNames[1]).append(" ").append(archers).append(" • ");
        summary.append(serverUnitNames[2]).append(" ").append(cavalry).append(" • ");
        summary.append(serverUnitNames[3]).append(" ").append(artillery);
        if (artillery > 0) summary.append("\nمدافع الطرفين تتقابل واحدًا بواحد قبل الهدم.");
        RoyalDialog.confirm(this, "تأكيد الهجوم", summary.toString(), "إلغاء", "إرسال الهجوم", () -> dispatch(infantry, archers, cavalry, artillery, siegeTargets));
    }


    /**
     * Disables the attack button until the reply arrives, so a second tap cannot send twice. The
     * source village is the map's own village when known, else ActiveVillage.id, and it is left
     * out when neither is positive. Artillery goes to the backend under the artilleryCannons key,
     * and siegeTargets only when the picker ran.
     */
    private void dispatch(long infantry, long archers, long cavalry, long artillery, JSONArray siegeTargets) {
        attack.setEnabled(false);
        message("جاري إرسال الجيش…");
        try {
        JSONObject body = new JSONObject()
            .put("targetUid", target.optString("uid"))
            .put("targetVillageId", target.optLong("villageId"));
            long sourceVillageId = activeMapVillageId > 0 ? activeMapVillageId : ActiveVillage.id(this);
            if (sourceVillageId > 0) body.put("sourceVillageId", sourceVillageId);
            body.put("infantry", infantry)
                .put("archers", archers)
                .put("cavalry", cavalry)
                .put("artilleryCannons", artillery);
            if (siegeTargets != null) body.put("siegeTargets", siegeTargets);
            PvpWorldManager.call("dispatch_v2", body,
                (data, ok, err) -> runOnUiThread(() -> applyDispatchResult(ok, data, err)));
        } catch (Exception ignored) {
            attack.setEnabled(true);
            message("تعذر تجهيز الهجوم");
            RoyalDialog.problem(this, "تعذر تجهيز أمر الهجوم.");
        }
    }


    /**
     * Always turns the attack button back on. On success it shows the travel summary, clears the
     * inputs, emits army, map and rally sync events, reloads the army, closes the card and reloads
     * the map with a status message. On failure the error is translated by clean() and shown both
     * as status text and as a dialog.
     */
    private void applyDispatchResult(boolean ok, JSONObject data, String err) {
        attack.setEnabled(true);
        if (ok && data != null) {
            message(tripMessage("تم إرسال الجيش", data));
            clearTroops();
            SmartSync.emit("army", "map", "rally");
            loadServerArmy();
            dismissTargetCard();
            loadMap();
        } else {
            String message = clean(err);
            message(message);
            RoyalDialog.problem(this, "تعذر إرسال الهجوم", message);
        }
    }

    /**
     * Copies the target through a JSON text round trip so the scout dialog keeps its own object;
     * if that parse fails it shares the same reference. Clearing the ad count and the pending
     * auto-scout here means an earlier dialog's progress never carries over.
     */
    private void confirmScout() {
        if (target == null) return;
        try { scoutDialogTarget = new JSONObject(target.toString()); } catch (Exception ignored) { scoutDialogTarget = target; }
        scoutAdsWatched = 0;
        scoutAutoScoutPending = false;
        showScoutConditions();
    }

    /**
     * Support follows the same input rules as attack, without siege targets. The confirmation text
     * notes that the troops stay at the target as defensive reinforcements.
     */
    private void confirmSupport() {
        if (target == null) return;
        long infantry = parseTroopInput(inf);
        long archers = parseTroopInput(arch);
        long cavalry = parseTroopInput(cav);
        long artillery = parseTroopInput(art);
        long total = infantry + archers + cavalry + artillery;
        if (total <= 0) { message("حدد عدد الجنود أولًا"); return; }
        String name = target.optString("villageName", target.optString("name", "القرية"));
        StringBuilder body = new StringBuilder();
        body.append("الهدف: ").append(name).append("\n");
        body.append("إجمالي القوات: ").append(total).append("\n");
        body.append(serverUnitNames[0]).append(" ").append(infantry).append(" • ");
        body.append(serverUnitNames[1]).append(" ").append(archers).append(" • ");
        body.append(serverUnitNames[2]).append(" ").append(cavalry).append(" • ");
        body.append(serverUnitNames[3]).append(" ").append(artillery);
        body.append("\nالقوات ستبقى هناك كتعزيزات دفاعية.");
        RoyalDialog.confirm(this, "إرسال دعم", body.toString(), "إلغاء", "إرسال الدعم", () ->
            dispatchSupport(infantry, archers, cavalry, artillery));
    }

    /**
     * Disables the support button until the reply. When the target is one of the player's own
     * villages and its JSON has no uid, the session's own uid is sent instead of an empty one.
     * Source-village selection is the same as for attack.
     */
    private void dispatchSupport(long infantry, long archers, long cavalry, long artillery) {
        support.setEnabled(false);
        message("جاري إرسال الدعم…");
        try {
        JSONObject body = new JSONObject()
            .put("targetUid", target.optString("uid", "").isEmpty() && target.optBoolean("mine", false) ? ServerSession.uid(this) : target.optString("uid", ""))
            .put("targetVillageId", target.optLong("villageId"));
        long sourceVillageId = activeMapVillageId > 0 ? activeMapVillageId : ActiveVillage.id(this);
        if (sourceVillageId > 0) body.put("sourceVillageId", sourceVillageId);
        body.put("infantry", infantry)
            .put("archers", archers)
            .put("cavalry", cavalry)
            .put("artilleryCannons", artillery);
        PvpWorldManager.call("support", body, (data, ok, err) -> runOnUiThread(() -> applySupportResult(ok, data, err)));
        } catch (Exception ignored) {
            support.setEnabled(true);
            message("تعذر إرسال الدعم");
            RoyalDialog.problem(this, "تعذر تجهيز أمر الدعم.");
        }
    }


    /**
     * Fills the card and decides what it shows. A foreign village that is not protected gets all
     * three actions and the troop row, with a 312 dp card. A protected foreign village keeps
     * attack and scout visible but disabled, hides the troop and action rows, and starts the
     * countdown, with a 176 dp card. The player's active village hides every action, with a 176 dp
     * card. Another of the player's own villages shows troop support and resource support, with a
     * 312 dp card.
     */
    private void showTarget() {
        if (target == null) return;
        // Removes any running countdown first, so redrawing a protected target never leaves two
        // ticks queued.
        mapHandler.removeCallbacks(protectionTick);
        String village = target.optString("villageName", target.optString("name", "مملكة"));
        String player = target.optString("ownerName", target.optString("playerName", "لاعب"));
        String allianceName = target.optString("allianceName", "");
        JSONObject allianceTarget = activeAllianceTargetFor(target);
        String marker = allianceTarget == null ? "" : "  •  🎯 هدف #" + allianceTarget.optInt("priority", 1) + " " + allianceTarget.optString("typeLabel", "");
        targetTitle.setText("قرية " + village);
        targetMeta.setText(new StringBuilder(player).append(String.format(Locale.US, "  •  X %.1f • Y %.1f", target.optDouble("x"), target.optDouble("y"))).append(allianceName.isEmpty() ? "" : "  •  " + allianceName).append(marker).toString());
        boolean mine = target.optBoolean("mine", false);
        // A protection value of -1 (no usable field) still counts as protected here because it is
        // not 0; only an exact 0 unlocks attacking.
        boolean protectedNow = !mine && target.optBoolean("protected", false) && protectionRemainingSeconds(target) != 0;
        long targetVillageId = target.optLong("villageId", 0L);
        long sourceVillageId = activeMapVillageId > 0 ? activeMapVillageId : ActiveVillage.id(this);
        // A transfer is offered only for an own village with a known id that differs from the
        // source village, so the active village never sends to itself.
        boolean resourceTransfer = mine && targetVillageId > 0 && targetVillageId != sourceVillageId;
        boolean hostile = !mine && !protectedNow;
        attack.setVisibility(mine ? View.GONE : View.VISIBLE);
        scout.setVisibility(mine ? View.GONE : View.VISIBLE);
        support.setVisibility(mine && !resourceTransfer ? View.GONE : View.VISIBLE);
        resourceSupport.setVisibility(resourceTransfer ? View.VISIBLE : View.GONE);
        attack.setEnabled(hostile);
        scout.setEnabled(hostile);
        support.setEnabled(!protectedNow && (!mine || resourceTransfer));
        resourceSupport.setEnabled(resourceTransfer);
        targetTitle.setTextColor((!hostile && !resourceTransfer) ? 0xff8fc8a8 : 0xfff1c65c);

        // الجنود وأزرار الأوامر لا تظهر على مدينة اللاعب.
        troopSection.setVisibility((!mine || resourceTransfer) && !protectedNow ? View.VISIBLE : View.GONE);
        actionSection.setVisibility((!mine || resourceTransfer) && !protectedNow ? View.VISIBLE : View.GONE);
        // The alliance button shows for members when the village already has a target, whose
        // details it opens, or when the member may create targets.
        boolean showAllyTarget = inAlliance && (allianceTarget != null || canManageAllianceTargets);
        allianceTargetButton.setVisibility(showAllyTarget ? View.VISIBLE : View.GONE);
        if (showAllyTarget) allianceTargetButton.setText(allianceTarget != null ? "🎯 هدف التحالف #" + allianceTarget.optInt("priority", 1) + " — " + allianceTarget.optString("typeLabel", "التفاصيل") : "🎯 تحديد كهدف للتحالف");
        if (resourceTransfer) {
            available.setText("من " + ActiveVillage.name(this) + " إلى " + village + " • اختر القوات أو اضغط «تعزيز موارد»");
            renderServerArmyAvailable();
        }
        else if (mine) available.setText("هذه القرية النشطة حاليًا • اختر قرية أخرى من قراك لإرسال قوات أو موارد إليها");
        else if (protectedNow) {
            available.setText(protectionExplanation(target));
            mapHandler.post(protectionTick);
        }
        else renderServerArmyAvailable();

        targetCard.setVisibility(View.VISIBLE);
        if (targetDismissShield != null) targetDismissShield.setVisibility(View.VISIBLE);
        targetCard.bringToFront();
        // زر هدف التحالف يضيف ارتفاعًا للبطاقة.
        int marginTop = showAllyTarget ? 48 : 0;
        int baseHeight;
        if (!protectedNow && (!mine || resourceTransfer)) baseHeight = 312;
        else baseHeight = 176;
        int cardHeightDp = baseHeight + marginTop;
        // Posted so positioning runs after layout, when root and map report real sizes and the
        // village's screen point is current.
        targetCard.post(() -> positionTargetCard(cardHeightDp));
    }

    /**
     * Places the card above the selected village. The width is the root width minus 24 dp, capped
     * at 520 dp. The card's bottom aims 12 dp above the village, then the top is clamped to at
     * least 70 dp and at most root height − (height + 100) dp. Example at density 1 with an 800 px
     * root and a 312 dp card: a village at y 500 gives 500 − 324 = 176, inside 70..388, so the top
     * is 176; a village at y 100 gives −224, so the top becomes 70.
     */
    private void positionTargetCard(int heightDp) {
        if (target == null) return;
        PointF p = map.screenPoint(target);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) targetCard.getLayoutParams();
        lp.width = Math.min(root.getWidth() - dp(24), dp(520));
        lp.height = dp(heightDp);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        int desiredTop = (int) p.y - dp(heightDp + 12);
        lp.topMargin = Math.max(dp(70), Math.min(desiredTop, root.getHeight() - dp(heightDp + 100)));
        targetCard.setLayoutParams(lp);
    }

    private void clearTroops() { inf.setText(""); arch.setText(""); cav.setText(""); art.setText(""); }

    private String mark(boolean ok) { return ok ? "✓" : "✗"; }

    /**
     * Shows a status line and restarts the 3.2 s hide timer, so a rapid series of messages stays
     * visible until 3.2 s after the last one.
     */
    private void message(String text) { status.setText(text); status.setVisibility(View.VISIBLE); status.removeCallbacks(hideStatus); status.postDelayed(hideStatus, 3200); }
    /**
     * Hides the keyboard through the search field's window token and drops that field's focus; the
     * card and the search bar both call this.
     */
    private void hideKeyboard() { InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); im.hideSoftInputFromWindow(search.getWindowToken(), 0); search.clearFocus(); }

    /**
     * Fully resets the selection: stops the countdown, hides the card and the shield, clears
     * `target` and the map's highlight, and closes the keyboard. Callbacks that arrive later see a
     * null target and stop early.
     */
    private void dismissTargetCard() {
        mapHandler.removeCallbacks(protectionTick);
        if (targetCard != null) targetCard.setVisibility(View.GONE);
        if (targetDismissShield != null) targetDismissShield.setVisibility(View.GONE);
        target = null;
        if (map != null) map.setSelectedVillage(null);
        hideKeyboard();
    }

    /**
     * Troop count field: a single line of digits only, centered, with the unit name as hint.
     */
    private EditText number(String hint) { EditText e = new EditText(this); e.setHint(hint); e.setSingleLine(true); e.setGravity(Gravity.CENTER); e.setInputType(InputType.TYPE_CLASS_NUMBER); e.setTextColor(Color.WHITE); e.setHintTextColor(0xff95a8ba); e.setBackground(bg(0xee102031, 0xff5b7185, 13)); e.setPadding(dp(7), 0, dp(7), 0); return e; }
    /**
     * One troop column: a 25 dp icon, the count input taking the remaining height, and a 27 dp
     * "All" button that copies the available count from the supplied Callable into the input.
     */
    private LinearLayout troopPicker(EditText input, String unitName, int iconRes, Callable<Integer> available) {
        LinearLayout box = new LinearLayout(this); box.setOrientation(LinearLayout.VERTICAL); box.setPadding(dp(2), 0, dp(2), 0);
        ImageView icon = new ImageView(this); RemoteStyleAssets.apply(icon, iconRes); icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setContentDescription(unitName); box.addView(icon, new LinearLayout.LayoutParams(-1, dp(25)));
        input.setContentDescription("عدد " + unitName); box.addView(input, new LinearLayout.LayoutParams(-1, 0, 1));
        Button all = new Button(this); all.setText("الكل"); RoyalUi.compactButton(all);
        all.setContentDescription("اختيار كل قوات " + unitName);
        all.setOnClickListener(v -> fillTroopInput(input, available));
        LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(-1, dp(27)); ap.topMargin = dp(2); box.addView(all, ap); return box; }
    /**
     * Card action button: single line with narrow padding so four fit side by side, laid out and
     * drawn right to left for the Arabic labels, on a rounded gold-stroked background.
     */
    private Button button(String text, int color) {
        Button b = new Button(this); b.setText(text); b.setTextColor(Color.WHITE); b.setTextSize(14);
        b.setAllCaps(false); b.setSingleLine(true); b.setMinWidth(0); b.setPadding(dp(5), 0, dp(5), 0); b.setGravity(Gravity.CENTER);
        b.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); b.setTextDirection(View.TEXT_DIRECTION_RTL);
        b.setBackground(bg(color, 0xffe3b74b, 15)); return b; }
    private TextView text(String s, int sp, int color) { TextView t = new TextView(this); t.setText(s); t.setTextSize(sp); t.setTextColor(color); t.setGravity(Gravity.CENTER); t.setPadding(dp(8), dp(7), dp(8), dp(7)); return t; }
    /**
     * Rounded background with a 1.2 dp stroke; the radius is given in dp and converted here.
     */
    private GradientDrawable bg(int fill, int stroke, float radius) { GradientDrawable d = new GradientDrawable(); d.setColor(fill); d.setCornerRadius(dp(radius)); d.setStroke(dp(1.2f), stroke); return d; }
    /**
     * Converts dp to pixels, rounding half up and never returning less than 1. Example: 1.2 dp at
     * density 2.625 gives 3.15 + 0.5 = 3.65, which becomes 3 px; 0.1 dp at density 1 gives 0.6,
     * which becomes 0, raised to 1.
     */
    private int dp(float value) {
        float density = getResources().getDisplayMetrics().density;
        return Math.max(1, (int) (value * density + 0.5f));
    }

    /**
     * Blank, non-numeric or out-of-range text parses to 0 instead of throwing, so an empty input
     * simply contributes no troops.
     */
    private long parseTroopInput(EditText input) {
        try { return Long.parseLong(input.getText().toString().trim()); }
        catch (Exception ignored) { return 0L; }
    }

    /**
     * Clamps the long count into an int for the "All" Callables; for example 3,000,000,000 becomes
     * 2,147,483,647.
     */
    private Integer getServerInfantryCount() { return (int) Math.min(Integer.MAX_VALUE, serverArmy[0]); }
    private Integer getServerArcherCount() { return (int) Math.min(Integer.MAX_VALUE, serverArmy[1]); }
    private Integer getServerCavalryCount() { return (int) Math.min(Integer.MAX_VALUE, serverArmy[2]); }
    private Integer getServerArtilleryCount() { return (int) Math.min(Integer.MAX_VALUE, serverArmy[3]); }

    /**
     * Requests an army snapshot unless one is already in flight. A failed reply only clears the
     * flag and keeps the previous counts.
     */
    private void loadServerArmy() {
        if (armyLoading) return;
        armyLoading = true;
        try {
            JSONObject body = new JSONObject().put("action", "snapshot");
            SupabaseGameApi.call(BackendConfig.GAME_ARMY_URL, body, api((ok, data, err) -> runOnUiThread(() -> {
                armyLoading = false;
                if (ok && data != null) applyServerArmy(data);
            })));
        } catch (Exception ignored) { armyLoading = false; }
    }

    /**
     * Loads the map with a visible status message; no separate sync step runs first.
     */
    private void syncWorldThenLoad() {
        loadMap();
    }

    /**
     * Unit counts sit under keys that join the unit name with "_" and the current server, so if
     * currentServer() returned s1, infantry would be read from mushi_s1. When the reply has no
     * units object, all four counts become 0, and the army is still marked loaded.
     */
    private void applyServerArmy(JSONObject data) {
        JSONObject raw = data.optJSONObject("units");
        String suffix = "_" + ServerSession.currentServer();
        String[] names = {"mushi" + suffix, "rama" + suffix, "fursan" + suffix, "mashala" + suffix};
        serverArmy[0] = raw != null ? raw.optLong(names[0], 0) : 0;
        serverArmy[1] = raw != null ? raw.optLong(names[1], 0) : 0;
        serverArmy[2] = raw != null ? raw.optLong(names[2], 0) : 0;
        serverArmy[3] = raw != null ? raw.optLong(names[3], 0) : 0;
        armyLoaded = true;
        // The available line is redrawn only when no card is open or the troop row is showing, so
        // a protection countdown or own-village notice on the card is not overwritten.
        if (target == null || troopSection.getVisibility() == View.VISIBLE) renderServerArmyAvailable();
    }

    private void renderServerArmyAvailable() {
        if (available == null) return;
        if (!armyLoaded) available.setText("جاري تحميل الجيش الحقيقي من السيرفر…");
        else available.setText("المتاح: " + serverArmy[0] + " " + serverUnitNames[0] +
            " • " + serverArmy[1] + " " + serverUnitNames[1] +
            " • " + serverArmy[2] + " " + serverUnitNames[2] +
            " • " + serverArmy[3] + " " + serverUnitNames[3]);
    }


    /**
     * Loads membership, management rights and the active target list. A failed reply keeps the
     * previous state; a successful one replaces all three and redraws an open card so its marker
     * and button match.
     */
    private void loadAllianceTargets() {
        try {
            JSONObject body = new JSONObject().put("action", "alliance_targets_state");
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, body, api((ok, data, err) -> runOnUiThread(() -> {
                if (!ok || data == null) return;
                inAlliance = data.optBoolean("inAlliance", false);
                canManageAllianceTargets = data.optBoolean("canManage", false);
                JSONArray targets = data.optJSONArray("targets");
                allianceTargets = targets != null ? targets : new JSONArray();
                if (target != null) showTarget();
            })));
        } catch (Exception ignored) { }
    }

    /**
     * Runs after every map page and opens the village requested by the intent. A villageId match
     * ends the search at once; a uid match is kept as a fallback only while no id match is found.
     * If the village is not in this page, nothing changes and the pending values wait for a later
     * page. Once opened, the pending values are cleared so it happens only once, and the hint
     * names the button matching the requested action.
     */
    private void focusPendingAllianceTarget() {
        if (pendingAllianceTargetVillageId <= 0 && pendingAllianceTargetUid.isEmpty()) return;
        JSONObject selected = null;
        for (JSONObject village : villages) {
            long id = village.optLong("villageId", village.optLong("id", 0));
            if (pendingAllianceTargetVillageId > 0 && id == pendingAllianceTargetVillageId) { selected = village; break; }
            if (selected == null && !pendingAllianceTargetUid.isEmpty() && pendingAllianceTargetUid.equals(village.optString("uid", ""))) selected = village;
        }
        if (selected == null) return;
        target = selected;
        map.setSelectedVillage(selected);
        map.focusVillage(selected);
        showTarget();
        String requestedAction = pendingAllianceTargetAction;
        pendingAllianceTargetVillageId = 0;
        pendingAllianceTargetUid = "";
        pendingAllianceTargetAction = "";
        message("attack".equals(requestedAction) ? "🎯 هدف التحالف جاهز • اختر القوات ثم اضغط هجوم" : "scout".equals(requestedAction) ? "🎯 هدف التحالف جاهز • اضغط استطلاع عند الاستعداد" : ("defend".equals(requestedAction) || "rally".equals(requestedAction)) ? "🎯 هدف التحالف جاهز • اختر القوات ثم اضغط تعزيز قوات" : "🎯 تم فتح هدف التحالف على الخريطة");
    }

    /**
     * An existing target opens its details for anyone. Without one, only members with management
     * rights reach the create form; others get an explanation instead.
     */
    private void openAllianceTargetControls() {
        if (target == null) return;
        JSONObject active = activeAllianceTargetFor(target);
        if (active != null) { showAllianceTargetDetails(active); return; }
        if (!canManageAllianceTargets) {
            RoyalDialog.problem(this, "تحديد الأهداف متاح للقائد ونائب القائد وضابط الحرب فقط.");
            return;
        }
        showAllianceTargetCreate();
    }

    /**
     * Form for marking the selected village as an alliance target. The label and value arrays are
     * parallel: type index → action value, duration index → minutes (60, 360, 1440, or 0 for
     * "until cancelled"), and priority index + 1 → priority 1..3. Duration starts at index 1, six
     * hours.
     */
    private void showAllianceTargetCreate() {
        final String[] labels = {"هجوم جماعي", "استطلاع", "دفاع وتعزيز", "تجمع قوات"};
        final String[] values = {"attack", "scout", "defend", "rally"};
        final String[] durationLabels = {"ساعة واحدة", "6 ساعات", "24 ساعة", "حتى الإلغاء"};
        final int[] durations = {60, 360, 1440, 0};
        final String[] priorityLabels = {"1 — رئيسي", "2 — ثانوي", "3 — ثانوي"};
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(18), dp(8), dp(18), 0);
        TextView help = text("اختر نوع العملية ومدتها. سيظهر الهدف لكل أعضاء التحالف على الخريطة، بدون أي نقاط أو مكافآت.", 13, 0xffd6e6f4);
        help.setGravity(Gravity.START);
        body.addView(help);
        Spinner type = new Spinner(this);
        type.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        body.addView(type, new LinearLayout.LayoutParams(-1, dp(52)));
        Spinner duration = new Spinner(this);
        duration.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, durationLabels));
        duration.setSelection(1);
        body.addView(duration, new LinearLayout.LayoutParams(-1, dp(52)));
        Spinner priority = new Spinner(this);
        priority.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, priorityLabels));
        body.addView(priority, new LinearLayout.LayoutParams(-1, dp(52)));
        EditText note = new EditText(this);
        note.setHint("تعليمات للقوات: مثال الهجوم الساعة 9:30");
        note.setMaxLines(3);
        RoyalUi.input(note);
        body.addView(note, new LinearLayout.LayoutParams(-1, dp(76)));
        AlertDialog dialog = new LocalizedAlertDialogBuilder(this).setTitle("🎯 تحديد هدف للتحالف").setView(body).setNegativeButton("إلغاء", null).setPositiveButton("تحديد الهدف", null).create();
        // The positive button's listener is replaced after the dialog is shown, which stops
        // AlertDialog from closing on tap. The form then stays open when the request fails and
        // closes only after success.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The card may have been closed while the form was open; without a target there is
            // nothing to mark, so the form just closes.
            if (target == null) { dialog.dismiss(); return; }
            try {
                JSONObject set = new JSONObject().put("action", "alliance_target_set")
                    .put("targetVillageId", target.optLong("villageId", 0L))
                    .put("type", values[type.getSelectedItemPosition()])
                    .put("durationMinutes", durations[duration.getSelectedItemPosition()])
                    .put("priority", priority.getSelectedItemPosition() + 1)
                    .put("note", note.getText().toString().trim());
                SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, set, api((ok, data, err) -> runOnUiThread(() -> {
                    if (!ok) { RoyalDialog.problem(this, clean(err)); return; }
                    dismissTargetCard();
                    dialog.dismiss();
                    loadAllianceTargets();
                })));
            } catch (Exception ignored) { RoyalDialog.problem(this, "تعذر تجهيز هدف التحالف."); }
        }));
        dialog.show();
    }

    /**
     * Shows a target's type, village, time left, orders and participation counts. An empty
     * expiresAt means the target lasts until cancelled; otherwise the remaining time is clamped at
     * 0 so an expired target shows zero instead of a negative countdown. The cancel button is
     * added only for members with management rights.
     */
    private void showAllianceTargetDetails(JSONObject item) {
        String expiry = item.optString("expiresAt", "");
        String remaining = expiry.isEmpty() ? "حتى يلغيه القائد" : "متبقي " + GameTime.countdown(Math.max(0L, GameTime.remaining(this, GameTime.parse(expiry))));
        String note = item.optString("note", "").trim();
        String text = "الهدف #" + item.optInt("priority", 1) + " • " + item.optString("typeIcon", "🎯") + " " + item.optString("typeLabel", "هدف عسكري") + "\n" +
            item.optString("targetVillageName", target != null ? target.optString("name", "القرية") : "القرية") + "\n" +
            remaining + (note.isEmpty() ? "" : "\nتعليمات القيادة: " + note) + "\n" +
            "تحرك " + item.optInt("participantCount", 0) + " عضو / " + item.optInt("marchCount", 0) + " تحرك\n\n" +
            "هذا تنسيق عسكري فقط ولا توجد عليه نقاط أو مكافآت.";
        AlertDialog.Builder b = new LocalizedAlertDialogBuilder(this).setTitle("🎯 هدف التحالف").setMessage(text).setNegativeButton("إغلاق", null);
        if (canManageAllianceTargets) b.setPositiveButton("إلغاء الهدف", (d,w) -> cancelAllianceTarget(item));
        b.show();
    }

    /**
     * Cancels by the target's id; an entry without an id is ignored. Success reloads the alliance
     * state, which redraws any open card.
     */
    private void cancelAllianceTarget(JSONObject item) {
        String id = item.optString("id", ""); if (id.isEmpty()) return;
        try { SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, new JSONObject().put("action", "alliance_target_cancel").put("targetId", id), api((ok,data,err) -> runOnUiThread(() -> { if (ok) { loadAllianceTargets(); message("تم إلغاء هدف التحالف"); } else RoyalDialog.problem(this, clean(err)); }))); }
        catch (Exception ignored) {}
    }

    /**
     * Builds the trip line from the reply. When the one-way legs are missing, the total is split:
     * travelSeconds 600 gives 300 out and 300 back. With no times at all, each leg becomes 1 s and
     * the total 2 s, which fmt shows as one minute each.
     */
    private String tripMessage(String prefix, JSONObject data) {
        long travel = data.optLong("travelSeconds", 0);
        long out = data.optLong("outboundSeconds", 0);
        long back = data.optLong("returnSeconds", 0);
        if (out <= 0) out = Math.max(1, travel / 2);
        if (back <= 0) back = Math.max(1, travel - out);
        return new StringBuilder(prefix).append(" • ذهاب ").append(fmt(out)).append(" • عودة ").append(fmt(back)).append(" • الإجمالي ").append(fmt(travel > 0 ? travel : out + back)).toString();
    }

    /**
     * Whole minutes, never below 1, with hours added from 60 minutes up. Example: 3725 s is 62
     * min, shown as 1 hour and 2 minutes; 30 s shows as 1 minute.
     */
    private String fmt(long seconds) {
        long m = Math.max(1, seconds / 60);
        if (m < 60) return m + " دقيقة";
        return (m / 60) + " ساعة و" + (m % 60) + " دقيقة";
    }

    /**
     * Maps backend error codes to player messages by substring, first match wins, and unknown
     * codes are appended to a generic failure text. The gold-scout message is built from the
     * current scoutGoldCost and scoutAdsRequired, and it mentions ads only when they are required.
     */
    private String clean(String raw) {
        if (raw == null) return "تعذر التنفيذ";
        if (raw.contains("INSUFFICIENT_GOLD_SCOUT")) {
            return "رصيدك لا يكفي للاستطلاع. تحتاج " + scoutGoldCost + " ذهب" + (scoutAdsRequired > 0 ? " أو يمكنك مشاهدة " + scoutAdsRequired + " إعلانات." : ".");
        }
        if (raw.contains("REWARD_DAILY_LIMIT")) {
            return "وصلت للحد اليومي لإعلانات المكافأة.";
        }
        if (raw.contains("INSUFFICIENT_TROOPS")) return "عدد الجنود أكبر من جيشك المتاح";
        if (raw.contains("NO_TROOPS")) return "حدد قوات للهجوم أولًا";
        if (raw.contains("SAME_ALLIANCE")) return "هذا اللاعب عضو معك في نفس التحالف ولا يمكن مهاجمته أو استطلاعه";
        if (raw.contains("NEWBIE_PROTECTION")) return "هذا اللاعب تحت الحماية؛ افتح المملكة من الخريطة لمعرفة الوقت المتبقي";
        if (raw.contains("SIEGE_TARGET_REQUIRED")) return "اختر المبنى المستهدف للمدافع";
        if (raw.contains("VILLAGE_MISSING")) return "تعذر العثور على القرية المستهدفة في السيرفر";
        if (raw.contains("ATTACK_COOLDOWN")) return "انتظر قبل تكرار الهجوم";
        if (raw.contains("SCOUT_COOLDOWN")) return "انتظر قبل إرسال استطلاع جديد";
        return "تعذر تنفيذ العملية: " + raw;
    }

    /**
     * Requests the kingdom's battle and scout reports; applyReportsResult shows them on the UI
     * thread.
     */
    private void showReports() {
        message("جاري تحميل التقارير…");
        try {
            PvpWorldManager.call("reports", new JSONObject(), (data, ok, err) -> runOnUiThread(() -> applyReportsResult(ok, data, err)));
        } catch (Exception ignored) {
            message("تعذر تحميل التقارير");
        }
    }

    /**
     * Accepts either key name for each report list and shows at most 12 battles and 8 scouts,
     * skipping null entries. Each battle is resolved against the player's uid before its text is
     * built, so the report is written from this player's side. When nothing is listed, a
     * no-reports line is shown; on failure only a status message appears.
     */
    private void applyReportsResult(boolean ok, JSONObject data, String err) {
        if (ok && data != null) {
            StringBuilder text = new StringBuilder();
            JSONArray battles = data.optJSONArray("battles");
            if (battles == null) battles = data.optJSONArray("battleReports");
            JSONArray scouts = data.optJSONArray("scouts");
            if (scouts == null) scouts = data.optJSONArray("scoutReports");
            if (battles != null) {
                for (int i = 0; i < Math.min(12, battles.length()); i++) {
                    JSONObject item = battles.optJSONObject(i);
                    if (item == null) continue;
                    BattleReportUi.resolveViewer(item, ServerSession.uid(this));
                    text.append("⚔ نتيجة المعركة").append("\n").append(BattleReportUi.fullText(item)).append("\n────────────\n");
                }
            }
            if (scouts != null) {
                for (int i = 0; i < Math.min(8, scouts.length()); i++) {
                    JSONObject item = scouts.optJSONObject(i);
                    if (item == null) continue;
                    text.append("🔭 ").append(BattleReportUi.clean(item.optString("summary", "تقرير استطلاع"))).append("\n────────────\n");
                }
            }
            if (text.length() == 0) text.append("لا توجد تقارير حتى الآن");
            TextView tv = text(text.toString(), 14, Color.WHITE); tv.setGravity(Gravity.START); tv.setTextDirection(View.TEXT_DIRECTION_RTL); tv.setLineSpacing(dp(2), 1.08f); tv.setPadding(dp(18), dp(16), dp(18), dp(16));
            ScrollView sv = new ScrollView(this); sv.addView(tv); RoyalDialog.info(this, "تقارير المملكة", text.toString(), "إغلاق");
        } else message(clean(err));
    }

    /**
     * Applies a map reply. The view settings change under applyingMap, so the moves they cause do
     * not schedule reloads. The capacity comes from totalVillageCount, else mapCapacity, else 10.
     * The village list is then replaced, the player's own village is merged in, and movements,
     * world kingdoms, the pending alliance target and an optional status follow.
     */
    private void applyMapResult(boolean ok, JSONObject data, boolean silent) {
        mapLoading = false;
        if (ok && data != null) {
            mapAutoRetry = 0;
            applyingMap = true;
            map.setMapVisualConfig(data.optJSONObject("mapVisualConfig"));
            map.setWorldBounds(data.optJSONObject("worldBounds"));
            map.ensureCapacity(data.optInt("totalVillageCount", data.optInt("mapCapacity", 10)));
            applyingMap = false;
            villages.clear();
            JSONArray arr = data.optJSONArray("villages");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject village = arr.optJSONObject(i);
                    if (village != null) villages.add(village);
                }
            }
            // The own village arrives in a separate field. It is marked mine so showTarget treats
            // it as the player's own, becomes the active village unless a world-kingdom context is
            // active, and is appended only when the page does not already hold it by sameVillage.
            JSONObject mineVillage = data.optJSONObject("mine");
            if (mineVillage != null) {
                try { mineVillage.put("mine", true); } catch (Exception ignored) {}
                activeMapVillageId = mineVillage.optLong("villageId", mineVillage.optLong("id", 0L));
                activeMapVillageName = mineVillage.optString("villageName", mineVillage.optString("name", ""));
                if (activeMapVillageId > 0L && !WorldKingdomContext.isActive(this)) {
                    ActiveVillage.select(this, activeMapVillageId, activeMapVillageName);
                }
                boolean serverMineReturned = false;
                for (JSONObject existing : villages) {
                    if (sameVillage(existing, mineVillage)) { serverMineReturned = true; break; }
                }
                if (!serverMineReturned) villages.add(mineVillage);
                // Centers on the player's village only on the first reply, and not when an
                // alliance target is waiting to be focused. The quiet reload 700 ms later is
                // needed because the programmatic move itself was kept from scheduling one.
                if (!centeredOnMine && pendingAllianceTargetVillageId <= 0 && pendingAllianceTargetUid.isEmpty()) {
                    centeredOnMine = true;
                    applyingMap = true;
                    map.focusVillage(mineVillage);
                    applyingMap = false;
                    mapHandler.postDelayed(refreshVisible, 700);
                }
            }
            latestMovements = data.optJSONArray("movements");
            JSONArray worldKingdoms = data.optJSONArray("worldKingdoms");
            map.setWorldKingdoms(worldKingdoms);
            applyVillagePage();
            focusPendingAllianceTarget();
            if (!silent) {
                JSONObject bounds = data.optJSONObject("worldBounds");
                message(bounds == null ? "تم تحديث الخريطة" : "تمت مزامنة قرى أعضاء السيرفر • التوسعة " + bounds.optInt("expansion", 0));
            }
        } else {
            // A failure with nothing on screen gets one automatic retry after 700 ms, shown to the
            // user. After that, quiet loads fail silently, and visible loads say whether the last
            // good map is still being shown.
            if (villages.isEmpty() && mapAutoRetry < 1) { mapAutoRetry++; mapHandler.postDelayed(() -> loadMap(false), 700); message("جاري إعادة ربط خريطة " + ServerSession.currentServer().toUpperCase(Locale.ROOT) + "…"); return; }
            if (silent) return;
            message(villages.isEmpty() ? "تعذر تحميل خريطة " + ServerSession.currentServer().toUpperCase(Locale.ROOT) + " — اضغط لإعادة المحاولة" : "تعذر تحديث الخريطة مؤقتًا • المعروض هو آخر تحديث");
        }
    }

    /**
     * Loads the world-kingdom state and passes it to the map view on the UI thread.
     */
    private void loadWorldKingdom() {
        WorldKingdomMapState.load(result -> runOnUiThread(() -> map.setWorldKingdomState(result)));
    }

    private void loadMap() {
        loadMap(false);
    }

    /**
     * Requests the villages around the map's current center and visible span, asking for building
     * damage and damage state too. Quiet loads skip the loading message, and a reply for a load
     * that was already running is never requested twice because of mapLoading.
     */
    private void loadMap(boolean silent) {
        if (mapLoading) return;
        mapLoading = true;
        if (!silent) message("جاري تحميل قرى السيرفر…");
        try {
            JSONObject body = new JSONObject()
                .put("centerX", map.getCenterX())
                .put("centerY", map.getCenterY())
                .put("span", map.getVisibleSpan())
                .put("includeBuildingDamage", true)
                .put("includeDamageState", true);
            // The callback lists its arguments as data, result, error and passes the success flag
            // on as `ok`.
            PvpWorldManager.call("map", body, (data, result, error) -> runOnUiThread(() -> applyMapResult(result, data, silent)));
        } catch (Exception ignored) {
            mapLoading = false;
            if (!silent) message("تعذر تجهيز الخريطة");
        }
    }

    /**
     * Opens the world kingdom's screen; for a kingdom that is not the player's, it also asks for
     * the army page.
     */
    private void openWorldKingdom(int mapKingdomId) {
        Intent intent = new Intent(this, WorldKingdomActivity.class);
        intent.putExtra("kingdomId", mapKingdomId);
        if (!map.isWorldKingdomMine(mapKingdomId)) intent.putExtra("kingdomPage", "army");
        startActivity(intent);
    }

    private void openReports() {
        startActivity(new Intent(this, ReportsActivity.class));
    }

    /**
     * Compares by villageId when both sides have a positive one. Otherwise it requires equal uid
     * and equal name. The defaults -1 and -2 differ, so two villages that both lack ids never
     * match through the id path. Example: villageId 7 vs villageId 7 matches; a missing id on
     * either side falls back to uid and name.
     */
    private boolean sameVillage(JSONObject left, JSONObject right) {
        long leftId = left.optLong("villageId", -1L);
        long rightId = right.optLong("villageId", -2L);
        if (leftId > 0L && rightId > 0L) return leftId == rightId;
        return left.optString("uid", "").equals(right.optString("uid", "")) && left.optString("name", "").equals(right.optString("name", ""));
    }

    /**
     * Opens the resource transfer screen for another of the player's villages. It refuses a
     * missing target id or a target equal to the source village. An empty target uid on an own
     * village is replaced by the session uid, and the owner name falls back to the player's
     * display name.
     */
    private void openResourceSupport() {
        if (target == null) return;
        long targetVillageId = target.optLong("villageId", 0L);
        if (targetVillageId <= 0L) { RoyalDialog.problem(this, "تعذر تحديد القرية المستهدفة."); return; }
        long sourceVillageId = activeMapVillageId > 0 ? activeMapVillageId : ActiveVillage.id(this);
        if (sourceVillageId > 0 && sourceVillageId == targetVillageId) {
            RoyalDialog.problem(this, "هذه هي قريتك النشطة بالفعل. اختر قرية أخرى لإرسال الموارد إليها.");
            return;
        }
        Intent intent = new Intent(this, ResourceTransferActivity.class);
        String targetUid = target.optString("uid", "");
        intent.putExtra("target_uid", targetUid.isEmpty() && target.optBoolean("mine", false) ? ServerSession.uid(this) : targetUid);
        intent.putExtra("target_name", target.optString("ownerName", target.optString("playerName", ServerSession.displayName(this))));
        intent.putExtra("target_village_id", targetVillageId);
        intent.putExtra("target_village_name", target.optString("villageName", target.optString("name", "القرية")));
        if (sourceVillageId > 0) intent.putExtra("source_village_id", sourceVillageId);
        startActivity(intent);
    }

    /**
     * Puts the gold icon at the start of a button; any failure is swallowed and the button keeps
     * its text only.
     */
    private void setGoldIcon(Button button) { try { RemoteStyleAssets.applyCompoundStart(button, R.drawable.ic_gold_store_3d, dp(18)); button.setCompoundDrawablePadding(dp(2)); } catch (Throwable ignored) {} }
    /**
     * Gold as stored locally under the current server's save key; setLocalGold updates it and
     * refreshScoutGold syncs it from the server.
     */
    private long currentScoutGold() { return getSharedPreferences(ServerSession.localSaveKey(), MODE_PRIVATE).getLong("gold", 0L); }

    /**
     * Protection text for the card: a live countdown when the remaining time is known (0 or more),
     * else a line saying the player cannot be attacked until protection ends.
     */
    private String protectionExplanation(JSONObject village) {
        long total = protectionRemainingSeconds(village);
        return "🛡 اللاعب تحت حماية اللاعب الجديد" +
            (total >= 0 ? "\nمتبقي على انتهاء الحماية: " + formatProtection(total)
                : "\nلا يمكن مهاجمته حتى انتهاء مدة الحماية.");
    }

    /**
     * Reads a protection time left in whole seconds. The seconds fields are tried in order, and
     * the first present one with a value of 0 or more wins. Then the end-time fields are tried,
     * skipping blanks and times that do not parse above 0. The end time is rounded up to whole
     * seconds: 1500 ms left gives (1500 + 999) / 1000 = 2 s, and a past end gives 0. It returns -1
     * when no field gives a usable value.
     */
    private long protectionRemainingSeconds(JSONObject village) {
        String[] secondFields = {
            "protectionRemainingSeconds",
            "newbieProtectionRemainingSeconds",
            "shieldRemainingSeconds",
            "protectedRemainingSeconds"
        };
        for (String field : secondFields) {
            if (village.has(field)) {
                long seconds = village.optLong(field, -1L);
                if (seconds >= 0L) return seconds;
            }
        }
        String[] dateFields = {
            "protectionUntil",
            "protectedUntil",
            "shieldUntil",
            "shield_until",
            "beginnerProtectionUntil"
        };
        for (String field : dateFields) {
            String value = village.optString(field, "").trim();
            if (value.isEmpty()) continue;
            long endsAt = parseServerTime(value);
            if (endsAt > 0L) return Math.max(0L, (endsAt - GameTime.now(this) + 999L) / 1000L);
        }
        return -1L;
    }

    private long parseServerTime(String value) {
        return GameTime.parse(value);
    }

    /**
     * Formats seconds as hh:mm:ss, with a day count in front once there is at least one day.
     * Example: 90061 s gives 1 day 01:01:01, and 3599 s gives 00:59:59.
     */
    private String formatProtection(long seconds) {
        long days = seconds / 86400L;
        seconds %= 86400L;
        long hours = seconds / 3600L;
        seconds %= 3600L;
        long minutes = seconds / 60L;
        long secs = seconds % 60L;
        if (days > 0L) return String.format(Locale.US, "%d يوم %02d:%02d:%02d", days, hours, minutes, secs);
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * Stores gold, never below 0, using an asynchronous write, then emits a resources sync event
     * so other screens refresh.
     */
    private void setLocalGold(long gold) {
        getSharedPreferences(ServerSession.localSaveKey(), MODE_PRIVATE).edit().putLong("gold", Math.max(0L, gold)).apply();
        SmartSync.emit("resources");
    }

    /**
     * Set once the required ads are counted, and consumed in onScoutAdClosed so the scout is sent
     * after the ad screen has closed, not while it is showing.
     */
    private boolean scoutAutoScoutPending = false;

    /**
     * Opens the scout dialog for scoutDialogTarget, replacing any dialog already showing. It
     * reloads the cost, the reward per ad and the required ad count from ServerUiConfig with the
     * defaults and bounds given, and resets the ad count. After show() it preloads an ad, draws
     * the current state, fetches fresh gold and starts the 500 ms readiness tick.
     */
    private void showScoutConditions() {
        if (scoutDialogTarget == null) return;
        if (scoutConditionsDialog != null && scoutConditionsDialog.isShowing()) scoutConditionsDialog.dismiss();
        scoutGoldCost = ServerUiConfig.l(this, "scoutGoldCost", 20L, 0L, 1000000L);
        scoutAdReward = ServerUiConfig.l(this, "rewardedGold", 5L, 0L, 1000000L);
        scoutAdsRequired = ServerUiConfig.i(this, "scoutAdsRequired", 4, 0, 1000);
        scoutAdsWatched = 0;
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(14), dp(16), dp(16));
        WarTheme.applyBlock(content, 0);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER);
        header.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        ImageView icon = new ImageView(this);
        RemoteStyleAssets.apply(icon, R.drawable.ic_gold_store_3d);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        header.addView(icon, new LinearLayout.LayoutParams(dp(42), dp(42)));
        TextView title = text("شروط الاستطلاع", 22, WarTheme.accent(this));
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        header.addView(title, new LinearLayout.LayoutParams(0, dp(48), 1));
        content.addView(header);

        // The dialog reads the copied target, so its text stays correct even after the card's
        // target is cleared.
        String patronName = scoutDialogTarget.optString("villageName", scoutDialogTarget.optString("name", "القرية"));
        String ownerName = scoutDialogTarget.optString("playerName", scoutDialogTarget.optString("ownerName", "اللاعب"));
        TextView summary = text(
            "الهدف: " + patronName + " • " + ownerName,
            14, WarTheme.primaryText(this));
        summary.setGravity(Gravity.START);
        content.addView(summary);

        TextView conditions = text(
            "الاستطلاع يكشف قوات الهدف وموارده بالكامل.\n" +
            "لا يحتاج إلى إرسال قوات.\n" +
            "التكلفة: " + scoutGoldCost + " ذهب" +
            (scoutAdsRequired > 0 ? "، أو مشاهدة " + scoutAdsRequired + " إعلانات مكافأة." : ". بديل الإعلانات متوقف."),
            13, WarTheme.secondaryText(this));
        conditions.setGravity(Gravity.START);
        conditions.setLineSpacing(dp(3), 1.05f);
        content.addView(conditions);

        scoutGoldText = text("", 19, WarTheme.accent(this));
        scoutGoldText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        WarTheme.applyBlock(scoutGoldText, 4);
        LinearLayout.LayoutParams gp = new LinearLayout.LayoutParams(-1, dp(62));
        gp.setMargins(0, dp(9), 0, dp(7));
        content.addView(scoutGoldText, gp);

        scoutAdsText = text("", 13, WarTheme.secondaryText(this));
        content.addView(scoutAdsText, new LinearLayout.LayoutParams(-1, dp(42)));

        LinearLayout actions = new LinearLayout(this);
        actions.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        actions.setGravity(Gravity.CENTER);
        scoutPayButton = new Button(this);
        scoutPayButton.setText("استطلاع بـ " + scoutGoldCost + " ذهب");
        RoyalUi.green(scoutPayButton);
        setGoldIcon(scoutPayButton);
        scoutPayButton.setOnClickListener(new WorldPvpClickListener(this, 11));
        scoutAdButton = new Button(this);
        scoutAdButton.setText("مشاهدة إعلان");
        RoyalUi.button(scoutAdButton);
        scoutAdButton.setOnClickListener(new WorldPvpClickListener(this, 12));
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(0, dp(56), 1);
        bp.setMargins(dp(3), dp(4), dp(3), 0);
        actions.addView(scoutPayButton, bp);
        actions.addView(scoutAdButton, bp);
        content.addView(actions);

        // The footer states the reward per ad and that the scout starts by itself after the last
        // required ad, or says the ad option is off when no ads are required.
        TextView rule = text(scoutAdsRequired > 0
            ? "كل إعلان مكتمل = " + scoutAdReward + " ذهب. بعد الإعلان رقم " + scoutAdsRequired + " يبدأ الاستطلاع تلقائيًا."
            : "بديل الاستطلاع بالإعلانات متوقف من لوحة التحكم.", 11, WarTheme.secondaryText(this));
        rule.setGravity(Gravity.CENTER);
        content.addView(rule);

        scoutConditionsDialog = new LocalizedAlertDialogBuilder(this).setView(content).create();
        // Closing the dialog, even by tapping outside, stops the tick through
        // onScoutDialogDismissed.
        scoutConditionsDialog.setCanceledOnTouchOutside(true);
        scoutConditionsDialog.setOnDismissListener(d -> onScoutDialogDismissed());
        scoutConditionsDialog.setOnShowListener(d -> onScoutDialogShown());
        scoutConditionsDialog.show();
        RewardedAdPreloader.preload(getApplicationContext());
        updateScoutConditions();
        refreshScoutGold();
        mapHandler.removeCallbacks(scoutAdReadyTick);
        mapHandler.post(scoutAdReadyTick);
    }

    /**
     * Fetches the server's gold into local storage, keeping the local value when the reply has
     * none, then redraws the dialog; a failed or unsent request still redraws with the stored
     * gold.
     */
    private void refreshScoutGold() {
        try {
            SupabaseGameApi.state("snapshot", new JSONObject(), api((ok, data, err) -> runOnUiThread(() -> {
                if (ok && data != null) setLocalGold(data.optLong("gold", currentScoutGold()));
                updateScoutConditions();
            })));
        } catch (Exception ignored) {
            updateScoutConditions();
        }
    }

    /**
     * Redraws the dialog from current state. The pay button is on only with no ad showing and
     * enough gold, and otherwise its label shows the shortfall: cost 20 with 13 gold shows 7
     * missing. The ad button needs all of these: ads required, no ad showing, count below the
     * target, ads enabled in server config, and a ready ad. Its label names the first condition
     * that fails.
     */
    private void updateScoutConditions() {
        if (scoutGoldText == null) return;
        long gold = currentScoutGold();
        scoutGoldText.setText("رصيدك الحالي: " + String.format(Locale.US, "%,d", gold) + " ذهب");
        if (scoutPayButton != null) {
            scoutPayButton.setEnabled(!scoutAdShowing && gold >= scoutGoldCost);
            scoutPayButton.setText(gold >= scoutGoldCost ? "استطلاع بـ " + scoutGoldCost + " ذهب" : "استطلاع بـ " + scoutGoldCost + " ذهب • ينقصك " + Math.max(0L, scoutGoldCost - gold));
        }
        if (scoutAdsText != null) scoutAdsText.setText(scoutAdsRequired > 0 ? "الإعلانات المشاهدة: " + scoutAdsWatched + " / " + scoutAdsRequired : "بديل الإعلانات متوقف");
        if (scoutAdButton != null) {
            boolean adReady = RewardedAdPreloader.isReady();
            scoutAdButton.setEnabled(scoutAdsRequired > 0 && !scoutAdShowing && scoutAdsWatched < scoutAdsRequired && ServerConfigManager.rewardedAdsEnabled() && adReady);
            if (scoutAdsRequired <= 0) scoutAdButton.setText("بديل الإعلانات متوقف");
            else if (scoutAdsWatched >= scoutAdsRequired) scoutAdButton.setText("اكتملت " + scoutAdsRequired + " / " + scoutAdsRequired);
            else if (!ServerConfigManager.rewardedAdsEnabled()) scoutAdButton.setText("الإعلانات متوقفة");
            else if (!adReady) scoutAdButton.setText("جاري تجهيز الإعلان…");
            else scoutAdButton.setText("مشاهدة إعلان  " + scoutAdsWatched + " / " + scoutAdsRequired);
        }
    }

    /**
     * Sends the paid scout for the copied target, disabling both buttons so neither can fire
     * again. If the request cannot be built, it refreshes gold, redraws and reports the problem.
     */
    private void dispatchGoldScout() {
        if (scoutDialogTarget == null) return;
        if (scoutPayButton != null) scoutPayButton.setEnabled(false);
        if (scoutAdButton != null) scoutAdButton.setEnabled(false);
        message("جاري تنفيذ الاستطلاع…");
        try {
            JSONObject body = new JSONObject()
                .put("targetUid", scoutDialogTarget.optString("uid"))
                .put("targetVillageId", scoutDialogTarget.optLong("villageId"));
            long sourceVillageId = activeMapVillageId > 0 ? activeMapVillageId : ActiveVillage.id(this);
            if (sourceVillageId > 0) body.put("sourceVillageId", sourceVillageId);
            PvpWorldManager.call("scout_gold", body, (data, ok, err) -> runOnUiThread(() -> applyGoldScoutResult(ok, data, err)));
        } catch (Exception ignored) {
            refreshScoutGold();
            updateScoutConditions();
            RoyalDialog.problem(this, "تعذر الاستطلاع", "تعذر تجهيز طلب الاستطلاع.");
        }
    }

    /**
     * On success, stores the server's goldRemaining, or else local gold minus the cost floored at
     * 0 (50 gold and cost 20 leaves 30). It then closes the dialog, emits reports and resources
     * sync events, and shows what was revealed with a button for the reports screen. On failure it
     * reports the cleaned error and redraws with fresh gold.
     */
    private void applyGoldScoutResult(boolean ok, JSONObject data, String err) {
        if (ok && data != null) {
            long remaining = data.optLong("goldRemaining", Math.max(0L, currentScoutGold() - scoutGoldCost));
            setLocalGold(remaining);
            if (scoutConditionsDialog != null) scoutConditionsDialog.dismiss();
            SmartSync.emit("reports", "resources");
            message("تم الاستطلاع بنجاح");
            RoyalDialog.confirm(this, "نتيجة الاستطلاع", scoutResultText(data), "إغلاق", "فتح التقارير", () -> openReports());
        } else {
            String text = clean(err);
            message(text);
            refreshScoutGold();
            updateScoutConditions();
            RoyalDialog.problem(this, "تعذر الاستطلاع", text);
        }
    }

    /**
     * Lists the revealed troops and resources. Without a revealed object it only confirms the gold
     * charge. The cannon count reads artilleryCannons, else catapult.
     */
    private String scoutResultText(JSONObject data) {
        JSONObject scout = data.optJSONObject("revealed");
        if (scout == null) return "تم الاستطلاع وخصم " + scoutGoldCost + " ذهب.";
        JSONObject army = scout.optJSONObject("armies");
        JSONObject res = scout.optJSONObject("resources");
        StringBuilder text = new StringBuilder();
        text.append("تم خصم ").append(scoutGoldCost).append(" ذهب.\n");
        if (army != null) {
            text.append("القوات: مشاة ").append(army.optLong("infantry"))
                .append(" • رماة ").append(army.optLong("archers"))
                .append(" • فرسان ").append(army.optLong("cavalry"))
                .append(" • مدافع ").append(army.optLong("artilleryCannons", army.optLong("catapult")))
                .append("\n");
        }
        if (res != null) {
            text.append("الموارد: قمح ").append(res.optLong("food"))
                .append(" • خشب ").append(res.optLong("wood"))
                .append(" • حجر ").append(res.optLong("stone"))
                .append(" • حديد ").append(res.optLong("iron"));
        }
        return text.toString();
    }

    /**
     * Shows one rewarded ad. It returns quietly when an ad is already showing, no ads are
     * required, or enough are counted, and explains when ads are switched off in config. With no
     * preloaded ad ready, it starts a preload and redraws instead. The pending auto-scout is
     * cleared before showing, so only a reward earned during this ad can set it again.
     */
    private void showScoutRewardAd() {
        if (scoutAdShowing || scoutAdsRequired <= 0 || scoutAdsWatched >= scoutAdsRequired) return;
        if (!ServerConfigManager.rewardedAdsEnabled()) {
            RoyalDialog.problem(this, "إعلانات المكافأة متوقفة مؤقتًا.");
            return;
        }
        a4.c_2 ad = RewardedAdPreloader.take();
        if (ad == null) {
            RewardedAdPreloader.preload(getApplicationContext());
            updateScoutConditions();
            return;
        }
        scoutAdShowing = true;
        scoutAutoScoutPending = false;
        updateScoutConditions();
        ((yw) ad).c.a = new FullScreenContentCallback() {
            @Override public void onAdDismissedFullScreenContent() { onScoutAdClosed(); }
            @Override public void onAdFailedToShowFullScreenContent(AdError error) { onScoutAdClosed(); }
        };
        ad.b(this, this::onRewardedAdEarned);
    }

    /**
     * Clears the showing flag, preloads the next ad and redraws. When the last required reward has
     * been verified, the scout is sent now.
     */
    private void onScoutAdClosed() {
        scoutAdShowing = false;
        RewardedAdPreloader.preload(getApplicationContext());
        updateScoutConditions();
        // بعد إكمال عدد الإعلانات يبدأ الاستطلاع تلقائيًا عند إغلاق الإعلان.
        if (scoutAutoScoutPending) {
            scoutAutoScoutPending = false;
            dispatchGoldScout();
        }
    }

    /**
     * Verifies each reward with the server under a fresh random event id. On success it stores the
     * server's gold, or local gold plus the reward when the server gives none, counts the ad, and
     * shows the daily count (the local count when the reply has none). When the count reaches the
     * required number, it arms the auto-scout for onScoutAdClosed.
     */
    private void onRewardedAdEarned(a4.b_2 reward) {
        String adEventId = UUID.randomUUID().toString();
        new RewardedGoldVerifier().submit(RewardedAdPreloader.unitId(this), adEventId, scoutAdReward, reward((ok, response, error) -> runOnUiThread(() -> {
            if (ok && response != null) {
                long rewardedGold = response.optLong("goldAwarded", scoutAdReward);
                long remaining = response.optLong("goldRemaining", currentScoutGold() + Math.max(0L, rewardedGold));
                setLocalGold(remaining);
                scoutAdsWatched++;
                int dailyCount = response.optInt("dailyCount", scoutAdsWatched);
                updateScoutConditions();
                message("تم التحقق من الإعلان ومنح " + rewardedGold + " ذهب • " + Math.min(scoutAdsWatched, scoutAdsRequired) + "/" + scoutAdsRequired + " إضافة إلى استخدام اليوم " + dailyCount);
                if (scoutAdsWatched >= scoutAdsRequired && scoutDialogTarget != null) scoutAutoScoutPending = true;
            } else {
                String text = clean(error);
                message(text);
                updateScoutConditions();
                RoyalDialog.problem(this, "تعذر منح مكافأة الإعلان", text);
            }
        })));
    }


    /**
     * Map taps replace the selection and redraw the card; the previous target is simply
     * overwritten.
     */
    private void selectVillageFromMap(JSONObject village) {
        target = village;
        map.setSelectedVillage(village);
        showTarget();
    }

    /**
     * Updates the coordinate badge on every center change. For user panning it also pushes the
     * quiet reload to 1800 ms after the last move, so continuous dragging sends one request when
     * it stops.
     */
    private void onMapCoordinatesChanged(double x, double y) {
        coordinates.setText(String.format(Locale.US, "X %.1f  •  Y %.1f", x, y));
        if (!applyingMap) {
            mapHandler.removeCallbacks(refreshVisible);
            mapHandler.postDelayed(refreshVisible, 1800L);
        }
    }

    /**
     * Shows the panel and hides its open button, or the reverse. Closing also hides the keyboard.
     */
    private void toggleSearchBar(LinearLayout bar, ImageButton open) {
        boolean show = bar.getVisibility() != View.VISIBLE;
        bar.setVisibility(show ? View.VISIBLE : View.GONE);
        open.setVisibility(show ? View.GONE : View.VISIBLE);
        if (!show) hideKeyboard();
    }

    /**
     * A successful check opens the expansion card with the requirements; a failure is translated
     * by expansionError and shown both as status text and as a dialog.
     */
    private void applyOfferExpansionResult(int x, int y, boolean ok, JSONObject data, String err) {
        if (ok && data != null) showExpansionRequirements(x, y, data);
        else {
            String text = expansionError(err);
            message(text);
            RoyalDialog.problem(this, "لا يمكن إنشاء المملكة هنا", text);
        }
    }

    /**
     * When the reply names the new village with a positive id, it leaves any world-kingdom
     * context, makes that village active and updates the resource HUD. The map then centers on the
     * founded cell and reloads quietly at once and again 700 ms later.
     */
    private void applyFoundVillageResult(int x, int y, boolean ok, JSONObject data, String err) {
        if (ok && data != null) {
            JSONObject village = data.optJSONObject("village");
            if (village != null) {
                long newVillageId = village.optLong("villageId", village.optLong("id", 0L));
                String newVillageName = village.optString("villageName", village.optString("village_name", village.optString("name", "")));
                if (newVillageId > 0L) {
                    WorldKingdomContext.clear(this);
                    ActiveVillage.select(this, newVillageId, newVillageName);
                    GlobalResourceHud.villageChanged(this);
                }
            }
            message("👑 تم إنشاء المملكة الجديدة بنجاح • أصبحت القرية النشطة");
            map.focusCoordinates(x, y);
            loadMap(true);
            mapHandler.postDelayed(this::reloadMapAfterFound, 700L);
        }
        else {
            String text = expansionError(err);
            message(text);
            RoyalDialog.problem(this, "تعذر إنشاء المملكة", text);
        }
    }

    /**
     * A found village is opened after applying the reply's world bounds under applyingMap. A found
     * reply without a village object shows a read-failure message, and anything else shows not
     * found.
     */
    private void applyFindOnServerResult(boolean ok, JSONObject data) {
        if (ok && data != null && data.optBoolean("found", false)) {
            applyingMap = true;
            map.setWorldBounds(data.optJSONObject("worldBounds"));
            applyingMap = false;
            JSONObject v = data.optJSONObject("village");
            if (v != null) openFound(v); else message("تعذر قراءة القرية");
        } else message("لم يتم العثور على لاعب بهذا الاسم");
    }

    /**
     * Always turns the support button back on. On success, missing leg times default to 720 s each
     * (12 minutes). Success then follows the same refresh steps as a sent attack.
     */
    private void applySupportResult(boolean ok, JSONObject data, String err) {
        support.setEnabled(true);
        if (ok && data != null) {
            long outbound = data.optLong("outboundSeconds", 720);
            long back = data.optLong("returnSeconds", 720);
            message("تم إرسال الدعم • الذهاب " + fmt(outbound) + " • الرجوع عند السحب " + fmt(back));
            clearTroops();
            SmartSync.emit("army", "map", "rally");
            loadServerArmy();
            dismissTargetCard();
            loadMap();
        } else {
            String text = clean(err);
            message(text);
            RoyalDialog.problem(this, "تعذر إرسال الدعم", text);
        }
    }

    /**
     * Before the first army snapshot it starts a load and leaves the input untouched; afterwards
     * it writes the Callable's count, or "0" if the Callable throws.
     */
    private void fillTroopInput(EditText input, Callable<Integer> available) {
    if (!armyLoaded) { loadServerArmy(); message("جاري تحميل الجيش الحقيقي من السيرفر…"); return; }
    try { input.setText(String.valueOf(available.call())); } catch (Exception ignored) { input.setText("0"); }
    }

    /**
     * Stops the readiness tick and clears the showing flag whenever the scout dialog closes.
     */
    private void onScoutDialogDismissed() {
        mapHandler.removeCallbacks(scoutAdReadyTick);
        scoutAdShowing = false;
    }

    /**
     * Widens the shown dialog to 94% of the screen width with wrapped height.
     */
    private void onScoutDialogShown() {
        RoyalDialog.applyShown(scoutConditionsDialog);
        Window w = scoutConditionsDialog.getWindow();
        if (w != null) w.setLayout((int)(getResources().getDisplayMetrics().widthPixels * 0.94f), -2);
    }

    /**
     * SupabaseGameApi and RewardedGoldVerifier answer through ok/fail; these hand both to one
     * (ok, data, err) body. The verifier hands on the server's reply, so the reward body reads its
     * gold and count fields.
     */
    private interface Result { void done(boolean ok, JSONObject data, String err); }
    private static SupabaseGameApi.Callback api(Result r) { return new SupabaseGameApi.Callback() { @Override public void ok(JSONObject data) { r.done(true, data, null); } @Override public void fail(String message) { r.done(false, null, message); } }; }
    /**
     * The reward adapter's one-argument ok passes an empty JSONObject, so onRewardedAdEarned then
     * falls back to scoutAdReward for the gold and to local gold plus the reward for the balance.
     */
    private static RewardedGoldVerifier.Callback reward(Result r) { return new RewardedGoldVerifier.Callback() { @Override public void ok(String message) { r.done(true, new JSONObject(), null); } @Override public void ok(String message, JSONObject data) { r.done(true, data, null); } @Override public void fail(String message) { r.done(false, null, message); } }; }

    // Entry points for the router classes (WorldPvpCallbackRouter, WorldPvpRunnable, WorldPvpTask, …) and the $N callbacks.
    static void selectVillageFromMap(WorldPvpActivity a, JSONObject village) { a.selectVillageFromMap(village); }
    static void onMapCoordinatesChanged(WorldPvpActivity a, double x, double y) { a.onMapCoordinatesChanged(x, y); }
    static void offerExpansionAt(WorldPvpActivity a, int x, int y) { a.offerExpansion(x, y); }
    static void openWorldKingdom(WorldPvpActivity a, int kingdomId) { a.openWorldKingdom(kingdomId); }
    static void openReports(WorldPvpActivity a) { a.openReports(); }
    static void onRewardedAdEarned(WorldPvpActivity a, com.google.android.gms.internal.ads.er reward) { a.onRewardedAdEarned(reward); }
    /**
     * These post helpers queue the reply on the UI thread, as a task object carrying the success
     * flag, data, error and a mode number.
     */
    static void postReportsResult(WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.runOnUiThread(new WorldPvpTask(a, ok, data, err, 0)); }
    static void postSupportResult(WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.runOnUiThread(new WorldPvpTask(a, ok, data, err, 1)); }
    static void postDispatchResult(WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.runOnUiThread(new WorldPvpTask(a, ok, data, err, 2)); }
    static void postGoldScoutResult(WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.runOnUiThread(new WorldPvpTask(a, ok, data, err, 3)); }
    static void postFindOnServerResult(WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.runOnUiThread(new JsonTaskRunner(a, ok, data, 16)); }
    static void postWorldKingdomState(WorldPvpActivity a, JSONObject state) { a.runOnUiThread(new ArgumentRunnableDispatcher(a, 9, state)); }
    static void applyReportsResult(WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.applyReportsResult(ok, data, err); }
    static void applySupportResult(WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.applySupportResult(ok, data, err); }
    static void applyDispatchResult(WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.applyDispatchResult(ok, data, err); }
    static void applyGoldScoutResult(WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.applyGoldScoutResult(ok, data, err); }
    static void applyFindOnServerResult(WorldPvpActivity a, boolean ok, JSONObject data) { a.applyFindOnServerResult(ok, data); }
    /**
     * Touches the map view directly, so callers must already be on the UI thread.
     */
    static void applyWorldKingdomState(WorldPvpActivity a, JSONObject state) { a.map.setWorldKingdomState(state); }
    static void applyOfferExpansionResult(int x, int y, WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.applyOfferExpansionResult(x, y, ok, data, err); }
    static void applyFoundVillageResult(int x, int y, WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.applyFoundVillageResult(x, y, ok, data, err); }
    // The expansion replies (WorldPvpCallback): requirements (mode 0) and found (any other mode), on the UI thread.
    static void onLeadDamageReportLoaded(int x, int y, WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.runOnUiThread(new WorldPvpRefreshRunnable(a, ok, data, err, x, y, 1)); }
    static void onAwakeClaimDone(int x, int y, WorldPvpActivity a, String err, JSONObject data, boolean ok) { a.runOnUiThread(new WorldPvpRefreshRunnable(a, ok, data, err, x, y, 0)); }
    // The screen's buttons (WorldPvpClickListener, modes 0 to 12).
    static void onBossPricingClick(WorldPvpActivity a, View v) { a.map.zoomIn(); }
    static void onTotalPowerClick(WorldPvpActivity a, View v) { a.map.zoomOut(); }
    static void onTopDamageClick(WorldPvpActivity a, View v) { a.dismissTargetCard(); }
    /**
     * Opens the profile only while a village is selected, passing its uid or "" when it has none.
     */
    static void onLatestPowerReportClick(WorldPvpActivity a, View v) { if (a.target != null) PlayerProfileActivity.open(a, a.target.optString("uid", "")); }
    static void onTotalSessionDamageClick(WorldPvpActivity a, View v) { a.confirmAttack(); }
    static void onMightyClick(WorldPvpActivity a, View v) { a.confirmScout(); }
    static void onMightyDetailsClick(WorldPvpActivity a, View v) { a.confirmSupport(); }
    static void onLeadDamageReportClick(WorldPvpActivity a, View v) { a.openResourceSupport(); }
    static void onLeadDamageRefreshClick(WorldPvpActivity a, View v) { a.openAllianceTargetControls(); }
    static void onSettingsRowClick(WorldPvpActivity a, View v) { a.dismissTargetCard(); }
    static void onAllianceSummaryClick(WorldPvpActivity a, View v) { a.findTarget(); }
    static void onLeadDamageShareClick(WorldPvpActivity a, View v) { a.dispatchGoldScout(); }
    static void onLeadDamageCloseClick(WorldPvpActivity a, View v) { a.showScoutRewardAd(); }
    static void confirmAttackWithTroops(WorldPvpActivity a, long infantry, long archers, long cavalry, long artillery, JSONArray siegeTargets) { a.confirmAttackFinal(infantry, archers, cavalry, artillery, siegeTargets); }
    static void dispatchSupportConfirmed(WorldPvpActivity a, long infantry, long archers, long cavalry, long artillery) { a.dispatchSupport(infantry, archers, cavalry, artillery); }
    /**
     * Returns the infantry count, index 0 of serverArmy.
     */
    static Integer getServerUnitCount(WorldPvpActivity a) { return a.getServerInfantryCount(); }
    static Integer getServerArcherCount(WorldPvpActivity a) { return a.getServerArcherCount(); }
    static Integer getServerCavalryCount(WorldPvpActivity a) { return a.getServerCavalryCount(); }
    static Integer getServerArtilleryCount(WorldPvpActivity a) { return a.getServerArtilleryCount(); }
    static void reloadMapSilently(WorldPvpActivity a) { a.loadMap(true); }
    static void reloadMapAfterFound(WorldPvpActivity a) { a.reloadMapAfterFound(); }
    static void foundVillage(WorldPvpActivity a, int x, int y, String villageName) { a.foundVillage(x, y, villageName); }
    /**
     * Quiet map reload followed by an army reload; both are skipped if their single-flight flags
     * are already set.
     */
    static void onCreateLoad(WorldPvpActivity a) { a.loadMap(true); a.loadServerArmy(); }
    static void showReportsNow(WorldPvpActivity a) { a.showReports(); }
    static void forceMapDirectionNow(WorldPvpActivity a) { a.forceMapDirection(); }
    static void reloadMapFromHandler(WorldPvpActivity a) { a.loadMap(false); }
    /**
     * Hides the status line but keeps its text, which the next message() replaces.
     */
    static void hideStatusView(WorldPvpActivity a) { a.status.setVisibility(View.GONE); }
    static void refreshScoutConditions(WorldPvpActivity a) { a.updateScoutConditions(); }
    static void handlePostedValue(WorldPvpActivity a, int cardHeightDp) { a.positionTargetCard(cardHeightDp); }
    static void onDialogDismissed(WorldPvpActivity a, DialogInterface dialog) { a.onScoutDialogDismissed(); }
    static void onScoutDialogShown(WorldPvpActivity a, DialogInterface dialog) { a.onScoutDialogShown(); }
    static void onCancelAllianceTargetClicked(WorldPvpActivity a, JSONObject item, DialogInterface dialog, int which) { a.cancelAllianceTarget(item); }
    /**
     * Takes a raw Callable and forwards it to fillTroopInput.
     */
    static void onResetPointsConfirm(WorldPvpActivity a, EditText input, Callable available, View v) { a.fillTroopInput(input, available); }
    static void onTogglePanelClick(WorldPvpActivity a, LinearLayout bar, ImageButton open, View v) { a.toggleSearchBar(bar, open); }
    // The alliance-target callbacks ($2..$4) work on the card's target marker and button.
    static void setTargetsLoaded(WorldPvpActivity a, boolean loaded) { a.inAlliance = loaded; }
    static void setCanManageTargets(WorldPvpActivity a, boolean canManage) { a.canManageAllianceTargets = canManage; }
    /**
     * Stores the array as given; activeAllianceTargetFor then reads it, so it should not be null.
     */
    static void setAllianceTargets(WorldPvpActivity a, JSONArray targets) { a.allianceTargets = targets; }
    static FrameLayout getTargetsPanel(WorldPvpActivity a) { return a.targetCard; }
    static void renderTargets(WorldPvpActivity a) { if (a.target != null) a.showTarget(); }
    static void showNotice(WorldPvpActivity a, String text) { a.message(text); }
    static void onTargetsChanged(WorldPvpActivity a) { a.loadMap(true); }
    // The army callback ($5).
    static void hideArmyLoading(WorldPvpActivity a) { a.armyLoading = false; }
    static void setArmyLoaded(WorldPvpActivity a, boolean loaded) { a.armyLoaded = loaded; }
    static TextView getArmyStatusView(WorldPvpActivity a) { return a.available; }
    /**
     * Returns the serverArmy array itself, so writes through it change the counts this screen
     * shows and uses.
     */
    static long[] getAvailableArmy(WorldPvpActivity a) { return a.serverArmy; }
    static String[] getUnitNames(WorldPvpActivity a) { return a.serverUnitNames; }
    static EditText getInfantryInput(WorldPvpActivity a) { return a.inf; }
    static EditText getArchersInput(WorldPvpActivity a) { return a.arch; }
    static EditText getCavalryInput(WorldPvpActivity a) { return a.cav; }
    static EditText getArtilleryInput(WorldPvpActivity a) { return a.art; }
    static void renderArmy(WorldPvpActivity a) { a.renderServerArmyAvailable(); }
    // Gold and the rewarded-ad scout ($6, $8, $9).
    static long getGold(WorldPvpActivity a) { return a.currentScoutGold(); }
    /**
     * Goes through setLocalGold, so the value is floored at 0 and a resources sync event is
     * emitted.
     */
    static void setGold(WorldPvpActivity a, long gold) { a.setLocalGold(gold); }
    static void refreshGoldViews(WorldPvpActivity a) { a.updateScoutConditions(); }
    static void continueAfterRewards(WorldPvpActivity a) { a.dispatchGoldScout(); }
    static void clearRewardedAd(WorldPvpActivity a) { a.scoutAdShowing = false; }
    /**
     * The auto-scout flag: onRewardedAdEarned sets it and onScoutAdClosed consumes it.
     */
    static boolean isContinuePending(WorldPvpActivity a) { return a.scoutAutoScoutPending; }
    static void setContinuePending(WorldPvpActivity a, boolean pending) { a.scoutAutoScoutPending = pending; }
    static Handler getUiHandler(WorldPvpActivity a) { return a.mapHandler; }
    static int getRewardsClaimed(WorldPvpActivity a) { return a.scoutAdsWatched; }
    static void setRewardsClaimed(WorldPvpActivity a, int claimed) { a.scoutAdsWatched = claimed; }
    /**
     * The number of ads required for a free scout, as last loaded by showScoutConditions.
     */
    static int getRewardLimit(WorldPvpActivity a) { return a.scoutAdsRequired; }
    static long getRewardGold(WorldPvpActivity a) { return a.scoutAdReward; }
    static void updateRewardStatus(WorldPvpActivity a) { a.updateScoutConditions(); }
    static boolean isAdShowing(WorldPvpActivity a) { return a.scoutAdShowing; }
}
