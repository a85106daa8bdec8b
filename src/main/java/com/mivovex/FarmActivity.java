/*
 * Builds a farm screen of four resource plots on a stage that keeps a fixed portrait aspect ratio,
 * and keeps their levels, damage state and stored resources in step with the server. Plot
 * position, size, scale, offset and rotation come from ServerUiConfig percentages with built-in
 * defaults. They are applied by layout runnables that run once after the first layout and again
 * whenever the stage changes size. Each plot shows a normal or damaged sprite, a damage overlay, a
 * level badge and an upgrade dialog on tap. While the activity is resumed, a main-thread handler
 * polls damage state every five seconds. onCreate syncs timers and then loads the snapshot itself,
 * so the first onResume skips that step.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class FarmActivity extends Activity {
    private FrameLayout root;
    private FrameLayout farmStage;
    /**
     * Holds one damage overlay per plot, added in resourcePlot; refreshDamageViews walks this list
     * so every plot updates together.
     */
    private final ArrayList<BuildingDamageView> damageViews = new ArrayList<>();
    /**
     * Bound to the main looper so each damage tick touches views on the UI thread.
     */
    private final Handler damageHandler = new Handler(Looper.getMainLooper());
    /**
     * onCreate already syncs and loads, so the first onResume clears this flag and returns without
     * repeating the work.
     */
    private boolean firstResume = true;
    /**
     * DamageTick reads this flag before syncing and again before rescheduling, so a tick that is
     * mid-sync when the activity pauses does not post itself again.
     */
    private boolean damagePolling;


    @Override public void onCreate(Bundle s) {
        super.onCreate(s);
        WorldKingdomContext.clear(this);
        build();
        /** Sync upgrade timers with the server, then reload the resource snapshot. */
        TimedUpgradePopup.syncServer(this, this::load);
    }

    @Override public void onPause(){
        // The flag is cleared before the pending tick is removed, so a tick already running sees
        // it off and stops the cycle.
        damagePolling = false;
        damageHandler.removeCallbacks(damageTick);
        super.onPause();
    }

    private void build() {
        root = new FrameLayout(this);
        // Forced left-to-right because plot margins are measured from the left edge; under a
        // right-to-left locale the percentages would otherwise mirror.
        root.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        root.setBackgroundColor(0xFF071426);
        // The stage can be larger than the screen, with negative margins; clipping here cuts off
        // whatever hangs past the screen edges.
        root.setClipChildren(true);

        farmStage = new FrameLayout(this);
        farmStage.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // The stage does not clip, so sprites scaled above 100% or offset by their sway values can
        // draw past their plot frames.
        farmStage.setClipChildren(false);
        farmStage.setClipToPadding(false);
        // The 1x1 size is a placeholder until layoutFarmStage can measure root.
        root.addView(farmStage, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT));

        ImageView farmBackground = image(R.drawable.farm_royal_four_circles_background);
        farmBackground.setScaleType(isLandscape() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
        farmStage.addView(farmBackground, new FrameLayout.LayoutParams(-1, -1));

        configureFarmStage();

        // Default values are centre X, centre Y, width and height in percent of the stage. Keys
        // built from the prefix can override each of them.
        if (isLandscape()) {
            /** Landscape wheat: left upper circle. */
            /** Landscape wood: right upper wooden board. */
            /** Landscape stone: left lower circle. */
            /** Landscape iron: right lower circle. */
            responsivePlot(R.drawable.farm_wheat_sprite, R.drawable.farm_wheat_damaged, "القمح", "wheatLevel", "farmLandscapeWheat", 28.0f, 36.5f, 30.0f, 30.0f);
            responsivePlot(R.drawable.farm_wood_sprite, R.drawable.farm_wood_damaged, "الأخشاب", "woodLevel", "farmLandscapeWood", 72.0f, 36.5f, 30.0f, 30.0f);
            responsivePlot(R.drawable.farm_stone_sprite, R.drawable.farm_stone_damaged, "الحجر", "stoneLevel", "farmLandscapeStone", 28.0f, 63.5f, 30.0f, 30.0f);
            responsivePlot(R.drawable.farm_iron_sprite, R.drawable.farm_iron_damaged, "الحديد", "ironLevel", "farmLandscapeIron", 72.0f, 63.5f, 30.0f, 30.0f);
        } else {
            /** Portrait farm coordinates are centre-based and saved as editable percentages. */
            /** Wheat / left-upper circle. */
            /** Wood / right-upper board. */
            /** Stone / left-lower circle. */
            /** Iron / right-lower circle. */
            responsivePlot(R.drawable.farm_wheat_sprite, R.drawable.farm_wheat_damaged, "القمح", "wheatLevel", "farmPortraitWheat", 25.8f, 38.0f, 31.0f, 18.5f);
            responsivePlot(R.drawable.farm_wood_sprite, R.drawable.farm_wood_damaged, "الأخشاب", "woodLevel", "farmPortraitWood", 74.2f, 38.0f, 31.0f, 18.5f);
            responsivePlot(R.drawable.farm_stone_sprite, R.drawable.farm_stone_damaged, "الحجر", "stoneLevel", "farmPortraitStone", 25.8f, 58.3f, 31.0f, 18.5f);
            responsivePlot(R.drawable.farm_iron_sprite, R.drawable.farm_iron_damaged, "الحديد", "ironLevel", "farmPortraitIron", 74.2f, 58.3f, 29.3f, 18.5f);
        }

        // Added after the plots so it draws on top of them; not clickable or focusable, so taps
        // fall through to the plots below.
        View effects = new AnimatedFarmEffectsView(this);
        effects.setClickable(false);
        effects.setFocusable(false);
        farmStage.addView(effects, new FrameLayout.LayoutParams(-1, -1));

        setContentView(root);
    }

    /**
     * Width-to-height ratio of the portrait stage. For example, a 1080 px wide stage is round(1080
     * / 0.56279904) = 1919 px tall.
     */
    private static final float PORTRAIT_ASPECT = 0.56279904f;

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    private ImageView image(int resId) {
        ImageView view = new ImageView(this);
        RemoteStyleAssets.apply(view, resId);
        return view;
    }

    private void configureFarmStage() {
        // Posted once so the stage is sized after root's first layout; the listener reruns it
        // whenever root changes size.
        Runnable layout = new FarmRunnableDispatcher(this, 3);
        root.addOnLayoutChangeListener(new LayoutChangeListener2(1, layout));
        root.post(layout);
    }

    /**
     * Fits the portrait stage to cover root, like centre-crop. With root at 1080x1800, 1080/1800 =
     * 0.6 ≥ 0.5628, so the stage is 1080x1919 with top = (1800-1919)/2 = -59. With root at
     * 1080x2400 it is 1351x2400 with left = -135. In landscape the stage simply fills root.
     */
    static void layoutFarmStage(FarmActivity self) {
        int width = self.root.getWidth(), height = self.root.getHeight();
        // Before root is measured its size is zero; the listener calls this again once root has
        // real dimensions.
        if (width <= 0 || height <= 0) return;
        int stageWidth, stageHeight, left = 0, top = 0;
        boolean landscape = self.isLandscape();
        if (!landscape && width / (float) height >= PORTRAIT_ASPECT) {
            stageHeight = Math.max(1, Math.round(width / PORTRAIT_ASPECT));
            stageWidth = width;
            top = (height - stageHeight) / 2;
        } else if (!landscape) {
            stageHeight = height;
            stageWidth = Math.max(1, Math.round(height * PORTRAIT_ASPECT));
            left = (width - stageWidth) / 2;
        } else {
            stageWidth = width;
            stageHeight = height;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(stageWidth, stageHeight, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = left;
        params.topMargin = top;
        self.farmStage.setLayoutParams(params);
    }

    private void addToStage(View view, float leftPct, float topPct, float widthPct, float heightPct) {
        // Starts at 1x1; the posted runnable gives the view its real size once the stage has one,
        // and the listener repeats this on each stage resize.
        farmStage.addView(view, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT));
        Runnable layout = new ViewPositionRunner(this, widthPct, heightPct, leftPct, topPct, view, 0);
        farmStage.addOnLayoutChangeListener(new LayoutChangeListener2(0, layout));
        farmStage.post(layout);
    }

    private void addCenteredToStage(View view, float centerXPct, float centerYPct,
                                    float widthPct, float heightPct) {
        // Turns centre fractions into top-left fractions. Portrait wheat: 0.258 - 0.31/2 = 0.103
        // of the stage width from the left.
        addToStage(view, centerXPct - widthPct * 0.5f, centerYPct - heightPct * 0.5f,
                widthPct, heightPct);
    }

    static void runIfBoundsChanged(Runnable layout, View view,
                                           int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Compares only width and height, so a view that just moves, such as a plot getting new
        // margins, does not rerun the layout.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) layout.run();
    }

    /**
     * The same size-only test as runIfBoundsChanged, written with short parameter names.
     */
    static void runIfStageResized(Runnable r, View v, int l, int t, int ri, int b, int ol, int ot, int or, int ob) { if (ri-l!=or-ol||b-t!=ob-ot) r.run(); }

    /**
     * Each fraction is multiplied by the current stage size: a 1080 px stage and w = 0.31 give
     * round(334.8) = 335 px. Width and height are never below 1. Nothing changes while the stage
     * is still unmeasured.
     */
    static void layoutPlot(FarmActivity self, float w, float h, float l, float t, View v){ int sw=self.farmStage.getWidth(),sh=self.farmStage.getHeight(); if(sw>0&&sh>0){ FrameLayout.LayoutParams p=new FrameLayout.LayoutParams(Math.max(1,Math.round(sw*w)),Math.max(1,Math.round(sh*h)),Gravity.TOP|Gravity.LEFT); p.leftMargin=Math.round(sw*l);p.topMargin=Math.round(sh*t);v.setLayoutParams(p);} }

    private void resourcePlot(int src, int damaged, String name, String level, float l, float t, float w, float h, float scale, float swayX, float swayY, float tilt) {
        FrameLayout p = new FrameLayout(this);
        p.setContentDescription(name);
        p.setClickable(true);
        p.setFocusable(true);
        /** Allows sprite-driven interactive effects to breathe beyond the plot frame. */
        p.setClipChildren(false);
        p.setClipToPadding(false);
        // The tag string matches the target that onPlotTapped reports to PlayerEngagementManager
        // for the wheat plot.
        if ("wheatLevel".equals(level)) p.setTag("tutorial_wheat_plot");
        ImageView normal = image(src);
        normal.setScaleType(ImageView.ScaleType.FIT_CENTER);
        p.addView(normal, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        ImageView damagedView = new ImageView(this);
        damagedView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        damagedView.setVisibility(View.GONE);
        p.addView(damagedView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        // Held in a one-element array so the state listener can flip it, which makes the damaged
        // artwork load at most once.
        final boolean[] damagedLoaded = new boolean[]{false};
        // Posted so the plot has its measured size. Sway values are percent of that size: 10 on a
        // 300 px wide plot shifts both sprites 30 px. Both sprites get the same transform, so
        // switching between them does not jump.
        p.post(() -> {
            ImageView[] visuals = {normal, damagedView};
            for (ImageView visual : visuals) {
                visual.setTranslationX(swayX / 100f * p.getWidth());
                visual.setTranslationY(swayY / 100f * p.getHeight());
                visual.setScaleX(scale);
                visual.setScaleY(scale);
                visual.setRotation(tilt);
            }
        });
        // Shared by the badge listener and updateLevelText through this array; seeded with the
        // current level out of a cap of 30.
        final int[] largestLevel = new int[]{TimedUpgradePopup.currentLevel(this, level, 30)};
        BuildingDamageView damage = new BuildingDamageView(this, level);
        damage.setStateListener(new BuildingStateListener(damagedLoaded, damagedView, damaged, normal, 0));
        damageViews.add(damage);
        p.addView(damage, new FrameLayout.LayoutParams(-1, -1));

        // Badge side in dp, from config, clamped to 20–60 with 34 as the default.
        final float badgePx = ServerUiConfig.getClampedFloat(this, "farmBadgeSizeDp", 34f, 20f, 60f);
        TextView badge = text(String.valueOf(largestLevel[0]), 13.5f, Color.WHITE);
        badge.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        badge.setBackground(rounded(0xD0000000, 0xCCFFD36B, 99f));
        badge.setElevation(dp(8));
        p.addView(badge, new FrameLayout.LayoutParams(dp(badgePx), dp(badgePx), Gravity.BOTTOM | Gravity.CENTER));
        // Posted so positionBadge can read the plot's measured height.
        p.post(new ActionRunnable2(26, this, p, badge));
        TimedUpgradePopup.bindOverlay(this, p, level, 30, new MultiActionListener(this, badge, largestLevel, 0));
        addCenteredToStage(p, l, t, w, h);
        p.setOnClickListener(new ActionClickListener(this, name, level, badge, 3));
    }

    /**
     * The damaged image loads only when a building is first reported destroyed; later changes just
     * swap which of the two sprites is visible.
     */
    static void onDamageStateChanged(boolean[] damagedLoaded, ImageView damagedView, int damaged, ImageView normal, boolean destroyed) {
        // The damaged artwork is loaded lazily the first time the building is destroyed.
        if (destroyed && !damagedLoaded[0]) {
            damagedLoaded[0] = true;
            RemoteStyleAssets.apply(damagedView, damaged);
        }
        normal.setVisibility(destroyed ? View.GONE : View.VISIBLE);
        damagedView.setVisibility(destroyed ? View.VISIBLE : View.GONE);
    }

    static void positionBadge(FarmActivity self, FrameLayout p, TextView badge) {
        // At least 1 so an unmeasured plot does not collapse the offset math. An offset of 10% on
        // a 300 px plot lifts the badge 30 px; negative values push it below the bottom edge.
        int height = Math.max(1, p.getHeight());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) badge.getLayoutParams();
        params.bottomMargin = Math.round(ServerUiConfig.getClampedFloat(self, "farmBadgeBottomOffsetPct", 0f, -30f, 30f) / 100f * height);
        badge.setLayoutParams(params);
        // Raises the badge above its sibling views in the plot, including any added after it.
        badge.bringToFront();
    }

    static void updateLevelText(FarmActivity self, TextView badge, int[] largestLevel, int newLevel) {
        String label = String.valueOf(newLevel);
        // Setting the text only when it differs avoids extra relayouts on repeated identical
        // updates.
        if (!label.contentEquals(badge.getText())) badge.setText(label);
        // Only a rise in level triggers a damage sync first; in every case the array ends holding
        // the new level.
        if (newLevel > largestLevel[0]) {
            largestLevel[0] = newLevel;
            BuildingDamageView.sync(self, new FarmRunnableDispatcher(self, 0));
            return;
        }
        largestLevel[0] = newLevel;
    }

    static void refreshBadgesAndEmit(FarmActivity self) {
        refreshDamageViews(self);
        SmartSync.emit("map");
    }

    static void onPlotTapped(FarmActivity self, String name, String level, TextView badge, View v) {
        // Only the wheat plot reports a tutorial tap, using the same tag that resourcePlot set.
        if ("wheatLevel".equals(level)) PlayerEngagementManager.onTargetTapped(self, "tutorial_wheat_plot");
        self.pulse(v);
        self.showResourceMenu(name, level, badge);
    }

    private void pulse(View view) {
        // A failure from the sound system is swallowed so the press animation still plays.
        try {
            SoundManager.get(this).click();
        } catch (Throwable ignored) {
        }
        // Shrinks the view to 97% over 70 ms; the end action then runs.
        view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(70).withEndAction(new ViewRunnableDispatcher(view, 2)).start();
    }

    /**
     * Returns the view to full size over 90 ms after the press shrink.
     */
    static void animatePulse(View v){ v.animate().scaleX(1f).scaleY(1f).setDuration(90).start(); }

    private void responsivePlot(int res, int damagedRes, String name, String level, String prefix,
                                float defL, float defT, float defW, float defH) {
        // Position and size are read in percent and divided to fractions. For example, a missing
        // farmPortraitWheatXPct gives 25.8, which becomes 0.258. Width and height are clamped to
        // 8–60%.
        final float x = cfgPct(prefix + "XPct", defL, 0f, 100f);
        final float y = cfgPct(prefix + "YPct", defT, 0f, 100f);
        final float width = cfgPct(prefix + "WidthPct", defW, 8f, 60f);
        final float height = cfgPct(prefix + "HeightPct", defH, 8f, 60f);
        // Portrait sprites default to 108% scale and landscape sprites to 100%; the chosen value
        // is clamped to 50–180 and then divided to a factor.
        final float defaultScale = prefix.startsWith("farmPortrait") ? 108f : 100f;
        final float scale = ServerUiConfig.getClampedFloat(this, prefix + "ScalePct", defaultScale, 50f, 180f) / 100f;
        // Offsets stay in percent and rotation in degrees, because resourcePlot converts them
        // itself.
        final float offsetX = ServerUiConfig.getClampedFloat(this, prefix + "OffsetXPct", 0f, -60f, 60f);
        final float offsetY = ServerUiConfig.getClampedFloat(this, prefix + "OffsetYPct", 0f, -60f, 60f);
        final float rotation = ServerUiConfig.getClampedFloat(this, prefix + "RotationDeg", 0f, -180f, 180f);
        resourcePlot(res, damagedRes, name, level, x, y, width, height, scale, offsetX, offsetY, rotation);
    }

    private float cfgPct(String key, float fallback, float min, float max) {
        // Clamps the config value into [min, max] and then turns the percent into a fraction of
        // the stage.
        return ServerUiConfig.getClampedFloat(this, key, fallback, min, max) / 100f;
    }

    private GradientDrawable rounded(int c, int s, float r) { GradientDrawable g = new GradientDrawable(); g.setColor(c); g.setCornerRadius(dp(r)); g.setStroke(dp(1), s); return g; }

    /**
     * Updates the badge text when it changed, then always triggers a damage sync, whether or not
     * the level rose.
     */
    private void setUpgradeBadge(String level, TextView badge, int largestLevel) {
        String t = String.valueOf(largestLevel);
        if(!t.contentEquals(badge.getText()))badge.setText(t);

        BuildingDamageView.sync(this, new FarmRunnableDispatcher(this, 2));
    }

    static void refreshPlotsAndEmit(FarmActivity self) {
        refreshDamageViews(self);
        SmartSync.emit("map");
    }
    static void updateUpgradeBadge(FarmActivity self, String level, TextView badge, int newLevel) { self.setUpgradeBadge(level, badge, newLevel); }
    static void applyUpgradeBadge(FarmActivity self, String level, TextView badge, int newLevel) { self.setUpgradeBadge(level, badge, newLevel); }
    /**
     * The dialog is dismissed before the upgrade flow starts, so it is not left open behind it.
     */
    static void dismissAndStartUpgrade(FarmActivity self, AlertDialog d, String name, String level, TextView badge, View v) { d.dismiss(); UpgradePreflight.start(self, name, level, 30, new TimedUpgradeFarmListener(self, level, badge, 0)); }
    static void dismissAndUpgradeInstant(FarmActivity self, AlertDialog d, String name, String level, TextView badge, View v) { d.dismiss(); TimedUpgradePopup.upgradeInstant(self, name, level, 30, new TimedUpgradeFarmListener(self, level, badge, 1)); }

    /**
     * Builds the upgrade dialog from the live level capped at 30. When that level reaches 30, both
     * buttons switch to their finished label and are disabled. The button row is laid out
     * right-to-left.
     */
    private void showResourceMenu(String name,String level,TextView badge){LinearLayout box=new LinearLayout(this);box.setOrientation(LinearLayout.VERTICAL);box.setGravity(Gravity.CENTER);box.setPadding(dp(20),dp(18),dp(20),dp(16));RoyalUi.panel(box);TextView title=text(name,21,0xFFFFD36B);title.setTypeface(Typeface.DEFAULT,Typeface.BOLD);box.addView(title,new LinearLayout.LayoutParams(-1,dp(46)));int current=TimedUpgradePopup.currentLevel(this,level,30);TextView info=text("المستوى " + current + " / 30",14,-1);box.addView(info,new LinearLayout.LayoutParams(-1,dp(38)));LinearLayout row=new LinearLayout(this);row.setOrientation(LinearLayout.HORIZONTAL);row.setGravity(Gravity.CENTER);row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);Button adLevel=new Button(this);adLevel.setText(current>=30?"مكتمل":"الترقية");RoyalUi.green(adLevel);adLevel.setEnabled(current<30);Button goldLevel=new Button(this);goldLevel.setText(current<30?"الترقية بالذهب • 5 ذهب":"مكتمل");RemoteStyleAssets.applyCompoundStart(goldLevel, R.drawable.res_gold_icon, dp(20));goldLevel.setCompoundDrawablePadding(dp(4));RoyalUi.button(goldLevel);goldLevel.setEnabled(current<30);LinearLayout.LayoutParams leftParams=new LinearLayout.LayoutParams(0,dp(52),1);leftParams.setMargins(dp(4),dp(4),dp(4),dp(8));row.addView(adLevel,leftParams);LinearLayout.LayoutParams rightParams=new LinearLayout.LayoutParams(0,dp(52),1);rightParams.setMargins(dp(4),dp(4),dp(4),dp(8));row.addView(goldLevel,rightParams);box.addView(row,new LinearLayout.LayoutParams(-1,dp(60)));AlertDialog d=new LocalizedAlertDialogBuilder(this).setView(box).create();adLevel.setOnClickListener(new FarmDialogClickListener(this,d,name,level,badge,0));goldLevel.setOnClickListener(new FarmDialogClickListener(this,d,name,level,badge,1));d.show();}

    /**
     * Shared label style: centred text with a dark drop shadow so it stays readable over the
     * artwork.
     */
    private TextView text(String s,float sp,int color){TextView v=new TextView(this);v.setText(s);v.setTextSize(sp);v.setTextColor(color);v.setGravity(Gravity.CENTER);v.setShadowLayer(3,0,1,0xFF000000);return v;}

    /**
     * Converts dp to px, rounded to nearest and at least 1: 34 dp at density 2.75 gives 94 px.
     */
    private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));}

    @Override public void onResume() {
        super.onResume();
        // Polling restarts on every resume. The tick is removed before it is posted, so there is
        // never more than one in the handler, and the first one runs 1.5 s later.
        damagePolling = true;
        damageHandler.removeCallbacks(damageTick);
        damageHandler.postDelayed(damageTick, 1500);
        if (firstResume) { firstResume = false; return; }
        // Only resumes after the first re-sync timers with the server and then reload.
        if (root != null) TimedUpgradePopup.syncServer(this, new FarmRunnableDispatcher(this, 1));
    }

    static void syncOnResume(FarmActivity self) {
        // Reloads the resource snapshot, then syncs damage state for all plots.
        self.load();
        BuildingDamageView.sync(self, new FarmRunnableDispatcher(self, 4));
    }

    /**
     * One instance serves both posting and removal; removeCallbacks only matches the same Runnable
     * object.
     */
    private final Runnable damageTick = new DamagePollTick(this);

    /**
     * The damage polling tick; DamagePollTick is the form that is created.
     */
    abstract static class DamageTick implements Runnable {
        final FarmActivity activity;
        DamageTick(FarmActivity activity) { this.activity = activity; }
        @Override public void run() {
            if (!activity.damagePolling) return;
            BuildingDamageView.sync(activity, new IndexedRunnable(12, this));
            if (activity.damagePolling) activity.damageHandler.postDelayed(this, 5000);
        }
        /**
         * Refreshes every plot's damage overlay for the activity that owns this tick.
         */
        static void runPosted(DamageTick tick) { refreshDamageViews(tick.activity); }
    }
    static final class DamagePollTick extends FarmActivity.DamageTick {
        DamagePollTick(FarmActivity activity) { super(activity); }
    }

    static void loadSnapshot(FarmActivity self) { self.load(); }

    static void refreshDamageViews(FarmActivity self) { for (BuildingDamageView view : self.damageViews) view.refresh(); }

    /**
     * Fetches the server snapshot. A reply without "state" changes nothing. Each resource falls
     * back to its stored value, then to a fixed default, and the writes are applied
     * asynchronously. Failures are ignored, so stored values stay as they were.
     */
    private void load(){SupabaseGameApi.core("snapshot",new JSONObject(),new SupabaseGameApi.Callback(){public void ok(JSONObject data){JSONObject r=data.optJSONObject("state");if(r==null)return;SharedPreferences p=getSharedPreferences(ServerSession.localSaveKey(),MODE_PRIVATE);p.edit().putLong("food",r.optLong("food",p.getLong("food",9500))).putLong("wood",r.optLong("wood",p.getLong("wood",7200))).putLong("stone",r.optLong("stone",p.getLong("stone",5100))).putLong("iron",r.optLong("iron",p.getLong("iron",3200))).apply();}public void fail(String error){}});}
}
