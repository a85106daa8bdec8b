package com.mivovex;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/*
 * City screen: the background holds the empty domain; all interactive buildings are separate
 * overlays placed by fractions of the root canvas.
 */
public class ModularCityActivity extends Activity {

    private TextView goldBalance;
    private TextView mailBadge;
    private TextView allianceBadge;

    private final ArrayList<BuildingDamageView> damageViews = new ArrayList<>();
    private FrameLayout root;
    private boolean firstResume = true;
    private static final String PREF_UI = "royal_quick_actions";
    private static final String KEY_MENU_COLLAPSED = "city_collapsed";
    private boolean sideMenuCollapsed;
    private final ArrayList<View> sideMenuViews = new ArrayList<>();
    private final Handler damageHandler = new Handler(Looper.getMainLooper());
    private boolean damagePolling;
    private final Runnable damageTick = new DamagePollTick(this);

    /**
     * The damage polling tick; DamagePollTick is the form that is created.
     */
    abstract static class DamageTick implements Runnable {
        final ModularCityActivity activity;
        DamageTick(ModularCityActivity activity) { this.activity = activity; }
        @Override public void run() {
            if (!activity.damagePolling) return;
            // The callback is this tick's own refreshAllDamage.
            BuildingDamageView.sync(activity, new IndexedRunnable(23, this));
            // The tick re-posts itself every 5 seconds only while polling is on. onPause clears
            // the flag and removes pending ticks, which ends the loop.
            if (activity.damagePolling) activity.damageHandler.postDelayed(this, 5000L);
        }
        static void refreshAllDamage(DamageTick tick) {
            for (BuildingDamageView view : tick.activity.damageViews) view.refresh();
        }
    }
    static final class DamagePollTick extends ModularCityActivity.DamageTick {
        DamagePollTick(ModularCityActivity activity) { super(activity); }
    }
    private final DecimalFormat nf = new DecimalFormat("#,###");

