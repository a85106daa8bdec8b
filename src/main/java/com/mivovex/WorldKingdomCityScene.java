/*
 * Builds a kingdom village screen from a background, a water animation layer and five clickable
 * plots, each holding a sprite, a countdown timer and a level badge. render() reads a server state
 * object to set badge levels, countdown end times and the palace tier image, then lays the plots
 * out again; onSizeChanged lays them out whenever the view size changes. While the view is
 * attached, a main-looper Handler ticks once per game second and shows a plot's timer only while
 * its end time is still ahead. A click on a plot is passed by index to the listener set with
 * setBuildingClick.
 */
package com.mivovex;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

/** A village-like scene where each kingdom building is its own interactive visual plot. */
public final class WorldKingdomCityScene extends FrameLayout {
  public interface BuildingClick { void open(int index); }
  /**
   * KEYS, LABELS, POS_KEYS, POS, SCALES, ARTS and ART_KEYS are parallel arrays indexed 0..4 by
   * plot, and index 2 is the palace; render() looks up a catalog row with KEYS[2] but takes the
   * palace level from the state's top-level "level" instead.
   */
  private static final String[] KEYS = {"b2", "academyLevel", "wonder", "granaryLevel", "artilleryLevel"};
  private static final String[] LABELS = {"الثكنة الملكية", "المخزن الملكي", "مملكة العالم", "الصومعة الملكية", "نقطة التجمع"};
  private static final String[] POS_KEYS = {"worldCityBarracks", "worldCityGranary", "worldCityPalace", "worldCitySilo", "worldCityRally"};
  /**
   * Default plot centres as percentages of scene width and height; positionBuildings clamps server
   * overrides to 17..83 for X and 30..78 for Y.
   */
  private static final float[][] POS = {{25.5f,37f},{74.5f,37f},{50f,50.5f},{25.5f,65.8f},{74.5f,65.8f}};
  /**
   * Default sprite scales in percent, so 110 becomes a 1.1 scale factor.
   */
  private static final float[] SCALES = {82f,110f,115f,82f,82f};
  private static final int[] ARTS = {R.drawable.city_barracks_red_sprite, R.drawable.city_academy_sprite, R.drawable.world_kingdom_gold_stage1, R.drawable.city_granary_sprite, R.drawable.city_artillery_red_sprite};
  private static final String[] ART_KEYS = {"worldCityBarracksImageUrl", "worldCityGranaryImageUrl", "worldCityPalaceImageUrl", "worldCitySiloImageUrl", "worldCityRallyImageUrl"};
  /**
   * Palace images for tiers 1..10; render() picks STAGES[tier-1].
   */
  private static final int[] STAGES = {R.drawable.world_kingdom_gold_stage1, R.drawable.world_kingdom_gold_stage2, R.drawable.world_kingdom_gold_stage3, R.drawable.world_kingdom_gold_stage4, R.drawable.world_kingdom_gold_stage5, R.drawable.world_kingdom_gold_stage6, R.drawable.world_kingdom_gold_stage7, R.drawable.world_kingdom_gold_stage8, R.drawable.world_kingdom_gold_stage9, R.drawable.world_kingdom_gold_stage10};
  private final FrameLayout[] plots = new FrameLayout[5];
  private final TextView[] badges = new TextView[5];
  private final TextView[] timers = new TextView[5];
  private final ImageView[] sprites = new ImageView[5];
  private final ImageView wonderLayer;
  private BuildingClick click;
  private final Handler clock = new Handler(Looper.getMainLooper());
  /**
   * Per-plot end times on the GameTime.now clock; 0 or any past time keeps that plot's timer
   * hidden.
   */
  private final long[] ends = new long[5];
  /**
   * Starts at -1 so the first render() always loads a tier image.
   */
  private int imageTier = -1;
  /**
   * Reposts itself after GameTime.nextSecondDelay, so the chain keeps running until
   * onDetachedFromWindow or render() removes it.
   */
  private final Runnable tick = new Runnable() { @Override public void run() { for (int i=0;i<5;i++) { long rem = ends[i] - GameTime.now(getContext()); timers[i].setVisibility(rem > 0 ? VISIBLE : GONE); if (rem>0) timers[i].setText(GameTime.countdown(rem)); } clock.postDelayed(this, GameTime.nextSecondDelay(getContext())); } };

