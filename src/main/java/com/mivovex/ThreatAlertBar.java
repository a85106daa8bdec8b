/*
 * Shows a floating widget in the top-right corner of most activities. It counts incoming attacks
 * and the player's own outgoing movements, expands into a panel listing up to two of each, and
 * raises an incoming-attack notification. attach adds the widget to the window's decor view and
 * starts a polling loop that calls load; detach removes both. load sends a "status" request
 * through RallyPointManager, onRallyPointsLoaded hands a result to the UI thread, and
 * applyLoadResult turns a status response into widget state. Shared static state is the
 * per-activity loop map and a weak reference to the last attached activity.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.internal.ads.bj0;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ThreatAlertBar {
    /**
     * View tag used both to find the widget inside the decor view and to stop a second copy from
     * being added.
     */
    private static final int TAG = 1836018705;
    /**
     * Holds one polling Runnable per attached activity, so detach can cancel exactly that loop; an
     * entry stays until detach removes it.
     */
    private static final Map<Activity, Runnable> runs = new ConcurrentHashMap<>();
    /**
     * Last attached activity, held weakly so refreshVisible can reach it without keeping a
     * finished activity alive.
     */
    private static WeakReference<Activity> active = new WeakReference<>(null);

    private ThreatAlertBar() {}

    /**
     * Runs detach first even when the widget may be reattached, so a repeated attach never leaves
     * two loops or two widgets; ensureWidget then rebuilds the widget from the current settings.
     */
    public static void attach(Activity activity) {
        // A WorldKingdomActivity shows the widget only on its army page; on any other page, a
        // widget left from an earlier attach is removed.
        if (activity instanceof WorldKingdomActivity && !((WorldKingdomActivity) activity).isArmyPage()) {
            detach(activity);
            return;
        }
        // Launch and login screens never get the widget, and a null activity is ignored.
        if (activity == null || activity instanceof LaunchActivity || activity instanceof LoginActivity || activity instanceof AdminLoginActivity) {
            return;
        }
        detach(activity);
        active = new WeakReference<>(activity);
        ensureWidget(activity);
        // Reloads the status every 10 seconds until the activity finishes.
        Runnable loop = new Runnable() {
            @Override
            public void run() {
                // Returning without reposting ends the loop once the activity is finishing.
                if (activity.isFinishing()) {
                    return;
                }
                load(activity);
                activity.getWindow().getDecorView().postDelayed(this, 10000L);
            }
        };
        runs.put(activity, loop);
        // The first load runs after 450 ms; after that, each run reposts itself with a 10-second
        // delay.
        activity.getWindow().getDecorView().postDelayed(loop, 450L);
    }

    /**
     * Undoes attach in three parts: cancels the queued loop, forgets the activity if it is the
     * tracked one, and removes the tagged widget view.
     */
    public static void detach(Activity activity) {
        Runnable loop = runs.remove(activity);
        if (loop != null) {
            activity.getWindow().getDecorView().removeCallbacks(loop);
        }
        // Only clears the weak reference when it points at this activity, so detaching an older
        // activity does not hide a newer one from refreshVisible.
        if (active.get() == activity) {
            active.clear();
        }
        View view = activity.getWindow().getDecorView().findViewWithTag(TAG);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Starts one immediate status load without touching the polling schedule; a null or finishing
     * activity is skipped.
     */
    public static void refreshNow(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        load(activity);
    }

    /**
     * Works without an activity argument by using the last attached one, posting an
     * ActivityActionTask2 with code 12 to the main looper.
     */
    public static void refreshVisible() {
        final Activity activity = active.get();
        if (activity != null && !activity.isFinishing()) {
            new Handler(Looper.getMainLooper()).post(new ActivityActionTask2(activity, 12));
        }
    }

    static void reloadStatus(Activity activity) { load(activity); }

    /**
     * The request body is an empty JSON object; the reply is handled by a PopupCallbackAdapter
     * built on this activity.
     */
    private static void load(final Activity activity) {
        RallyPointManager.call("status", new JSONObject(), new PopupCallbackAdapter(activity));
    }

    static void onRallyPointsLoaded(Activity activity, JSONObject data, boolean ok, String message) {
        // The widget may only be changed on the UI thread, so the result is wrapped in a
        // DeferredActivityTask and run there; the message argument is not passed on.
        activity.runOnUiThread(new DeferredActivityTask(activity, ok, data));
    }

    /**
     * Returns early when the decor view is not a ViewGroup or already holds a view with TAG, so
     * calling it twice adds one widget.
     */
    private static void ensureWidget(Activity activity) {
        View existing = activity.getWindow().getDecorView();
        if (!(existing instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) existing;
        if (existing.findViewWithTag(TAG) != null) {
            return;
        }
        BattleWidget widget = new BattleWidget(activity);
        widget.setTag(TAG);
        widget.setElevation(dp(activity, 46));
        // The widget fills the window (-1 is MATCH_PARENT), so the expanded panel can be placed
        // anywhere inside it; its children sit in the top-right corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1, Gravity.TOP | Gravity.RIGHT);
        params.rightMargin = dp(activity, 10);
        // Places the widget just below the resource header, 4 dp lower than the height
        // GlobalResourceHud reports.
        params.topMargin = GlobalResourceHud.headerHeight(activity) + dp(activity, 4);
        content.addView(widget, params);
        widget.bringToFront();
    }

    private static BattleWidget widget(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewWithTag(TAG);
        return view instanceof BattleWidget ? (BattleWidget) view : null;
    }

    /**
     * Does nothing when the activity has no widget. A failed load or missing data only switches
     * the badge to its offline mark and keeps the rows already shown.
     */
    static void applyLoadResult(Activity activity, JSONObject data, boolean ok) {
        BattleWidget widget = widget(activity);
        if (widget == null) {
            return;
        }
        if (!ok || data == null) {
            widget.setOffline();
            return;
        }
        JSONArray incoming = data.optJSONArray("incomingAttacks");
        JSONArray operations = data.optJSONArray("operations");
        JSONArray sent = data.optJSONArray("sent");
        // Missing arrays are replaced with empty ones so counts and rows treat them as zero
        // entries; sent may stay null because mergeOutgoing checks for it.
        if (incoming == null) {
            incoming = new JSONArray();
        }
        if (operations == null) {
            operations = new JSONArray();
        }
        widget.bind(incoming, operations, sent);
        // With no incoming attacks, any incoming-attack notification is cleared and nothing else
        // happens.
        if (incoming.length() <= 0) {
            MolookMessagingService.clearIncomingAttack(activity);
            return;
        }
        JSONObject first = incoming.optJSONObject(0);
        if (first == null) {
            return;
        }
        // Only the first incoming entry drives the notification; the total count is passed with
        // it, so three attacks show the first one's ETA plus a count of 3.
        long eta = remaining(activity, first);
        // An entry that has already arrived, or has no usable time, skips the notification without
        // clearing an existing one.
        if (eta <= 0L) {
            return;
        }
        PushNotifications.warnIfAttackAlertsBlocked(activity);
        MolookMessagingService.showIncomingAttack(activity, first, eta, incoming.length());
    }

    /**
     * Prefers the server's remainingSeconds, clamped at zero. Otherwise it parses arriveAt, then
     * arrive_at, and divides the difference from GameTime.now by 1000, rounding up: a difference
     * of 1500 gives 2 and one of 1000 gives 1. A parse result of zero or less gives 0.
     */
    private static long remaining(Activity activity, JSONObject item) {
        if (item.has("remainingSeconds")) {
            return Math.max(0L, item.optLong("remainingSeconds", 0L));
        }
        String at = item.optString("arriveAt", item.optString("arrive_at", ""));
        long arrive = GameTime.parse(at);
        return arrive <= 0L ? 0L : Math.max(0L, (arrive - GameTime.now(activity) + 999L) / 1000L);
    }

    /**
     * The extra village shortcut appears only on farm and modular city screens, and only while the
     * server setting (default on) allows it.
     */
    private static boolean farmCityVillageShortcut(Activity activity) {
        return (activity instanceof FarmActivity || activity instanceof ModularCityActivity)
                && ServerUiConfig.getBooleanSetting(activity, "uiFarmCityVillageShortcutEnabled", true);
    }

    /**
     * On WorldPvpActivity the main icon opens the village list instead of the movements panel when
     * mapTopRightAction equals "villages", ignoring case, which is also the default.
     */
    private static boolean villageIconMode(Activity activity) {
        if (!(activity instanceof WorldPvpActivity)) {
            return false;
        }
        String target = ServerUiConfig.getStringSetting(activity, "mapTopRightAction", "villages");
        return "villages".equalsIgnoreCase(target);
    }

    /**
     * A full-window FrameLayout holding a round icon with a count badge, an optional village
     * shortcut and a movements panel that is hidden until the icon is tapped. villageMode is fixed
     * at construction, so a settings change shows up only when attach builds a new widget.
     */
    public static final class BattleWidget extends FrameLayout {
        private final Activity activity;
        private final boolean villageMode;
        private boolean expanded;
        private final FrameLayout icon;
        private final TextView badge;
        private final LinearLayout panel;
        private final LinearLayout incomingBox;
        private final LinearLayout outgoingBox;
        private FrameLayout villageShortcut;

        public BattleWidget(Activity host) {
            super(host);
            activity = host;
            // Decided once here; bind and setOffline read it to keep the icon plain in village
            // mode.
            villageMode = villageIconMode(host);
            setClipChildren(false);
            setClipToPadding(false);
            icon = new FrameLayout(host);
            icon.setBackground(pill(host, 0xEE0A1725, 0xFFFFC857));
            ImageView iconView = new ImageView(host);
            RemoteStyleAssets.apply(iconView, villageMode ? R.drawable.nav_city_icon : R.drawable.nav_army_icon);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A 38 dp image centred in the 54 dp round icon.
            icon.addView(iconView, new FrameLayout.LayoutParams(dp(host, 38), dp(host, 38), Gravity.CENTER));
            badge = textView(host, "0", 10.5f, Color.WHITE, true);
            badge.setBackground(pill(host, 0xFFE12828, 0xFFFFD36B));
            // The 24 dp badge hangs 3 dp past the icon's top-right edge, which is why clipping is
            // turned off on the widget above.
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dp(host, 24), dp(host, 24), Gravity.TOP | Gravity.RIGHT);
            badgeParams.topMargin = -dp(host, 3);
            badgeParams.rightMargin = -dp(host, 3);
            icon.addView(badge, badgeParams);
            addView(icon, new FrameLayout.LayoutParams(dp(host, 54), dp(host, 54), Gravity.TOP | Gravity.RIGHT));
            icon.setContentDescription(villageMode ? "فتح قائمة القرى" : "فتح أو إغلاق الهجمات والتحركات");
            icon.setOnClickListener(new ActionClickListener2(this, 0, host));
            if (farmCityVillageShortcut(host)) {
                // Size is clamped to 40..90 dp and margin to 0..80 dp. The inner image is size
                // minus 16 dp but never under 26 dp: 54 gives 38, while 40 gives 26.
                int shortcutSize = ServerUiConfig.getClampedInt(host, "uiFarmCityVillageShortcutSizeDp", 54, 40, 90);
                int shortcutOffset = ServerUiConfig.getClampedInt(host, "uiFarmCityVillageShortcutMarginDp", 10, 0, 80);
                villageShortcut = new FrameLayout(host);
                villageShortcut.setBackground(pill(host, 0xEE0A1725, 0xFFFFC857));
                ImageView villageIcon = new ImageView(host);
                RemoteStyleAssets.apply(villageIcon, R.drawable.nav_city_icon);
                villageIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                villageShortcut.addView(villageIcon, new FrameLayout.LayoutParams(dp(host, Math.max(26, shortcutSize - 16)), dp(host, Math.max(26, shortcutSize - 16)), Gravity.CENTER));
                villageShortcut.setContentDescription("فتح قائمة القرى");
                villageShortcut.setClickable(true);
                villageShortcut.setFocusable(true);
                villageShortcut.setOnClickListener(new GlobalClickListener(host, 1));
                FrameLayout.LayoutParams villageParams = new FrameLayout.LayoutParams(dp(host, shortcutSize), dp(host, shortcutSize), Gravity.TOP | Gravity.LEFT);
                villageParams.leftMargin = dp(host, shortcutOffset);
                addView(villageShortcut, villageParams);
            }
            panel = new LinearLayout(host);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setPadding(dp(host, 8), dp(host, 8), dp(host, 8), dp(host, 8));
            panel.setBackground(round(0xF20A1420, 0xFFFFC857, 14, host));
            panel.setVisibility(GONE);
            TextView title = textView(host, "الهجمات والتحركات", 16, 0xFFFFE39B, true);
            title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, dp(host, 40));
            panel.addView(title, titleParams);
            incomingBox = new LinearLayout(host);
            incomingBox.setOrientation(LinearLayout.VERTICAL);
            panel.addView(incomingBox);
            outgoingBox = new LinearLayout(host);
            outgoingBox.setOrientation(LinearLayout.VERTICAL);
            panel.addView(outgoingBox);
            TextView allMovements = textView(host, "عرض الكل في نقطة التجمع  ‹", 13.5f, 0xFFFFD36B, true);
            allMovements.setGravity(Gravity.CENTER);
            allMovements.setBackground(round(0xFF13283C, 0xFFB7893C, 10, host));
            allMovements.setOnClickListener(new BattleWidgetClickListener(this, 1));
            panel.addView(allMovements, new LinearLayout.LayoutParams(-1, dp(host, 42)));
            // Starts at a fixed 300 x 255 dp, 60 dp down so it opens below the 54 dp icon; bind
            // later changes the height to wrap its content.
            FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(dp(host, 300), dp(host, 255), Gravity.TOP | Gravity.RIGHT);
            panelParams.topMargin = dp(host, 60);
            panelParams.rightMargin = 0;
            addView(panel, panelParams);
            setOnClickListener(new BattleWidgetClickListener(this, 2));
            // setOnClickListener on the line above makes the view clickable, so this must come
            // after it. Because the widget covers the whole window, a clickable root would take
            // every touch on the screen while the panel is closed.
            setClickable(false);
            panel.setClickable(true);
            icon.setClickable(true);
        }

        /**
         * In village mode the icon opens the village switcher; otherwise it opens or closes the
         * panel.
         */
        static void onIconClick(BattleWidget widget, Activity host, View v) {
            if (widget.villageMode) {
                VillageSwitcher.show(host);
            } else {
                widget.toggle();
            }
        }
        static void onVillageClick(Activity host, View v) { VillageSwitcher.show(host); }
        /**
         * Closes the panel only if it is open, so the call is harmless while it is already closed.
         */
        static void onCollapseClick(BattleWidget widget, View v) {
            if (widget.expanded) {
                widget.toggle();
            }
        }
        static void onHeaderClick(BattleWidget widget, View v) { widget.openRally(); }
        static void onOpenRallyClick(BattleWidget widget, View v) { widget.openRally(); }
        static void onEntryClick(BattleWidget widget, View v) { widget.openRally(); }
        static void pulseIcon(BattleWidget widget) { widget.pulseIcon(); }

        /**
         * Also sets whether the full-window root accepts taps, so it takes touches only while the
         * panel is open.
         */
        private void toggle() {
            expanded = !expanded;
            setClickable(expanded);
            panel.setVisibility(expanded ? VISIBLE : GONE);
            if (expanded) {
                panel.setAlpha(0f);
                panel.setTranslationY(-dp(activity, 8));
                // Each opening fades the panel in from transparent while sliding it down 8 dp to
                // its place over 170 ms.
                panel.animate().alpha(1f).translationY(0f).setDuration(170).start();
            }
        }

        private void pulseIcon() {
            // Animates the icon back to normal scale at 0.92 alpha over 220 ms.
            icon.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.92f).setDuration(220).start();
        }

        public void bind(JSONArray incoming, JSONArray operations, JSONArray sent) {
            // Village mode never shows counts or the panel; it only resets the icon to its plain
            // look and full size.
            if (villageMode) {
                expanded = false;
                setClickable(false);
                panel.setVisibility(GONE);
                badge.setVisibility(GONE);
                icon.setBackground(pill(activity, 0xEE0A1725, 0xFFFFC857));
                icon.setAlpha(1f);
                icon.setScaleX(1f);
                icon.setScaleY(1f);
                return;
            }
            JSONArray outgoing = mergeOutgoing(operations, sent);
            int incomingCount = incoming == null ? 0 : incoming.length();
            int outgoingCount = outgoing.length();
            // The badge shows incoming plus outgoing entries, including those beyond the two rows
            // listed, and is hidden at zero.
            int count = incomingCount + outgoingCount;
            badge.setText(String.valueOf(count));
            badge.setVisibility(count > 0 ? VISIBLE : GONE);
            // The icon fill turns dark red while any attack is incoming.
            icon.setBackground(pill(activity, incomingCount > 0 ? 0xEE5A1218 : 0xEE0A1725, 0xFFFFC857));
            if (incomingCount > 0) {
                // Cancels any running animation first so the start alpha and the scale-up begin
                // from a known state.
                icon.animate().cancel();
                icon.setAlpha(0.82f);
                icon.animate().alpha(1f).scaleX(1.09f).scaleY(1.09f).setDuration(180).withEndAction(new MultiTaskRunnable(6, this)).start();
            } else {
                icon.setAlpha(1f);
                icon.setScaleX(1f);
                icon.setScaleY(1f);
            }
            // Rows are rebuilt from scratch on every bind, so older entries never remain.
            incomingBox.removeAllViews();
            outgoingBox.removeAllViews();
            TextView incomingHeader = header("قادمة عليك", incomingCount, true);
            incomingBox.addView(incomingHeader, new LinearLayout.LayoutParams(-1, dp(activity, 38)));
            addEntries(incomingBox, incoming, true);
            TextView outgoingHeader = header("هجماتك وتحركاتك", outgoingCount, false);
            outgoingBox.addView(outgoingHeader, new LinearLayout.LayoutParams(-1, dp(activity, 38)));
            addEntries(outgoingBox, outgoing, false);
            FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) panel.getLayoutParams();
            // Panel height wraps its title, headers, rows and button.
            box.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            panel.setLayoutParams(box);
        }

        public void setOffline() {
            if (villageMode) {
                badge.setVisibility(GONE);
                return;
            }
            badge.setText("!");
            badge.setVisibility(VISIBLE);
        }

        // Outgoing operations plus support troops that are still on the move.
        private JSONArray mergeOutgoing(JSONArray operations, JSONArray sent) {
            JSONArray out = new JSONArray();
            if (operations != null) {
                for (int i = 0; i < operations.length(); i++) {
                    JSONObject item = operations.optJSONObject(i);
                    if (item != null) {
                        out.put(item);
                    }
                }
            }
            if (sent != null) {
                for (int i = 0; i < sent.length(); i++) {
                    JSONObject item = sent.optJSONObject(i);
                    if (item == null || item.optBoolean("stationed", false)) {
                        continue;
                    }
                    try {
                        if (!item.has("kind")) {
                            item.put("kind", "support");
                        }
                    } catch (Exception ignored) {
                    }
                    out.put(item);
                }
            }
            return out;
        }

        private TextView header(String title, int count, boolean incoming) {
            // The count in the header is the full total even though at most two rows are listed
            // below it.
            TextView header = textView(activity, title + "  (" + count + ")", 14, incoming ? 0xFFFFD7D7 : 0xFFD6EAFF, true);
            header.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            header.setPadding(dp(activity, 10), 0, dp(activity, 10), 0);
            header.setBackground(round(incoming ? 0xFF7B1919 : 0xFF153A60, incoming ? 0xFFE65050 : 0xFF4C8BC7, 9, activity));
            header.setOnClickListener(new BattleWidgetClickListener(this, 0));
            return header;
        }

        /**
         * Lists at most the first two entries. Null slots among them are skipped, so fewer rows
         * may appear, and if both slots are null only the header is left. The empty-state text
         * shows only when the array is null or empty.
         */
        private void addEntries(LinearLayout box, JSONArray entries, boolean incoming) {
            int shown = entries == null ? 0 : Math.min(2, entries.length());
            if (shown == 0) {
                TextView empty = textView(activity, "لا توجد تحركات الآن", 12.5f, 0xFFB9C8D4, false);
                empty.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                empty.setPadding(dp(activity, 8), 0, dp(activity, 8), 0);
                box.addView(empty, new LinearLayout.LayoutParams(-1, dp(activity, 32)));
                return;
            }
            for (int i = 0; i < shown; i++) {
                JSONObject item = entries.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String person = incoming
                        ? item.optString("attackerName", "لاعب")
                        : item.optString("targetName", "مملكة");
                String targetVillage = item.optString("targetVillageName", "").trim();
                long targetVillageId = item.optLong("targetVillageId", 0L);
                // Without a village name, the label comes from bj0.m with a prefix when the ID is
                // positive, else it is blank; with a name, the bj0.m result with " #" is appended
                // when the ID is positive.
                String villageLabel = targetVillage.isEmpty()
                        ? (targetVillageId > 0L ? bj0.m(targetVillageId, "قرية #") : "")
                        : text.AppendHelper.builderOf(targetVillage).append(targetVillageId > 0L ? bj0.m(targetVillageId, " #") : "").toString();
                // A missing kind counts as an attack.
                String type = item.optString("kind", "attack");
                // The return arrow wins when kind is "return" or status is "returning"; then
                // "attack" and "scout" get their own symbols, and every other kind, including
                // "support", gets the shield.
                String typeIcon = "return".equals(type) || "returning".equals(item.optString("status")) ? "↩" : "attack".equals(type) ? "⚔" : "scout".equals(type) ? "🔭" : "🛡";
                long left = remaining(activity, item);
                String rowText = typeIcon + "  " + person + (villageLabel.isEmpty() ? "" : " → " + villageLabel) + "  •  " + formatEta(left);
                TextView row = textView(activity, rowText, 12.5f, Color.WHITE, false);
                row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                row.setPadding(dp(activity, 8), 0, dp(activity, 8), 0);
                row.setOnClickListener(new BattleWidgetClickListener(this, 3));
                box.addView(row, new LinearLayout.LayoutParams(-1, dp(activity, 34)));
            }
        }

        /**
         * Opens RallyPointActivity as a normal new screen on top of the current one.
         */
        private void openRally() {
            Intent intent = new Intent(activity, RallyPointActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Uses the same non-stationed test as mergeOutgoing; null entries and a null array count as
     * zero.
     */
    private static int movingSupportCount(JSONArray sent) {
        if (sent == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject item = sent.optJSONObject(i);
            if (item != null && !item.optBoolean("stationed", false)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A value of zero or less shows the arrived text. With at least an hour it shows hours and
     * minutes, so 3725 becomes 1 hour 2 minutes; otherwise minutes and seconds, so 125 becomes 2
     * minutes 5 seconds.
     */
    private static String formatEta(long seconds) {
        if (seconds <= 0L) {
            return "وصلت";
        }
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long rest = seconds % 60L;
        if (hours > 0L) {
            return hours + "س " + minutes + "د";
        }
        return minutes + "د " + rest + "ث";
    }

    private static GradientDrawable pill(Activity activity, int fill, int stroke) {
        // A 99 dp corner radius is larger than half of these views' heights, so the ends come out
        // fully rounded.
        return round(fill, stroke, 99f, activity);
    }

    /**
     * Every shape gets the same 1 dp border in the stroke colour.
     */
    private static GradientDrawable round(int fill, int stroke, float radiusDp, Activity activity) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(dp(activity, 1), stroke);
        drawable.setCornerRadius(dp(activity, radiusDp));
        return drawable;
    }

    /**
     * Text is centred with a small black shadow by default; callers that list rows set their own
     * gravity after this.
     */
    private static TextView textView(Activity activity, String value, float sp, int color, boolean bold) {
        TextView text = new TextView(activity);
        text.setText(value);
        text.setTextSize(sp);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        text.setShadowLayer(2, 0, 1, Color.BLACK);
        if (bold) {
            text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        return text;
    }

    private static int dp(Activity activity, float value) {
        // Rounds to the nearest pixel with a floor of 1: at density 2.625, 10 dp gives 26.25 +
        // 0.5, which becomes 26 px.
        return Math.max(1, (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f));
    }
}
