/*
 * Shows one world kingdom's farm screen: a backdrop, a castle shortcut and four resource plots
 * placed on a stage of fixed proportions, with a status line and title above. build lays out the
 * views, load posts a "status" request, and the callbacks pass the reply to render, which fills
 * the resource array, the upgrade catalog, the plot level badges and the shared kingdom context.
 * The clock runnable repeats while the screen is resumed, drawing countdowns for running upgrades
 * from the catalog and asking for a reload every 15 seconds. Tapping a plot checks the catalog
 * entry, asks for confirmation and sends a "kingdom_upgrade" request, whose reply is rendered like
 * a status reply.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Serves as the HUD provider: the resources, name, id and manage rights it reports are the values
 * last stored by render.
 */
public class WorldKingdomFarmActivity extends Activity implements WorldKingdomHudProvider {
    private FrameLayout root, farmStage;
    private TextView title, status;
    /**
     * Main-thread handler for the clock and for load retries; onDestroy clears every callback on
     * it.
     */
    private final Handler tick = new Handler(Looper.getMainLooper());
    /**
     * Elapsed-realtime deadline for the next periodic load; starting at 0 makes the first clock
     * tick load at once.
     */
    private long nextRefresh = 0L;
    private final TextView[] timers = new TextView[4];
    /**
     * Each run shows a countdown on the plots whose catalog entry is running and hides the other
     * timers, so that a finished or missing entry clears its timer.
     */
    private final Runnable clock = new Runnable() {
            @Override public void run() {
                if (isFinishing()) return;
                for (int i = 0; i < 4; i++) {
                    JSONObject u = catalog.optJSONObject(keys[i]);
                    if (u != null && u.optBoolean("running", false)) {
                        // Remaining time is finishAt minus the game clock, clamped at zero, so an
                        // upgrade that has passed its end shows zero and not a negative time.
                        long finishAtMillis = GameTime.parse(u.optString("finishAt"));
                        timers[i].setVisibility(View.VISIBLE);
                        timers[i].setText(GameTime.countdown(Math.max(0L, finishAtMillis - GameTime.now(WorldKingdomFarmActivity.this))));
                        continue;
                    }
                    timers[i].setVisibility(View.GONE);
                }
                // Throttles polling to one load per 15 s of elapsed realtime; load itself also
                // skips the call while a request is in flight.
                if (android.os.SystemClock.elapsedRealtime() > nextRefresh) {
                    nextRefresh = android.os.SystemClock.elapsedRealtime() + 15000L;
                    load();
                }
                // Reschedules itself, so removeCallbacks(clock) in onPause is what stops the loop.
                tick.postDelayed(this, GameTime.nextSecondDelay(WorldKingdomFarmActivity.this));
            }
        };
    /**
     * kingdomId never drops below 1 in onCreate; canManage and kingdomName are overwritten by each
     * render, and loading guards against overlapping status requests.
     */
    private int kingdomId = 1; private long contextGeneration = 0L; private boolean contextForeground = false; private boolean canManage = false, loading = false; private String kingdomName = "مملكة العالم";
    /**
     * hud holds food, wood, stone, iron, storage capacity and granary capacity, in that order,
     * each clamped at zero by render.
     */
    private final long[] hud = {0L, 0L, 0L, 0L, 0L, 0L}; private JSONObject catalog = new JSONObject();
    /**
     * keys, names, arts, badges and timers are parallel arrays indexed by plot number 0 to 3; keys
     * are both the catalog field names and the upgrade targetKey.
     */
    private final String[] keys = {"wheatLevel", "woodLevel", "stoneLevel", "ironLevel"};
    private final String[] names = {"القمح", "الأخشاب", "الحجر", "الحديد"};
    private final int[] arts = {R.drawable.farm_wheat_sprite, R.drawable.farm_wood_sprite, R.drawable.farm_stone_sprite, R.drawable.farm_iron_sprite};
    private final TextView[] badges = new TextView[4];
    // Width-to-height ratio of the farm stage.
    private static final float STAGE_WIDTH_RATIO = 0.56279904f;