    @Override public void onCreate(Bundle saved) {
        super.onCreate(saved);
        WorldKingdomContext.clear(this);
        ImmersiveUi.apply(this);
        ServerSession.ensure(this);
        PushNotifications.ensure(this);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(WarTheme.navBackground(this));
        root = new FrameLayout(this);
        // Fix the direction to LTR so an RTL locale does not mirror the children. Every overlay is
        // positioned by a left margin measured from the left edge.
        root.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        root.setBackground(WarTheme.page(this));
        ImageView background = image(R.drawable.city_royal_waterfall_background_v152);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        root.addView(new KingdomWaterAnimationView(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Child order sets the drawing order: background, water, buildings, effects, then side
        // menus on top.
        addBuildings();
        AnimatedCityEffectsView animatedEffects = new AnimatedCityEffectsView(this);
        // The effects layer sits above the buildings. It is made neither clickable nor focusable
        // so it does not take clicks or focus from the building hitboxes beneath it.
        animatedEffects.setClickable(false);
        animatedEffects.setFocusable(false);
        root.addView(animatedEffects, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addSideMenus();

        setContentView(root);
        // These overlays attach only after setContentView. Any exception while attaching is
        // swallowed, so the city still opens without them.
        try { if (ServerUiConfig.resourceHud(this)) GlobalResourceHud.attach(this); } catch (Throwable ignored) {}
        try { if (ServerUiConfig.bottomNav(this)) RoyalBottomNavigation.attach(this); } catch (Throwable ignored) {}

        // Show local saved state at once; the server sync then refreshes it again when it
        // completes.
        refreshState();
        TimedUpgradePopup.syncServer(this, this::refreshState);
        BuildingDamageView.sync(this, this::refreshDamageViewsOnCreate);
    }

    @Override public void onPause() {
        damagePolling = false;
        damageHandler.removeCallbacks(damageTick);
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        ImmersiveUi.apply(this);
        damagePolling = true;
        // Remove any pending tick before posting, so repeated resumes never leave two tick chains
        // running at once.
        damageHandler.removeCallbacks(damageTick);
        // The first poll waits 1.5 seconds after resume; later polls follow at the 5 second
        // interval.
        damageHandler.postDelayed(damageTick, 1_500L);
        // onCreate has already started a server sync, so the first resume only redraws from local
        // state. Later resumes sync again, then refresh the badges and damage views in the
        // callback.
        if (!firstResume) {
            TimedUpgradePopup.syncServer(this, new ModularCityTaskRunner(this, 5));
            return;
        }
        firstResume = false;
        refreshState();
        applyUnreadBadges();
    }

    private void addBuildings() {
        responsiveBuilding(R.drawable.city_barracks_red_sprite, R.drawable.city_barracks_red_damaged, "cityBarracks", 26.6f, 45.4f, 34f, 27f, "الثكنة الملكية", "b2", 1, 96f);
        responsiveBuilding(R.drawable.city_granary_sprite, R.drawable.city_granary_damaged, "cityGranary", 69.2f, 43.5f, 34f, 27f, "المخزن الملكي", "academyLevel", 2, 106f);
        responsiveBuilding(R.drawable.city_palace_red_sprite, R.drawable.city_palace_red_damaged, "cityPalace", 48.3f, 60.4f, 34f, 27f, "القصر الملكي", "b0", 0, 100f);
        responsiveBuilding(R.drawable.city_market_red_sprite, R.drawable.city_market_red_damaged, "cityMarket", 29.6f, 75.4f, 34f, 27f, "السوق الملكي", "marketLevel", 3, 94f);
        responsiveBuilding(R.drawable.city_artillery_red_sprite, R.drawable.city_artillery_red_damaged, "cityRally", 69.6f, 74.1f, 34f, 27f, "نقطة التجمع", "artilleryLevel", 4, 96f);
    }

    private void responsiveBuilding(int source, int damaged, String key, float defaultX, float defaultY,
                                    float defaultWidth, float defaultHeight, String name, String levelKey,
                                    int type, float defaultScale) {
        // Every percentage, scale, offset, and rotation can be overridden by the server UI config.
        float xPct = ServerUiConfig.f(this, key + "XPct", defaultX, 0f, 100f);
        float yPct = ServerUiConfig.f(this, key + "YPct", defaultY, 0f, 100f);
        float widthPct = ServerUiConfig.f(this, key + "WidthPct", defaultWidth, 8f, 70f);
        float heightPct = ServerUiConfig.f(this, key + "HeightPct", defaultHeight, 8f, 70f);
        float scalePct = ServerUiConfig.f(this, key + "ScalePct", defaultScale, 40f, 200f);
        float offsetX = ServerUiConfig.f(this, key + "OffsetXPct", 0f, -80f, 80f);
        float offsetY = ServerUiConfig.f(this, key + "OffsetYPct", 0f, -80f, 80f);
        float rotation = ServerUiConfig.f(this, key + "RotationDeg", 0f, -180f, 180f);
        // Percentages become fractions here, so 26.6 becomes 0.266 and a scale of 96 becomes 0.96.
        // Offsets stay in percent and rotation stays in degrees.
        building(source, damaged, xPct / 100f, yPct / 100f,
                widthPct / 100f, heightPct / 100f, name, levelKey, type,
                scalePct / 100f, offsetX, offsetY, rotation);
    }

    private void building(int source, int damaged, float xFraction, float yFraction, float widthFraction,
                          float heightFraction, String name, String levelKey, int type, float scale,
                          float offsetXPercent, float offsetYPercent, float rotation) {
        FrameLayout building = new FrameLayout(this);
        building.setContentDescription(name);
        // Scaled building art may extend past its frame; do not clip it.
        building.setClipChildren(false);
        building.setClipToPadding(false);
        // The same tag string is reported to PlayerEngagementManager when the palace is tapped.
        if (type == 0) building.setTag("tutorial_palace_building");
        ImageView healthy = image(source);
        healthy.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        healthy.setScaleX(scale);
        healthy.setScaleY(scale);
        healthy.setRotation(rotation);
        building.addView(healthy, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ImageView broken = new ImageView(this);
        broken.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        broken.setScaleX(scale);
        broken.setScaleY(scale);
        broken.setRotation(rotation);
        broken.setVisibility(View.GONE);
        building.addView(broken, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // A one-element array lets the state listener lambda record, per building, that the
        // damaged art has been loaded.
        boolean[] damagedUrlApplied = new boolean[]{false};
        building.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Offsets are a percentage of the building's own size, recomputed on each layout. An
            // offset of 10 on a 200 px wide building shifts the art by 20 px. The healthy and
            // damaged art always move together.
            float dx = offsetXPercent / 100f * building.getWidth();
            float dy = offsetYPercent / 100f * building.getHeight();
            healthy.setTranslationX(dx);
            healthy.setTranslationY(dy);
            broken.setTranslationX(dx);
            broken.setTranslationY(dy);
        });
        BuildingDamageView damage = new BuildingDamageView(this, levelKey);
        damage.setStateListener(new BuildingStateListener(damagedUrlApplied, broken, damaged, healthy, 1));
        damageViews.add(damage);
        building.addView(damage, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The one-element array is shared by the overlay and dialog callbacks. It holds the
        // highest level seen, with 30 as the maximum passed everywhere.
        int[] liveLevel = new int[]{TimedUpgradePopup.currentLevel(this, levelKey, 30)};
        TextView level = label(String.valueOf(liveLevel[0]), 13.5f, WarTheme.primaryText(this));
        level.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        level.setBackground(WarTheme.iconFrame(this, true));
        level.setElevation(dp(8));
        int currentOrientation = getResources().getConfiguration().orientation;
        // Keep each badge centered over its own building.
        FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(
                dp(34), dp(34), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        levelParams.bottomMargin = 0;
        building.addView(level, levelParams);
        TimedUpgradePopup.bindOverlay(this, building, levelKey, 30,
                new ModularCityChangeListener(this, levelKey, level, liveLevel, 2));
        // The hitbox is added last so it sits above the art, damage and badge layers and receives
        // the taps.
        View tap = new View(this);
        tap.setContentDescription("فتح " + name);
        // Transparent hitbox over the whole calculated frame.
        tap.setBackgroundColor(Color.TRANSPARENT);
        tap.setClickable(true); tap.setFocusable(true);
        FrameLayout.LayoutParams tapParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        tap.setOnClickListener(v -> {
            if (type == 0) PlayerEngagementManager.onTargetTapped(this, "tutorial_palace_building");
            pulse(building); showBuildingMenu(name, levelKey, type, level, liveLevel);
        });
        building.addView(tap, tapParams);
        // The container itself is not clickable; only the hitbox handles taps.
        building.setClickable(false);
        addCentered(building, xFraction, yFraction, widthFraction, heightFraction);
    }

    static void notifyBuildingLevel(ModularCityActivity a, String levelKey, TextView levelBadge, int[] liveLevel, int newValue) { a.buildingLevelChanged(levelKey, levelBadge, liveLevel, newValue); }
    static void onBuildingLevelUpdated(ModularCityActivity a, String levelKey, TextView levelBadge, int[] liveLevel, int newValue) { a.buildingLevelChanged(levelKey, levelBadge, liveLevel, newValue); }
    static void onBuildingLevelSet(ModularCityActivity a, String levelKey, TextView levelBadge, int[] liveLevel, int newValue) { a.buildingLevelChanged(levelKey, levelBadge, liveLevel, newValue); }

    private void buildingLevelChanged(String levelKey, TextView levelBadge, int[] liveLevel, int newValue) {
        // Compare before updating. liveLevel never goes down, but the badge still shows the value
        // just received.
        boolean increased = newValue > liveLevel[0];
        liveLevel[0] = Math.max(liveLevel[0], newValue);
        String text = String.valueOf(newValue);
        if (!text.contentEquals(levelBadge.getText())) levelBadge.setText(text);
        refreshState();
        // Damage is re-synced only when the level rose, and the map is notified afterwards.
        if (increased) BuildingDamageView.sync(this, this::refreshAllDamageViewsIndependently);
    }

    private void addSideMenus() {
        if (AdminRoleManager.isSuperAdmin(this)) menuButton(R.drawable.icon_officer_generated, "الإدارة", 0.015f, 0.140f, new ModularCityClickListener(this, 1));
        else AdminRoleManager.refresh(this, (role, ok, message) -> { if (ok && "super_admin".equals(role)) runOnUiThread(this::addSideMenus); });
    }

    private void addSideMenuToggle() {
        SharedPreferences ui = getSharedPreferences(PREF_UI, MODE_PRIVATE);
        sideMenuCollapsed = ui.getBoolean(KEY_MENU_COLLAPSED, false);
        // The collapsed state persists across launches in the UI preferences file.
        TextView toggle = label(sideMenuCollapsed ? "›" : "‹", 25f, WarTheme.accent(this));
        toggle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        toggle.setBackground(WarTheme.button(this));
        toggle.setContentDescription("إغلاق أو فتح اختصارات التحالف والرسائل والمهام");
        ActivityActionTask updateToggleUi = new ActivityActionTask(this, 28, toggle);
        toggle.setOnClickListener(new ActionClickListener2(this, 10, updateToggleUi));
        add(toggle, 0.145f, 0.155f, 0.065f, 0.050f);
        // Apply the saved state after the menu buttons have been added, so they start hidden or
        // shown to match.
        root.post(updateToggleUi);
    }

    static void onSideMenuToggleClicked(ModularCityActivity a, ActivityActionTask updateToggleUi, View v) {
        SharedPreferences ui = a.getSharedPreferences(PREF_UI, MODE_PRIVATE);
        a.sideMenuCollapsed = !a.sideMenuCollapsed;
        ui.edit().putBoolean(KEY_MENU_COLLAPSED, a.sideMenuCollapsed).apply();
        updateToggleUi.run();
    }
    static void updateSideMenuToggle(ModularCityActivity a, TextView toggle) { a.updateSideMenuToggle(toggle); }

    private void updateSideMenuToggle(TextView toggle) {
        for (View menuButton : sideMenuViews) menuButton.setVisibility(sideMenuCollapsed ? View.GONE : View.VISIBLE);
        toggle.setText(sideMenuCollapsed ? "›" : "‹");
    }

    private void addBottomNav() {
        // City (index 2) is the active route.
        int[] icons = {R.drawable.nav_map_icon, R.drawable.nav_army_icon,
                R.drawable.nav_city_icon, R.drawable.nav_farm_icon,
                R.drawable.nav_stats_icon};
        String[] labels = {"الخريطة", "الجيش", "المملكة", "المزرعة", "الإحصائيات"};
        for (int i = 0; i < labels.length; i++) navItem(i, icons[i], labels[i]);
    }

    private void addGoldStoreButton() {
        FrameLayout store = new FrameLayout(this);
        store.setBackground(WarTheme.buttonSelected(this));
        ImageView glow = image(R.drawable.ic_gold_store_3d);
        glow.setAlpha(0.30f);
        glow.setScaleX(1.16f);
        glow.setScaleY(1.16f);
        store.addView(glow, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView chest = image(R.drawable.ic_gold_store_3d);
        chest.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams chestParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Leave room below the chest for the label and balance.
        chestParams.setMargins(dp(4), dp(1), dp(4), dp(38));
        store.addView(chest, chestParams);
        TextView label = label("الذهب", 9.5f, WarTheme.accent(this));
        label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(18), Gravity.BOTTOM);
        labelParams.bottomMargin = dp(18);
        store.addView(label, labelParams);
        goldBalance = label("0", 11.5f, WarTheme.primaryText(this));
        goldBalance.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        FrameLayout.LayoutParams amountParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(20), Gravity.BOTTOM);
        store.addView(goldBalance, amountParams);
        store.setOnClickListener(new ModularCityClickListener(this, 0));
        add(store, 0.835f, 0.120f, 0.150f, 0.105f);
        loopAnimator(glow,950,PropertyValuesHolder.ofFloat(View.ALPHA,.30f,.85f),PropertyValuesHolder.ofFloat(View.SCALE_X,1.16f,1.30f),PropertyValuesHolder.ofFloat(View.SCALE_Y,1.16f,1.30f));
        /* Slow tilt and breathing of the chest. */
        loopAnimator(chest,1200,PropertyValuesHolder.ofFloat(View.ROTATION,-2f,2f),PropertyValuesHolder.ofFloat(View.SCALE_X,1f,1.06f),PropertyValuesHolder.ofFloat(View.SCALE_Y,1f,1.06f));
    }

    private void navItem(int index, int icon, String title) {
        FrameLayout item = new FrameLayout(this);
        item.setTag(PlayerEngagementManager.navTag(index));
        item.setBackground(WarTheme.navItem(this, index == 2));
        // Icon tile above the label, both centered as one unit.
        FrameLayout iconTile = new FrameLayout(this);
        iconTile.setBackground(WarTheme.iconFrame(this, index == 2));
        iconTile.setClipChildren(false); iconTile.setClipToPadding(false);
        FrameLayout.LayoutParams tileParams = new FrameLayout.LayoutParams(dp(38), dp(38), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        tileParams.topMargin = dp(3);
        item.addView(iconTile, tileParams);
        ImageView iconView = image(icon); iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setContentDescription(title);
        iconView.setPadding(dp(6), dp(6), dp(6), dp(6));
        WarTheme.tintWarIcon(iconView, index == 2);
        iconTile.addView(iconView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView text = label(title, 10.5f, WarTheme.navText(this, index == 2));
        text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        item.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(23), Gravity.BOTTOM));
        item.setOnClickListener(new IndexedClickListener(index, 2, this));
        float width = 0.2000f; float x = (4f - index) * width;
        add(item, x, 0.9180f, width, 0.0820f);
    }

    static void onNavItemClicked(ModularCityActivity a, int index, View v) {
        PlayerEngagementManager.onTargetTapped(a, PlayerEngagementManager.navTag(index));
        a.pulse(v);
        a.navigate(index);
    }

    private void menuButton(int icon, String title, float x, float y, View.OnClickListener listener) {
        FrameLayout button = new FrameLayout(this); button.setBackground(WarTheme.button(this));
        ImageView image = image(icon); image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageParams.setMargins(dp(7), dp(3), dp(7), dp(19)); button.addView(image, imageParams);
        TextView text = label(title, 9.5f, WarTheme.primaryText(this)); text.setTypeface(Typeface.DEFAULT, Typeface.BOLD
        );
        button.addView(text, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(20), Gravity.BOTTOM));
        button.setOnClickListener(new ActionClickListener2(this, 9, listener)); sideMenuViews.add(button);
        add(button, x, y, 0.150f, 0.082f);
    }

    static void onMenuButtonClicked(ModularCityActivity a, View.OnClickListener listener, View v) { a.pulse(v); listener.onClick(v); }

    private ImageView image(int resource) {
        ImageView image = new ImageView(this); RemoteStyleAssets.apply(image, resource); return image;
    }

    private TextView label(String text, float size, int color) {
        TextView view = new TextView(this); view.setText(text); view.setTextSize(size); view.setTextColor(color);
        view.setGravity(Gravity.CENTER); view.setShadowLayer(2f, 0f, 1f, 0xFF000000); return view;
    }

    private TextView badge() {
        TextView view = label("0", 9.5f, WarTheme.primaryText(this)); view.setBackground(WarTheme.dangerButton(this));
        view.setTypeface(Typeface.DEFAULT, Typeface.BOLD); view.setVisibility(View.GONE); return view;
    }

    private void applyUnreadBadges() {
        SharedPreferences player = getSharedPreferences(
                ServerSession.localSaveKey(), MODE_PRIVATE);
        setBadge(mailBadge, player.getInt("unreadMessagesTotal", 0));
        setBadge(allianceBadge, player.getInt("unreadAllianceMessages", 0));
    }

    private void setBadge(TextView badge, int count) {
        // Badges that were never created are ignored. A negative count is shown as 0 and stays
        // hidden, since only counts above 0 are visible.
        if (badge == null) return;
        badge.setText(String.valueOf(Math.max(0, count)));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    static void onDamageStateChanged(boolean[] urlApplied,ImageView damagedPicture,int damagedResource,ImageView picture,boolean damaged){ applyDamageVisibility(urlApplied,damagedPicture,damagedResource,picture,damaged); }
    private static void applyDamageVisibility(boolean[] urlApplied,ImageView damagedPicture,int damagedResource,
                                       ImageView picture,boolean damaged){
        // The damaged art is loaded only the first time the building becomes damaged.
        if(damaged&&!urlApplied[0]){urlApplied[0]=true;RemoteStyleAssets.apply(damagedPicture,damagedResource);}
        // Exactly one of the two pictures is visible after every state change.
        picture.setVisibility(damaged?View.GONE:View.VISIBLE);
        damagedPicture.setVisibility(damaged?View.VISIBLE:View.GONE);
    }

    private void addCentered(View view, float xFraction, float yFraction, float width, float height) {
        // Convert a center point into a top-left corner. Barracks: x 0.266 - 0.34/2 = 0.096, which
        // is a 104 px left margin on a 1080 px wide root.
        add(view, xFraction - width * 0.5f, yFraction - height * 0.5f, width, height);
    }

    private void add(View view, float xFraction, float yFraction, float width, float height) {
        // Start with a 1x1 placeholder. The real frame needs the root's measured size, which is
        // zero until the first layout pass.
        root.addView(view, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT));
        ViewPositionRunner layout = new ViewPositionRunner(this, width, height, xFraction, yFraction, view, 1);
        // Re-apply the fractional frame whenever the root changes size.
        root.addOnLayoutChangeListener(new LayoutChangeListener2(2, layout));
        // Posting runs the first placement after the root has been laid out.
        root.post(layout);
    }

    static void onRootLayoutChanged(ViewPositionRunner layout, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Recompute only when the root's width or height actually changes, not on every layout
        // pass.
        if (right-left != oldRight-oldLeft || bottom-top != oldBottom-oldTop) layout.run();
    }
    static void applyRelativeLayout(ModularCityActivity a, float widthFraction, float heightFraction, float xFraction, float yFraction, View view) { a.applyRelativeLayout(widthFraction, heightFraction, xFraction, yFraction, view); }

    private void applyRelativeLayout(float widthFraction, float heightFraction, float xFraction, float yFraction, View view) {
        // Skip placement while the root is unmeasured. Sizes are kept at least 1 px. For example,
        // on a 1080x2160 root a 0.34 x 0.27 frame becomes 367 x 583 px.
        int w = root.getWidth(); int h = root.getHeight(); if (w <= 0 || h <= 0) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.max(1, Math.round(w * widthFraction)),
                Math.max(1, Math.round(h * heightFraction)), Gravity.TOP | Gravity.LEFT);
        params.leftMargin = Math.round(w * xFraction); params.topMargin = Math.round(h * yFraction); view.setLayoutParams(params);
    }

    private void showBuildingMenu(String name, String levelKey, int type, TextView levelBadge, int[] liveLevel) {
        LinearLayout body = new LinearLayout(this); body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER); body.setPadding(dp(20), dp(18), dp(20), dp(16)); RoyalUi.panel(body);
        TextView title = label(name, 21f, WarTheme.accent(this)); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        body.addView(title, new LinearLayout.LayoutParams(-1, dp(46)));
        // The level is read again from TimedUpgradePopup when the dialog opens, not from
        // liveLevel. At 30 both upgrade buttons are disabled and show the completed text.
        int level = TimedUpgradePopup.currentLevel(this, levelKey, 30);
        body.addView(label("المستوى " + level + " / 30", 14f, WarTheme.primaryText(this)), new LinearLayout.LayoutParams(-1, dp(38)));
        // Half-width, equal-height action buttons.
        LinearLayout upgradeRow = new LinearLayout(this);
        upgradeRow.setOrientation(LinearLayout.HORIZONTAL);
        upgradeRow.setGravity(Gravity.CENTER);
        // RTL order places the regular upgrade button on the right and the gold button on the
        // left.
        upgradeRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        Button upgrade = new Button(this); upgrade.setText(level >= 30 ? "مكتمل" : "الترقية");
        upgrade.setCompoundDrawables(null, null, null, null);
        RoyalUi.green(upgrade); upgrade.setEnabled(level < 30);
        Button gold = new Button(this);
        gold.setText(level < 30 ? "الترقية بالذهب • 5 ذهب" : "مكتمل");
        RemoteStyleAssets.applyCompoundStart(gold, R.drawable.res_gold_icon, dp(20));
        gold.setCompoundDrawablePadding(dp(4));
        RoyalUi.button(gold); gold.setEnabled(level < 30);
        LinearLayout.LayoutParams upgradeParams = new LinearLayout.LayoutParams(0, dp(52), 1f);
        upgradeParams.setMargins(dp(4), dp(4), dp(4), dp(8));
        upgradeRow.addView(upgrade, upgradeParams);
        upgradeRow.addView(gold, new LinearLayout.LayoutParams(0, dp(52), 1f));
        body.addView(upgradeRow, new LinearLayout.LayoutParams(-1, dp(60)));
        // Types map to buildings: 0 palace, 1 army, 2 academy screen, 3 market, and anything else
        // opens the rally point.
        if (type == 0) service(body, "فتح المبنى وإدارة المملكة", this::openPalace);
        else if (type == 1) service(body, "فتح المبنى", this::openArmy);
        else if (type == 2) service(body, "فتح المخزن", new ModularCityTaskRunner(this, 7));
        else if (type == 3) service(body, "فتح المبنى", new ModularCityTaskRunner(this, 8));
        else service(body, "فتح المبنى", new ModularCityTaskRunner(this, 9));
        AlertDialog dialog = new LocalizedAlertDialogBuilder(this).setView(body).create(); RoyalDialog.style(dialog);
        upgrade.setOnClickListener(new TimedUpgradeClickListener(this, dialog, name, levelKey, levelBadge, liveLevel, 0));
        gold.setOnClickListener(new TimedUpgradeClickListener(this, dialog, name, levelKey, levelBadge, liveLevel, 1));
        dialog.show();
    }

    static void onUpgradeClick(ModularCityActivity a, AlertDialog dialog, String name, String levelKey, TextView levelBadge, int[] liveLevel, View v) {
        // Dismiss the dialog before starting the upgrade. The result still reaches the badge
        // through buildingLevelChanged.
        dialog.dismiss();
        UpgradePreflight.start(a, name, levelKey, 30,
                new ModularCityChangeListener(a, levelKey, levelBadge, liveLevel, 0));
    }

    static void onInstantUpgradeClick(ModularCityActivity a, AlertDialog dialog, String name, String levelKey, TextView levelBadge, int[] liveLevel, View v) {
        dialog.dismiss();
        TimedUpgradePopup.upgradeInstant(a, name, levelKey, 30,
                new ModularCityChangeListener(a, levelKey, levelBadge, liveLevel, 1));
    }

    private void service(LinearLayout panel, String text, Runnable action) {
        Button button = new Button(this); button.setText(text); RoyalUi.button(button);
        button.setOnClickListener(new RunnableClickDispatcher(2, action)); LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dp(46));
        params.setMargins(0, dp(5), 0, 0); panel.addView(button, params);
    }