  public WorldKingdomCityScene(Context context) {
    super(context);
    // Plots are placed by absolute server positions, so always lay out left-to-right.
    setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    setBackgroundColor(0xFF071426);
    ImageView bg = new ImageView(context);
    RemoteStyleAssets.applySetting(bg, "worldKingdomVillageBackgroundImageUrl", R.drawable.city_royal_waterfall_background_v152);
    bg.setScaleType(ImageView.ScaleType.FIT_XY);
    // Child order is draw order: background first, water over it, and plots added later on top.
    addView(bg, new LayoutParams(-1,-1));
    addView(new KingdomWaterAnimationView(context), new LayoutParams(-1,-1));
    ImageView wonderTemp=null;
    for (int i=0;i<5;i++) {
      // Plots do not clip, so a sprite scaled above 100% or translated by an offset can draw
      // outside its plot's bounds.
      FrameLayout plot = new FrameLayout(context); plot.setClipChildren(false); plot.setClipToPadding(false); plot.setContentDescription(LABELS[i]); plot.setClickable(true); plot.setFocusable(true);
      final int index = i;
      plot.setOnClickListener(view -> openPlot(index, view));
      plots[i] = plot;
      ImageView art = new ImageView(context);
      // The Royal Palace is drawn by the tier image assigned in render(), not by a sprite.
      if (i == 2) art.setImageDrawable(null); else RemoteStyleAssets.applySetting(art, ART_KEYS[i], ARTS[i]);
      art.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      sprites[i] = art;
      // The art view fills its plot; for the palace, a second view with a copy of these params
      // overlays the empty art view and holds the tier image.
      LayoutParams artParams = new LayoutParams(-1,-1,Gravity.CENTER);
      plot.addView(art, artParams);
      if (i == 2) {
        wonderTemp = new ImageView(context);
        wonderTemp.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        plot.addView(wonderTemp, new LayoutParams(artParams));
      }
      TextView timer = text("", 11f, 0xFFFFE6B1); timer.setBackground(rounded(0xED15202B, 0xFFC99A43, 7));
      // The timer sits at the top centre at 82x24 dp and stays hidden until tick finds an end time
      // still ahead.
      plot.addView(timer, new LayoutParams(dp(82f), dp(24f), Gravity.CENTER_HORIZONTAL|Gravity.TOP)); timers[i]=timer; timer.setVisibility(GONE);
      TextView badge = text("…", 13f, 0xFFFFFFFF); badge.setTypeface(Typeface.DEFAULT,Typeface.BOLD); badge.setBackground(rounded(0xED15202B, 0xFFFFD36B, 99));
      LayoutParams bp = new LayoutParams(dp(32f), dp(32f), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM); bp.bottomMargin = 0;
      plot.addView(badge, bp); badges[i]=badge;
      // The 1x1 size is only a placeholder; positionBuildings replaces these params once the scene
      // has a size.
      addView(plot, new LayoutParams(1,1));
    }
    wonderLayer = wonderTemp;
  }
  /**
   * Rounds to the nearest pixel and never returns less than 1; for example, 0.3 dp at density 2
   * gives 1.
   */
  private int dp(float v){ return Math.max(1, (int)(v * getResources().getDisplayMetrics().density + .5f)); }
  private void openPlot(int i, View view) { if (click != null) click.open(i); }
  static void onPlotClick(WorldKingdomCityScene scene, int i, View view) { scene.openPlot(i, view); }
  /**
   * Returns early while the scene has no size, as happens when render() runs before layout;
   * onSizeChanged repeats the work later. Example at width 1000 for plot 0 with defaults: pw is
   * 270 and x = 255 - 135 = 120.
   */
  private void positionBuildings(int w, int h) {
    if (w<=0||h<=0) return;
    for(int i=0;i<5;i++) {
      String key=POS_KEYS[i];
      float left=ServerUiConfig.f(getContext(),key+"XPct",POS[i][0],17f,83f)/100f;
      float top=ServerUiConfig.f(getContext(),key+"YPct",POS[i][1],30f,78f)/100f;
      float defaultW=i==2?40f:27f;
      float defaultH=i==2?16f:18f;
      // The palace defaults to a 40% by 16% box, and the other plots to 27% by 18%.
      int pw=(int)(w*ServerUiConfig.f(getContext(),key+"WidthPct",defaultW,8f,78f)/100f);
      int ph=(int)(h*ServerUiConfig.f(getContext(),key+"HeightPct",defaultH,8f,70f)/100f);
      // Centres the plot on its point, then clamps it so the whole plot stays inside the scene.
      int x=Math.max(0,Math.min(w-pw,(int)(w*left-pw*.5f)));
      int y=Math.max(0,Math.min(h-ph,(int)(h*top-ph*.5f)));
      LayoutParams p=new LayoutParams(pw,ph,Gravity.TOP|Gravity.LEFT); p.leftMargin=x;p.topMargin=y;plots[i].setLayoutParams(p);
      float scale=ServerUiConfig.f(getContext(),key+"ScalePct",SCALES[i],40f,200f)/100f;
      // Offsets are a percent of the plot's own size, so OffsetXPct 10 on a 270 px plot shifts the
      // sprite 27 px.
      float ox=pw*ServerUiConfig.f(getContext(),key+"OffsetXPct",0f,-80f,80f)/100f;
      float oy=ph*ServerUiConfig.f(getContext(),key+"OffsetYPct",0f,-80f,80f)/100f;
      float rot=ServerUiConfig.f(getContext(),key+"RotationDeg",0f,-180f,180f);
      sprites[i].setScaleX(scale);sprites[i].setScaleY(scale);sprites[i].setTranslationX(ox);sprites[i].setTranslationY(oy);sprites[i].setRotation(rot);
      // The tier image gets the same transforms so it stays aligned with the palace's art view.
      if(i==2&&wonderLayer!=null){wonderLayer.setScaleX(scale);wonderLayer.setScaleY(scale);wonderLayer.setTranslationX(ox);wonderLayer.setTranslationY(oy);wonderLayer.setRotation(rot);}
    }
  }
  private GradientDrawable rounded(int fill,int stroke,int radius){GradientDrawable d=new GradientDrawable();d.setColor(fill);d.setStroke(dp(1),stroke);d.setCornerRadius(dp(radius));return d;}
  private TextView text(String s,float sp,int color){TextView t=new TextView(getContext());t.setText(s);t.setTextSize(sp);t.setTextColor(color);t.setGravity(Gravity.CENTER);t.setShadowLayer(2,0,1,0xFF000000);return t;}
  /**
   * Removing before posting keeps a repeated attach from running two tick chains at once.
   */
  @Override public void onAttachedToWindow(){super.onAttachedToWindow();clock.removeCallbacks(tick);clock.post(tick);}
  @Override public void onDetachedFromWindow(){clock.removeCallbacksAndMessages(null);super.onDetachedFromWindow();}
  @Override public void onSizeChanged(int w,int h,int ow,int oh){super.onSizeChanged(w,h,ow,oh);positionBuildings(w,h);}
  /**
   * A missing catalog becomes an empty object, so each non-palace badge falls back to level 1 with
   * no timer; a negative kingdom level is clamped to 0.
   */
  public void render(JSONObject state) {
    JSONObject catalog = state.optJSONObject("upgradeCatalog"); if (catalog == null) catalog = new JSONObject();
    long kingdomLevel=Math.max(0,state.optLong("level"));
    for(int i=0;i<5;i++){
      JSONObject row=catalog.optJSONObject(KEYS[i]);
      if(i==2){
        String t=String.valueOf(kingdomLevel);
        // Comparing first skips setting text that has not changed.
        if(!t.contentEquals(badges[i].getText()))badges[i].setText(t);
        // Uses the parsed buildFinishAt first; if that gives 0 or less while building, it falls
        // back to now plus buildRemainingSeconds, so 90 s gives now + 90000 ms.
        ends[i]=state.optBoolean("building")?GameTime.parse(state.optString("buildFinishAt")):0;
        if(ends[i]<=0&&state.optBoolean("building"))ends[i]=GameTime.now(getContext())+Math.max(0,state.optLong("buildRemainingSeconds"))*1000L;
      } else {
        // A missing row or level shows "1".
        String t=String.valueOf(row==null?1:row.optInt("level",1));
        if(!t.contentEquals(badges[i].getText()))badges[i].setText(t);
        ends[i]=row!=null&&row.optBoolean("running")?GameTime.parse(row.optString("finishAt")):0;
        if(ends[i]<=0&&row!=null&&row.optBoolean("running"))ends[i]=GameTime.now(getContext())+Math.max(0,row.optLong("remainingSeconds"))*1000L;
      }
      // The accessibility label combines the plot name with its current level text.
      plots[i].setContentDescription(LABELS[i]+" • المستوى "+badges[i].getText());
    }
    // The palace image changes every configurable number of levels (ten by default).
    int levelsPerImage=Math.max(1,ServerUiConfig.i(getContext(),"worldKingdomVisualLevelsPerImage",10,1,100));
    // For example, with 10 levels per image, level 25 gives (25-1)/10+1 = 3; level 0 counts as
    // level 1 and gives tier 1; level 150 gives 15, clamped to 10.
    int tier=Math.max(1,Math.min(10,(int)((Math.max(1,kingdomLevel)-1)/levelsPerImage)+1));
    // The image is reloaded only when the tier changes.
    if(tier!=imageTier){imageTier=tier;RemoteStyleAssets.applySetting(wonderLayer,"worldKingdomVillageStage"+tier+"ImageUrl",STAGES[tier-1]);}
    // Laying out again here picks up any changed server position settings.
    positionBuildings(getWidth(),getHeight());
    // Restarts the tick so new end times show at once instead of waiting for the next second;
    // a detached scene gets no tick, as onAttachedToWindow starts it again.
    clock.removeCallbacks(tick);if(isAttachedToWindow())clock.post(tick);
  }
  public void setBuildingClick(BuildingClick listener){click=listener;}
}