    /**
     * Reads a percentage setting clamped to [min, max] and returns it as a fraction, e.g. 25.8
     * becomes 0.258.
     */
    private float cfgPct(String group, float def, float min, float max) { return ServerUiConfig.getClampedFloat(this, group, def, min, max) / 100.0f; }
    /**
     * The fitting task is posted once so it runs after the first layout, and a layout listener is
     * also added to root.
     */
    private void configureFarmStage() { Runnable fitStage = new WorldKingdomFarmTask(this, 0); root.addOnLayoutChangeListener(new LayoutChangeListener2(3, fitStage)); root.post(fitStage); }
    /**
     * Refits only when the root's width or height changed, so a move that keeps the size does no
     * work.
     */
    static void runIfRootBoundsChanged(WorldKingdomFarmTask fitStage, View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) { if (r - l != or - ol || b - t != ob - ot) fitStage.run(); }
    /**
     * Delegates to the instance fitter, which fills the root and lets the stage overflow on one
     * axis. On a 1200x1920 root, 0.625 is at least the ratio, so the width stays 1200, the height
     * becomes round(1200/0.5628) = 2132, and the top margin is (1920-2132)/2 = -106, which the
     * clipping root hides. On 1080x1920 the height stays 1920 and the width becomes 1081.
     */
    static void fitFarmStage(WorldKingdomFarmActivity a) { a.fitFarmStage(); }
    // Sizes the stage to the fixed ratio so that it covers the root, centring the overflow.
    private void fitFarmStage() { int rw = root.getWidth(), rh = root.getHeight(); if (rw <= 0 || rh <= 0) return; int sw, sh, ox, oy; if ((float) rw / rh >= STAGE_WIDTH_RATIO) { ox = 0; sw = rw; sh = Math.max(1, Math.round((float) rw / STAGE_WIDTH_RATIO)); oy = (rh - sh) / 2; } else { oy = 0; sh = rh; sw = Math.max(1, Math.round((float) rh * STAGE_WIDTH_RATIO)); ox = (rw - sw) / 2; } FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sw, sh, Gravity.TOP | Gravity.LEFT); lp.leftMargin = ox; lp.topMargin = oy; farmStage.setLayoutParams(lp); }
    /**
     * Converts dp to pixels with rounding and a floor of 1, e.g. 36 dp at density 2.75 gives 99
     * px.
     */
    private int dp(float v) { return Math.max(1, (int) (v * getResources().getDisplayMetrics().density + 0.5f)); }
    /**
     * Builds one plot box with art, a level badge and a hidden timer, stores the badge and timer
     * in the slot arrays at index, and centres the box on the stage using fractions from server
     * settings.
     */
    private void plot(final int index, String group, float defX, float defY, float defWidth, float defHeight) {
        float cx = cfgPct(group + "XPct", defX, 0.0f, 100.0f);
        float cy = cfgPct(group + "YPct", defY, 0.0f, 100.0f);
        // Width and height are clamped to 8 to 60 percent of the stage, so a bad setting can't
        // shrink a plot away or let it fill the screen.
        float pw = cfgPct(group + "WidthPct", defWidth, 8.0f, 60.0f);
        float ph = cfgPct(group + "HeightPct", defHeight, 8.0f, 60.0f);
        float artScale = ServerUiConfig.getClampedFloat(this, group + "ScalePct", 108.0f, 50.0f, 180.0f) / 100.0f;
        // Art offsets stay percentages here and are scaled by the box size in applyPlotTransform.
        float artDx = ServerUiConfig.getClampedFloat(this, group + "OffsetXPct", 0.0f, -60.0f, 60.0f);
        float artDy = ServerUiConfig.getClampedFloat(this, group + "OffsetYPct", 0.0f, -60.0f, 60.0f);
        float artRot = ServerUiConfig.getClampedFloat(this, group + "RotationDeg", 0.0f, -180.0f, 180.0f);
        final FrameLayout box = new FrameLayout(this);
        box.setClickable(true);
        box.setFocusable(true);
        box.setContentDescription(names[index]);
        ImageView art = new ImageView(this);
        RemoteStyleAssets.apply(art, arts[index]);
        art.setScaleType(ImageView.ScaleType.FIT_CENTER);
        box.addView(art, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        // The transform is posted so it runs after the box has been laid out and has a real size.
        Runnable applyArtTransform = new ViewPositionRunner(art, box, artDx, artDy, artScale, artRot);
        box.post(applyArtTransform);
        // Badge starts at "1" until render writes the catalog level.
        TextView badge = text("1", 14, 0xffffffff); badge.setTypeface(Typeface.DEFAULT, Typeface.BOLD); badge.setBackground(round(0xd0000000, 0xffffd36b, 99));
        FrameLayout.LayoutParams bp = new FrameLayout.LayoutParams(dp(36), dp(36), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); bp.bottomMargin = dp(2); box.addView(badge, bp); badges[index] = badge;
        // Timer stays GONE until the clock finds a running upgrade for this slot.
        TextView timer = text("", 12, 0xffffd36b); timer.setBackground(round(0xdd081321, 0xffc99a43, 8)); box.addView(timer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(28), Gravity.TOP)); timers[index] = timer; timer.setVisibility(View.GONE);
        box.setOnClickListener(v -> openUpgrade(index));
        addCentered(box, cx, cy, pw, ph);
    }
    /**
     * Offsets are percentages of the box, e.g. 10 on a 300 px wide box moves the art 30 px; scale
     * and rotation act about the art's pivot.
     */
    static void applyPlotTransform(ImageView art, FrameLayout box, float artDx, float artDy, float artScale, float artRot) {
        art.setTranslationX(artDx / 100.0f * box.getWidth());
        art.setTranslationY(artDy / 100.0f * box.getHeight());
        art.setScaleX(artScale);
        art.setScaleY(artScale);
        art.setRotation(artRot);
    }
    /**
     * Adds the view at 1x1 as a placeholder, then positions it once now and again on stage layout
     * changes.
     */
    private void addCentered(View v, float cx, float cy, float pw, float ph) { farmStage.addView(v, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT)); ViewPositionRunner r = new ViewPositionRunner(this, cx, cy, pw, ph, v, 3); farmStage.addOnLayoutChangeListener(new LayoutChangeListener2(4, r)); farmStage.post(r); }
    /**
     * Turns centre and size fractions into pixel margins. With stage width 1080, cx 0.258 and pw
     * 0.31, the width is round(334.8) = 335 and the left margin is round((0.258-0.155)*1080) =
     * 111. It does nothing until the stage has a size.
     */
    static void layoutCenteredView(WorldKingdomFarmActivity a, float cx, float cy, float pw, float ph, View v) { int sw = a.farmStage.getWidth(), sh = a.farmStage.getHeight(); if (sw > 0 && sh > 0) { FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.max(1, Math.round(sw * pw)), Math.max(1, Math.round(sh * ph)), Gravity.TOP | Gravity.LEFT); lp.leftMargin = Math.round((cx - pw * 0.5f) * sw); lp.topMargin = Math.round((cy - ph * 0.5f) * sh); v.setLayoutParams(lp); } }
    /**
     * Same size-only check as for the root, applied to each stage child.
     */
    static void runIfBoundsChanged(ViewPositionRunner r, View vv, int l, int t, int ri, int b, int ol, int ot, int or, int ob) { if (ri - l != or - ol || b - t != ob - ot) r.run(); }

    /**
     * Children are added back to front: backdrop, then castle and plots on the stage, then the
     * title and status on the root above it.
     */
    private void build() {
        root = new FrameLayout(this);
        // Forced left-to-right so percentage margins mean the same on right-to-left locales.
        root.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        root.setBackgroundColor(0xff071426);
        root.setClipChildren(true);
        // Fixed-ratio farm stage; the scene and the plots are placed relative to it.
        farmStage = new FrameLayout(this);
        farmStage.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Child clipping is off so scaled or offset plot art can spill past its box.
        farmStage.setClipChildren(false);
        farmStage.setClipToPadding(false);
        root.addView(farmStage, new FrameLayout.LayoutParams(
            1, 1, Gravity.TOP | Gravity.LEFT));

        ImageView scene = new ImageView(this);
        RemoteStyleAssets.apply(scene,
            R.drawable.farm_royal_four_circles_background);
        scene.setScaleType(ImageView.ScaleType.FIT_XY);
        farmStage.addView(scene, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        // Must follow the stage being added to root, since fitting reads root's size and sets the
        // stage's params.
        configureFarmStage();
        title=text("🌾 مزرعة مملكة العالم", 22, 0xffffd36b); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(-1,dp(52),Gravity.TOP);tp.setMargins(dp(12),dp(8),dp(12),0); root.addView(title,tp);
        // Castle shortcut into the kingdom screen.
        ImageView castle = new ImageView(this);
        RemoteStyleAssets.apply(castle, R.drawable.city_palace_sprite);
        castle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        castle.setContentDescription("الدخول إلى مملكة العالم");
        castle.setOnClickListener(view -> launchKingdomScreen(view));
        // Castle centre sits at 50 percent across and 40 percent down, taking 18 by 22 percent of
        // the stage.
        addCentered(castle, 0.5f, 0.40f, 0.18f, 0.22f);
        plot(0, "farmPortraitWheat", 25.8f, 38.0f, 31.0f, 18.5f);
        plot(1, "farmPortraitWood", 74.2f, 38.0f, 31.0f, 18.5f);
        plot(2, "farmPortraitStone", 25.8f, 58.3f, 31.0f, 18.5f);
        plot(3, "farmPortraitIron", 74.2f, 58.3f, 29.3f, 18.5f);
        status = text("جارٍ تحميل موارد المملكة…", 14, 0xffffe39b);
        FrameLayout.LayoutParams sp = new FrameLayout.LayoutParams(-1,dp(76),Gravity.BOTTOM); sp.setMargins(dp(16),0,dp(16),dp(82)); root.addView(status,sp);
        // The status view must exist before load, whose error path writes to it.
        setContentView(root);
    }
    static void launchKingdomScreen(WorldKingdomFarmActivity a, View source) { a.launchKingdomScreen(source); }
    static void reload(WorldKingdomFarmActivity a) { a.load(); }
    static void onPlotClicked(WorldKingdomFarmActivity a, int i, View v) { a.openUpgrade(i); }
    /**
     * Static entry that starts an upgrade for slot i by its catalog key.
     */
    static void confirmTab(WorldKingdomFarmActivity a, int i) { a.upgrade(a.keys[i]); }
    private void launchKingdomScreen(View source) {
        Intent intent = new Intent(this, WorldKingdomActivity.class);
        intent.putExtra("kingdomId", kingdomId);
        startActivity(intent);
    }

    /**
     * Sets loading before the call; each callback path clears it, and a failure while building the
     * request clears it at once.
     */
    private void load() { if (loading || !ServerSession.hasAuth(this)) return; loading = true; try { JSONObject req = new JSONObject(); req.put("action", "status"); req.put("kingdomId", kingdomId); SupabaseGameApi.call(BackendConfig.WORLD_KINGDOM_URL, req, new StatusCallback(this)); } catch (Exception e) { loading = false; status.setText("تعذر تحميل المملكة"); } }
    /**
     * The status callback of load(); StatusCallback is the form that is created.
     */
    abstract static class LoadCallback implements SupabaseGameApi.Callback {
        final WorldKingdomFarmActivity activity;
        LoadCallback(WorldKingdomFarmActivity activity) { this.activity = activity; }
        /**
         * render touches views, so the reply is moved to the UI thread.
         */
        @Override public void ok(JSONObject response) { activity.runOnUiThread(new ActivityActionTask(this, 12, response)); }
        @Override public void fail(String message) { activity.runOnUiThread(new MultiTaskRunnable(8, this)); }
        /**
         * Clears the in-flight flag before rendering so that later loads can run.
         */
        static void reportSuccess(LoadCallback cb, JSONObject response) { cb.activity.loading = false; cb.activity.render(response); }
        /**
         * After a failure, a task is posted on tick 2.5 s later, and the status says a retry will
         * follow.
         */
        static void reportFailure(LoadCallback cb) { WorldKingdomFarmActivity a = cb.activity; a.loading = false; a.status.setText("تعذر تحديث البيانات مؤقتًا • سيتم إعادة المحاولة تلقائيًا"); a.tick.postDelayed(new WorldKingdomFarmTask(a, 1), 2500L); }
    }
    /**
     * Concrete form passed by load.
     */
    static final class StatusCallback extends WorldKingdomFarmActivity.LoadCallback {
        StatusCallback(WorldKingdomFarmActivity activity) { super(activity); }
    }
    /**
     * The kingdom_upgrade callback of upgrade(); KingdomUpgradeCallback is the form that is
     * created.
     */
    abstract static class UpgradeCallback implements SupabaseGameApi.Callback {
        final WorldKingdomFarmActivity activity;
        UpgradeCallback(WorldKingdomFarmActivity activity) { this.activity = activity; }
        /**
         * Both results touch views, so they are moved to the UI thread.
         */
        @Override public void ok(JSONObject response) { activity.runOnUiThread(new ActivityActionTask(this, 11, response)); }
        @Override public void fail(String message) { activity.runOnUiThread(new ActivityActionTask(this, 10, message)); }
        /**
         * The upgrade reply is rendered like a status reply, so it refreshes the catalog, badges
         * and timers.
         */
        static void reportSuccess(UpgradeCallback cb, JSONObject response) { cb.activity.render(response); cb.activity.status.setText("✅ بدأت الترقية بنجاح"); }
        /**
         * Shows the readable problem in the status line and also in a dialog.
         */
        static void reportFailure(UpgradeCallback cb, String message) { cb.activity.status.setText(RoyalDialog.friendlyProblem(message)); RoyalDialog.problem(cb.activity, "تعذر بدء الترقية", RoyalDialog.friendlyProblem(message)); }
    }
    static final class KingdomUpgradeCallback extends WorldKingdomFarmActivity.UpgradeCallback {
        KingdomUpgradeCallback(WorldKingdomFarmActivity activity) { super(activity); }
    }
    private TextView text(String s,float size,int color){ TextView t=new TextView(this); t.setText(s); t.setTextSize(size); t.setTextColor(color); t.setGravity(Gravity.CENTER); t.setShadowLayer(3,0,1,0xff000000); return t; }
    private GradientDrawable round(int fill, int stroke, float radius) { GradientDrawable d = new GradientDrawable(); d.setColor(fill); d.setCornerRadius(dp(radius)); d.setStroke(dp(1), stroke); return d; }
    /**
     * Checks run in order: manage rights, catalog entry present, not maxed, not already running. A
     * missing cost becomes an empty object so each cost line reads 0, and durationSec is clamped
     * at zero and turned into milliseconds for the countdown.
     */
    private void openUpgrade(int i){ if(!canManage){ RoyalDialog.problem(this,"هذه المملكة ليست تحت سيطرتك."); return; } JSONObject u=catalog.optJSONObject(keys[i]); if(u==null){ RoyalDialog.problem(this,"بيانات الترقية غير جاهزة."); return; } if(u.optBoolean("maxed",false)){ RoyalDialog.problem(this,"وصل الحقل لأقصى مستوى."); return; } if(u.optBoolean("running",false)){ RoyalDialog.problem(this,"ترقية هذا الحقل جارية بالفعل."); return; } JSONObject c=u.optJSONObject("cost"); if(c==null) c=new JSONObject(); RoyalDialog.confirm(this,"ترقية موارد مملكة العالم",names[i]+" من المستوى "+u.optInt("level",1)+" إلى "+u.optInt("targetLevel",2)+"؟\nالتكلفة: "+c.optLong("food")+" قمح • "+c.optLong("wood")+" خشب • "+c.optLong("stone")+" حجر • "+c.optLong("iron")+" حديد\nالمدة: "+GameTime.countdown(Math.max(0L,u.optLong("durationSec",0L))*1000L),"إلغاء","بدء الترقية",()->upgrade(keys[i])); }

    /**
     * The loading flag is not set here, so a status poll can run at the same time as an upgrade
     * request.
     */
    private void upgrade(String target) { status.setText("جارٍ بدء الترقية…"); try { JSONObject req = new JSONObject(); req.put("action", "kingdom_upgrade"); req.put("kingdomId", kingdomId); req.put("targetKey", target); SupabaseGameApi.call(BackendConfig.WORLD_KINGDOM_URL, req, new KingdomUpgradeCallback(this)); } catch (Exception e) { status.setText("تعذر تجهيز طلب الترقية"); } }

    /**
     * Intent extra wins; without it the stored context id is used if positive, else 1, and the
     * result is floored at 1. Views are built before the first load.
     */
    @Override public void onCreate(Bundle b){ super.onCreate(b); contextGeneration = WorldKingdomContext.generation(this); int context = WorldKingdomContext.id(this); kingdomId = Math.max(1, getIntent().getIntExtra("kingdomId", context <= 0 ? 1 : context)); GameTime.ensureFresh(this); build(); load(); }
    /**
     * Removes the clock and any pending retry together.
     */
    @Override public void onDestroy() { tick.removeCallbacksAndMessages(null); super.onDestroy(); }
    /**
     * Refreshes the context generation and game time, then restarts the clock from a clean state,
     * so it is never posted twice.
     */
    @Override public void onResume(){ super.onResume(); contextForeground = true; contextGeneration = WorldKingdomContext.generation(this); GameTime.ensureFresh(this); tick.removeCallbacks(clock); tick.post(clock); if(root!=null) load(); }
    /**
     * Only the clock is removed; contextForeground false stops render from entering the kingdom
     * context while the screen is in the background.
     */
    @Override public void onPause() { contextForeground = false; tick.removeCallbacks(clock); super.onPause(); }
    @Override public int worldKingdomId() { return kingdomId; }
    @Override public String worldHudName() { return kingdomName; }
    /**
     * Returns a copy so callers can't change the stored values.
     */
    @Override public long[] worldHudResources() { return hud.clone(); }
    @Override public boolean canManageKingdom() { return canManage; }
    /**
     * Subject to the same in-flight and auth guards as load.
     */
    @Override public void requestWorldHudSync() { load(); }

    /**
     * Here root is the JSON reply and shadows the root view field.
     */
    private void render(JSONObject root) {
        GameTime.syncFromJson(this, root);
        // Missing fields keep the current id, but the name falls back to a default built from that
        // id.
        kingdomId = root.optInt("kingdomId", kingdomId);
        kingdomName = root.optString("kingdomName", "مملكة العالم " + kingdomId);
        canManage = root.optBoolean("canManage", false);
        // Enters the shared context only when managed and in the foreground, and passes the
        // generation captured at onCreate or onResume. A kingdom that is no longer managed is
        // cleared only if the context currently points to it.
        if (canManage && contextForeground) {
            if (WorldKingdomContext.enter(this, kingdomId, root.optString("kingdomName", "مملكة العالم " + kingdomId), contextGeneration)) WorldKingdomContext.updateFromStatus(this, root);
        } else if (!canManage && WorldKingdomContext.id(this) == kingdomId) WorldKingdomContext.clear(this);
        title.setText("مزرعة " + kingdomName);
        JSONObject village = root.optJSONObject("village"); if (village == null) village = new JSONObject();
        JSONObject res = village.optJSONObject("resources"); if (res == null) res = new JSONObject();
        // Granary capacity falls back to storage capacity when absent, e.g. storage 5000 with no
        // granary field gives 5000 for both.
        hud[0] = Math.max(0L, res.optLong("food")); hud[1] = Math.max(0L, res.optLong("wood")); hud[2] = Math.max(0L, res.optLong("stone")); hud[3] = Math.max(0L, res.optLong("iron")); hud[4] = Math.max(0L, village.optLong("storageCapacity")); hud[5] = Math.max(0L, village.optLong("granaryCapacity", hud[4]));
        // Replacing the catalog is enough for the timers, which the clock reads on its next tick.
        catalog = root.optJSONObject("upgradeCatalog"); if(catalog==null)catalog=new JSONObject();
        // Badges default to level 1 for a missing entry, and text is set only when it differs to
        // avoid needless relayouts.
        for (int i = 0; i < 4; i++) { JSONObject u = catalog.optJSONObject(keys[i]); String level = String.valueOf(u == null ? 1 : u.optInt("level", 1)); if (!level.contentEquals(badges[i].getText())) badges[i].setText(level); badges[i].setAlpha(1f); }
        status.setText(canManage ? kingdomName + " • الموارد مستقلة عن قراك العادية" : "لا يمكنك إدارة موارد هذه المملكة");
        // Tells the global HUD to pull the values just stored through the provider methods.
        GlobalResourceHud.refreshExternal(this);
    }
}