    static void runOnClick(View v, Runnable action) { action.run(); }

    private GradientDrawable rounded(int color, int stroke, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable(); drawable.setColor(color); drawable.setCornerRadius(dp(radiusDp));
        drawable.setStroke(dp(1), stroke); return drawable;
    }

    private void navigate(int tab) {
        switch (tab) {
            case 0 -> openPage(WorldPvpActivity.class);
            case 1 -> openArmy();
            // Tab 2 is this city screen, so there is nothing to open.
            case 2 -> { }
            case 3 -> openPage(FarmActivity.class);
            case 4 -> openPage(PlayerStatisticsActivity.class);
        }
    }

    private void openArmy() {
        openPage(ArmyActivity.class);
    }

    private void openPage(Class<?> target) {
        Intent intent = new Intent(this, target);
        // The flag and the zero transition together suppress both the opening and closing
        // animations.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Rounds half up with a minimum of 1 px. For example, 34 dp at density 2.75 gives 93.5 + 0.5 =
     * 94 px.
     */
    private int dp(float value) { return Math.max(1, (int)(value * getResources().getDisplayMetrics().density + 0.5f)); }

    private void openPalace() {
        startActivity(new Intent(this, PalaceActivity.class));
    }

    private void refreshDamageViewsOnCreate(){
        for(BuildingDamageView view:damageViews)view.refresh();
    }

    private void refreshDamageViewsOnResume(){
        for(BuildingDamageView view:damageViews)view.refresh();
    }

    private void refreshState() {
        SharedPreferences preferences = getSharedPreferences(ServerSession.localSaveKey(), MODE_PRIVATE);
        // Gold defaults to 3,200 when nothing is saved and is formatted with grouping, for example
        // 3,200.
        if (goldBalance != null) goldBalance.setText(nf.format(preferences.getLong("gold", 3_200L)));
        // A stored total wins. Otherwise the mail badge shows unread messages plus unread reports,
        // for example 3 + 2 = 5.
        setBadge(mailBadge, preferences.getInt("unreadMessagesTotal",
                preferences.getInt("unreadMessages", 0)
                        + preferences.getInt("unreadReports", 0)));
        setBadge(allianceBadge, preferences.getInt("unreadAllianceMessages", 0));
        // Damage views redraw from their current state here; the server sync happens elsewhere.
        for (BuildingDamageView view : damageViews) view.refresh();
    }

    /**
     * A failing click sound is ignored so the press animation still runs. The view shrinks to 97%
     * over 70 ms, then returns over 90 ms.
     */
    private void pulse(View view) {try{SoundManager.get(this).click();}catch(Throwable ignored){}view.animate().scaleX(.97f).scaleY(.97f).setDuration(70).withEndAction(new ViewRunnableDispatcher(view, 5)).start();}
    static void pulseView(View view) { view.animate().scaleX(1f).scaleY(1f).setDuration(90).start(); }


    /** Refreshes every building's damage state and notifies the map. */
    private void refreshAllDamageViewsIndependently() {
        for (BuildingDamageView view : damageViews) view.refresh();
        SmartSync.emit("map");
    }

    static void loadRemoteUpgradeState(ModularCityActivity a) {
        a.refreshState();
        a.applyUnreadBadges();
        BuildingDamageView.sync(a, a::refreshDamageViewsOnResume);
    }
    static void refreshState(ModularCityActivity a) { a.refreshState(); }
    static void refreshDamageViewsOnCreate(ModularCityActivity a) { a.refreshDamageViewsOnCreate(); }
    static void refreshDamageViewsOnResume(ModularCityActivity a) { a.refreshDamageViewsOnResume(); }
    static void refreshAllDamageViewsIndependently(ModularCityActivity a) { a.refreshAllDamageViewsIndependently(); }
    static void openPalace(ModularCityActivity a) { a.openPalace(); }
    static void openArmy(ModularCityActivity a) { a.openArmy(); }
    static void openAcademy(ModularCityActivity a) { a.startActivity(new Intent(a, AcademyActivity.class)); }
    static void openMarket(ModularCityActivity a) { a.startActivity(new Intent(a, MarketActivity.class)); }
    static void openRallyPoint(ModularCityActivity a) { a.startActivity(new Intent(a, RallyPointActivity.class)); }
    static void onGoldStoreClicked(ModularCityActivity a, View v) { a.pulse(v); a.openStore(); }
    static void onAdminMenuClicked(ModularCityActivity a, View v) { a.startActivity(new Intent(a, AdminPanelActivity.class)); }

    private void openStore() {
        Intent store = new Intent(this, GoldStoreActivity.class);
        startActivity(store);
    }

    private void toast(String text) {
        GameToast.makeText(this, text, 0).show();
    }

    private void loopAnimator(View view,long duration,PropertyValuesHolder... values){
        if(!ServerUiConfig.b(this,"uiDecorativeAnimationsEnabled",false))return;
        ObjectAnimator animator=ObjectAnimator.ofPropertyValuesHolder(view,values);animator.setDuration(duration);animator.setRepeatMode(ValueAnimator.REVERSE);animator.setRepeatCount(ValueAnimator.INFINITE);animator.start();
    }

}
