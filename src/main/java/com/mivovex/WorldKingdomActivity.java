/*
 * Shows one world kingdom, either as a tappable city scene (management view) or as a scrolling
 * army and rally-point page, and drives every server action for it. Each action goes through
 * call(), which posts a JSON body to the world-kingdom endpoint. KingdomActionCallback hands the
 * reply back to handle(), which calls render() to copy the status JSON into fields and views.
 * Shared state such as kingdomId, canManage, upgradeCatalog, buildFinishAt and the troop arrays is
 * written by render() and read by dialogs, buttons and the once-a-second buildTick runnable.
 * buildTick redraws countdowns and requests a fresh status every 15 seconds. load() lets only one
 * status request be in flight at a time, and the static bridge methods let the package's helper
 * listener and callback classes reach this activity's private members.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements WorldKingdomHudProvider so the shared resource HUD can read the kingdom name,
 * resources, id and manage permission that the last render() stored.
 */
public class WorldKingdomActivity extends Activity implements WorldKingdomHudProvider {
  /**
   * True only while bindPicker refills the spinner, so selection events raised by that rebuild do
   * not start another load.
   */
  private boolean pickerBusy;
  /**
   * Picks the layout that buildUi makes: false gives the city scene, true the army page. Read from
   * the "kingdomPage" extra in onCreate and flipped by showKingdomPage.
   */
  private boolean armyPage = false;
  private FrameLayout worldArtStack;
  private View worldCircleView;
  /**
   * Last "kingdomMovements" array from the server, replaced on every render and never left null.
   */
  private JSONArray marchData = new JSONArray();
  private GoldKingdomImageView worldArt;
  private WorldKingdomCityScene villageScene;
  private LinearLayout villageUpgrades;
  private final ImageView[] worldLayers = new ImageView[4];
  /**
   * Insertion-ordered map from villageKeys entry to its services button. It is filled only when
   * the army-page layout is built, so on the city scene render's button loop finds nothing to
   * update.
   */
  private final LinkedHashMap<String, Button> villageButtons = new LinkedHashMap<>();
  /**
   * Parallel by index to villageLabels and to the building art array in buildUi. The same keys
   * look up upgradeCatalog entries and are sent as targetKey for kingdom_upgrade.
   */
  private final String[] villageKeys = new String[]{"b0","academyLevel","granaryLevel","artilleryLevel","b2"};
  private final String[] villageLabels = new String[]{"🏰 القصر الملكي","📦 المخزن الملكي","🌾 الصومعة الملكية","🏹 نقطة التجمع","⚔ الثكنة الملكية"};
  /**
   * Replaced by every render. The entries read here carry level, targetLevel, running, maxed,
   * remainingSeconds, durationSec, label and cost. Until the first status arrives it is empty, so
   * the building dialogs report that data is still loading.
   */
  private JSONObject upgradeCatalog = new JSONObject();
  /**
   * Gold art tier kept in 1..10, derived from level in render.
   */
  private int visualGoldTier = 1;
  /**
   * Main-thread handler that carries buildTick, the delayed reload after a build finishes and the
   * status retry after a failure. All of these are dropped in onDestroy.
   */
  private final Handler timer = new Handler(Looper.getMainLooper());
  /**
   * Parallel to kingdomLabels: spinner position i selects kingdomIds.get(i). kingdomLabels is the
   * adapter's own backing list, so clearing and refilling it and then calling notifyDataSetChanged
   * updates the spinner.
   */
  private final ArrayList<Integer> kingdomIds = new ArrayList<>();
  private final ArrayList<String> kingdomLabels = new ArrayList<>();
  /**
   * Per-unit counts in the order infantry, archers, cavalry, artilleryCannons, clamped to zero or
   * more by render. Used by the per-row and whole-army "all" buttons.
   */
  private final long[] availableArmy = new long[4];
  /**
   * Player's own troops inside this kingdom, same unit order. Its sum decides whether withdraw and
   * "all mine here" are shown.
   */
  private final long[] ownGarrison = new long[4];
  /**
   * Default unit names, overwritten in place by non-blank names from the server's unitRules.
   */
  private final String[] unitNames = new String[]{
      "المشاة","الرماة","الفرسان","الوحدة الثقيلة"
  };
  private final TextView[] unitLabels = new TextView[4];
  private final ImageView[] unitImages = new ImageView[4];
  /**
   * Drawables used when a server image setting for a unit cannot be applied. The order matches
   * unitNames and unitImages.
   */
  private final int[] unitFallback = new int[]{
      R.drawable.army_infantry_3d_v2,
      R.drawable.army_archer_3d_v2,
      R.drawable.army_cavalry_3d_v2,
      R.drawable.army_cannon_3d
  };
  private TextView state, owner, army, bonus, cost, status, troopTitle;
  private TextView economy, production, villageJobs;
  private EditText inf, arch, cav, art;
  private Button attack, build, garrison, withdraw, allHome, allThere;
  private LinearLayout rallyRows, servicesCard, troopsCard, economyCard;
  private TextView palaceTimer, palaceLevel, managementHint;
  private ProgressBar palaceProgress;
  private Spinner picker;
  private ArrayAdapter<String> pickerAdapter;
  /**
   * kingdomId starts at 1 or more from onCreate and is overwritten by the server's kingdomId.
   * buildTargetLevel is the level an active build is heading to, shown in countdown texts.
   */
  private int kingdomId = 1, visualStage = 0, buildTargetLevel = 0;
  /**
   * Snapshot of WorldKingdomContext's generation, taken in onCreate and again in onResume, and
   * passed to WorldKingdomContext.enter when this kingdom becomes the managed context.
   */
  private long contextGeneration = 0L;
  /**
   * True between onResume and onPause. render only enters the kingdom context while the activity
   * is in the foreground.
   */
  private boolean contextForeground = false;
  /**
   * buildFinishAt is a GameTime timestamp in milliseconds, and 0 means no kingdom build is
   * running. maxLevel is kept at 1 or more by render so it is safe as a divisor.
   */
  private long level = 0L, maxLevel = 100L, buildFinishAt = 0L;
  /**
   * Cost text for the next kingdom level, reused by the world-upgrade confirm dialog and the
   * wonder building dialog.
   */
  private String idleCostText = "";
  private String hudWorldName = "مملكة العالم";
  /**
   * Indices 0-3 hold food, wood, stone and iron, index 4 the storage capacity and index 5 the
   * granary capacity.
   */
  private final long[] hudWorldResources = new long[]{0L, 0L, 0L, 0L, 0L, 0L};
  private boolean canManage = false, owned = false, attackOpen = false;
  /**
   * Lets the first onResume skip reloading, because onCreate has just started a load.
   */
  private boolean firstResume = true;
  private boolean managementOpen = false;
  private boolean hudLoading = false;
  /**
   * Time when attacks open, in GameTime milliseconds. buildTick uses it for the "opens in"
   * countdown.
   */
  private long unlockAt = 0L;
  /**
   * elapsedRealtime deadline for the next periodic status load. Starting at 0 makes the first tick
   * try a load, and hudLoading blocks it if onCreate's request is still running.
   */
  private long nextStatusRefresh = 0L;
  /**
   * Stays 0 until a status reply has been rendered. A failed status shows its retry message only
   * while it is still 0.
   */
  private long lastLoadedAt = 0L;

  @Override
  public void onCreate(Bundle b) {
    // GameTime is refreshed before anything reads the game clock.
    super.onCreate(b);
    GameTime.ensureFresh(this);
    contextGeneration = WorldKingdomContext.generation(this);
    int saved = WorldKingdomContext.id(this);
    // The intent extra wins, then a positive saved context id, then 1, and the result is forced to
    // 1 or more. For example, no extra with saved id 0 gives kingdom 1, and an extra of 7 gives 7
    // whatever was saved.
    kingdomId = Math.max(1, getIntent().getIntExtra("kingdomId", saved > 0 ? saved : 1));
    armyPage = "army".equals(getIntent().getStringExtra("kingdomPage"));
    // buildUi must run before load, because call() writes to the status view that buildUi creates.
    buildUi(); load(); checkSeasonEnd();
  }

  @Override
  public void onDestroy() { timer.removeCallbacksAndMessages(null); super.onDestroy(); }

  @Override
  public void onPause() { contextForeground = false; timer.removeCallbacks(buildTick); super.onPause(); }

  @Override
  public void onResume() {
    super.onResume();
    contextForeground = true;
    contextGeneration = WorldKingdomContext.generation(this);
    GameTime.ensureFresh(this);
    // Removing before posting keeps a single tick chain running even if onResume repeats.
    timer.removeCallbacks(buildTick); timer.post(buildTick);
    if (firstResume) { firstResume = false; return; }
    load(); checkSeasonEnd();
  }

  @Override
  public void requestWorldHudSync() { load(); }

  public void openArmy() { showKingdomPage(true); }

  public boolean isArmyPage() { return armyPage; }

  /**
   * Switches between the city scene and the army page inside the same activity by rebuilding the
   * whole content view.
   */
  public void showKingdomPage(boolean army) {
    // Asking for the page that is already shown does nothing, so the UI is not rebuilt.
    if (armyPage == army) return;
    armyPage = army;
    // The reset hudLoading lets the load below go out even if an earlier status request is still
    // pending.
    managementOpen = false;
    hudLoading = false;
    nextStatusRefresh = 0L;
    timer.removeCallbacks(buildTick);
    // These lists and view references belong to the old layout. They are dropped so buildUi and
    // render only touch views of the new one.
    villageButtons.clear();
    kingdomIds.clear();
    kingdomLabels.clear();
    villageScene = null;
    worldArtStack = null;
    worldCircleView = null;
    worldArt = null;
    palaceTimer = null;
    palaceLevel = null;
    palaceProgress = null;
    managementHint = null;
    buildUi();
    // setContentView replaced the root, so the resource HUD and bottom navigation overlays are
    // attached again when the server config enables them. Any failure is ignored so the page still
    // opens.
    try { if (ServerUiConfig.resourceHud(this)) GlobalResourceHud.attach(this); } catch (Throwable ignored) {}
    try { if (ServerUiConfig.bottomNav(this)) RoyalBottomNavigation.attach(this); } catch (Throwable ignored) {}
    load();
    // buildTick was removed above and is restarted here, so only one chain runs for the new
    // layout.
    timer.post(buildTick);
    overridePendingTransition(0,0);
  }

  @Override public boolean canManageKingdom() { return canManage; }
  @Override public String worldHudName() { return hudWorldName; }
  /**
   * Returns a copy so callers cannot change the stored resource values.
   */
  @Override public long[] worldHudResources() { return hudWorldResources.clone(); }
  @Override public int worldKingdomId() { return kingdomId; }

  /**
   * Builds the army-page layout. When armyPage is false it builds the city scene instead and
   * returns at once.
   */
  private void buildUi() {
    if (!armyPage) { buildVillageScene(); return; }
    ImmersiveUi.apply(this);
    FrameLayout root = new FrameLayout(this);
    RemoteStyleAssets.applyBackground(root,R.drawable.city_royal_waterfall_background_v152);
    // A semi-transparent dark layer between the background and the content.
    View veil = new View(this); veil.setBackgroundColor(0xA6071420); root.addView(veil,new FrameLayout.LayoutParams(-1,-1));
    ScrollView scroll = new ScrollView(this);
    scroll.setFillViewport(true);
    LinearLayout col = new LinearLayout(this);
    col.setOrientation(LinearLayout.VERTICAL);
    col.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    col.setPadding(dp(12),dp(14),dp(12),dp(24));

    TextView title = tv(armyPage?"جيش مملكة العالم":"مملكة العالم", 25, 0xFFFFD36B);
    title.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
    col.addView(title);

    picker = new Spinner(this);
    pickerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, kingdomLabels);
    picker.setAdapter(pickerAdapter);
    picker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
      @Override public void onItemSelected(AdapterView<?> p,View v,int pos,long id){
        // Ignores events raised while bindPicker is refilling the list and positions outside the
        // id list.
        if(pickerBusy || pos<0 || pos>=kingdomIds.size()) return;
        int selected = kingdomIds.get(pos);
        // The same-id check stops the programmatic reselection after a reload from starting yet
        // another load.
        if(selected == kingdomId) return;
        // Closing management before loading keeps the services card from staying open for a newly
        // chosen kingdom.
        kingdomId=selected; managementOpen=false; load();
      }
      @Override public void onNothingSelected(AdapterView<?> p){}
    });
    col.addView(picker,new LinearLayout.LayoutParams(-1,dp(48)));

    LinearLayout card = card();
    state = tv("جارٍ تحميل المملكة…",18,0xFFFFD36B);
    owner = tv("",14,0xFFE1EBF4);
    army = tv("",14,0xFFFFFFFF);
    bonus = tv("",12,0xFFFFDFA0);
    card.addView(state); card.addView(owner);
    // On the army page the garrison text sits in the summary card.
    if (armyPage) card.addView(army);
    card.addView(bonus); col.addView(card);

    if (!armyPage) {
      worldArtStack = new FrameLayout(this);
      worldArtStack.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
      worldArtStack.setBackground(royalPanel());
      worldArtStack.setClipChildren(true);

      ImageView cityBack = new ImageView(this);
      RemoteStyleAssets.apply(cityBack,R.drawable.city_royal_waterfall_background_v152);
      cityBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
      cityBack.setAlpha(.8f);
      worldArtStack.addView(cityBack,new FrameLayout.LayoutParams(-1,-1));

      worldArt = new GoldKingdomImageView(this);
      worldArt.setScaleType(ImageView.ScaleType.FIT_CENTER);
      worldArt.setPadding(dp(2),dp(34),dp(2),dp(45));
      RemoteStyleAssets.apply(worldArt,R.drawable.world_kingdom_gold_stage1);
      worldArtStack.addView(worldArt,new FrameLayout.LayoutParams(-1,-1));

      palaceTimer = tv("",13,0xFFFFE2A3); palaceTimer.setBackgroundColor(0xD9091726);
      FrameLayout.LayoutParams ptimer = new FrameLayout.LayoutParams(-1,dp(38),Gravity.TOP);
      worldArtStack.addView(palaceTimer,ptimer);
      palaceLevel = tv("المستوى 0 / 100",16,0xFFFFD36B); palaceLevel.setTypeface(Typeface.DEFAULT,Typeface.BOLD); palaceLevel.setBackgroundColor(0xE8091726);
      FrameLayout.LayoutParams lvl = new FrameLayout.LayoutParams(-1,dp(44),Gravity.BOTTOM);
      worldArtStack.addView(palaceLevel,lvl);
      worldArtStack.setContentDescription("قصر مملكة العالم؛ اضغط لفتح المباني الخدمية");
      worldArtStack.setOnClickListener(v -> onServicesClick(v));

      col.addView(worldArtStack,new LinearLayout.LayoutParams(-1,dp(350)));
      palaceProgress = new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);
      palaceProgress.setMax(100); col.addView(palaceProgress,new LinearLayout.LayoutParams(-1,dp(6)));
      managementHint = tv("اضغط على القصر لفتح الساحة الملكية والمباني الخدمية",13,0xFFFFD36B);
      col.addView(managementHint);
    }
    LinearLayout back = new LinearLayout(this);
    back.setGravity(Gravity.CENTER);
    Button world = new Button(this);
    world.setText("المزرعة");
    RoyalUi.button(world);
    world.setOnClickListener(v -> onFarmClick(v));
    back.addView(world,new LinearLayout.LayoutParams(0,dp(50),1));
    Button kingdom = new Button(this);
    kingdom.setText(armyPage?"المملكة":"الجيش ونقطة التجمع");
    RoyalUi.button(kingdom);
    kingdom.setOnClickListener(v -> onKingdomPageClick(v));
    back.addView(kingdom,new LinearLayout.LayoutParams(0,dp(50),1));
    col.addView(back);

    economyCard = card();
    economy = tv("", 14, 0xFFFFFFFF);
    production = tv("", 12, 0xFF9EDCFF);
    villageJobs = tv("", 13, 0xFFFFDFA0);
    economyCard.addView(economy); economyCard.addView(production); economyCard.addView(villageJobs);
    col.addView(economyCard);

    servicesCard = card();
    servicesCard.addView(tv("الساحة الملكية • مباني خدمة المملكة",18,0xFFFFD36B));
    villageUpgrades = new LinearLayout(this); villageUpgrades.setOrientation(LinearLayout.VERTICAL);
    int[] villageArt = new int[]{R.drawable.city_palace_sprite,R.drawable.city_academy_sprite,R.drawable.city_granary_sprite,R.drawable.city_artillery_sprite,R.drawable.city_barracks_sprite};
    // k is copied per iteration so each button's lambda sends its own key.
    for (int i=0;i<villageKeys.length;i++) {
      String k = villageKeys[i];
      LinearLayout row = new LinearLayout(this);
      row.setGravity(Gravity.CENTER_VERTICAL);
      ImageView buildingArt = new ImageView(this);
      RemoteStyleAssets.apply(buildingArt,villageArt[i]);
      buildingArt.setScaleType(ImageView.ScaleType.FIT_CENTER);
      row.addView(buildingArt,new LinearLayout.LayoutParams(dp(60),dp(62)));
      Button b = new Button(this);
      b.setText(villageLabels[i]);
      b.setTextSize(13);
      RoyalUi.button(b);
      b.setOnClickListener(v -> handleVillageClick(k,v));
      villageButtons.put(k,b);
      row.addView(b,new LinearLayout.LayoutParams(0,dp(62),1));
      villageUpgrades.addView(row);
    }
    servicesCard.addView(villageUpgrades);
    cost=tv("",13,0xFFFFDFA0); servicesCard.addView(cost);
    build=new Button(this); build.setText("ترقية مملكة العالم"); RoyalUi.green(build);
    build.setOnClickListener(v->confirmWorldUpgrade(v));
    servicesCard.addView(build,new LinearLayout.LayoutParams(-1,dp(54)));
    col.addView(servicesCard);

    troopsCard = card();
    troopTitle=tv("قوات المملكة",18,0xFFFFD36B); troopsCard.addView(troopTitle);
    if (!armyPage) troopsCard.addView(army);
    // The four inputs feed the troop counts sent with attack, garrison and withdraw, and num()
    // reads them.
    inf=input("0"); arch=input("0"); cav=input("0"); art=input("0");
    troopsCard.addView(troopRow(inf,"1",R.drawable.army_infantry_3d_v2,0));
    troopsCard.addView(troopRow(arch,"2",R.drawable.army_archer_3d_v2,1));
    troopsCard.addView(troopRow(cav,"3",R.drawable.army_cavalry_3d_v2,2));
    troopsCard.addView(troopRow(art,"4",R.drawable.army_cannon_3d,3));
    // The two buttons copy either the whole available army or the player's own garrison into all
    // four inputs.
    LinearLayout fasterStart = new LinearLayout(this);
    allHome = new Button(this);
    allHome.setText("كل الجيش المتاح");
    RoyalUi.button(allHome);
    allHome.setOnClickListener(v->fillAvailable(v));
    allThere = new Button(this);
    allThere.setText("كل قواتي هنا");
    RoyalUi.button(allThere);
    allThere.setOnClickListener(v->fillOwnGarrison(v));
    fasterStart.addView(allHome,new LinearLayout.LayoutParams(0,dp(48),1));
    fasterStart.addView(allThere,new LinearLayout.LayoutParams(0,dp(48),1));
    troopsCard.addView(fasterStart);
    attack=new Button(this); attack.setText("هجوم واحتلال المملكة"); RoyalUi.green(attack);
    attack.setOnClickListener(v->confirmAttack(v));
    troopsCard.addView(attack,new LinearLayout.LayoutParams(-1,dp(54)));
    garrison=new Button(this); garrison.setText("إرسال تعزيزات إلى المملكة"); RoyalUi.green(garrison);
    garrison.setOnClickListener(v->confirmGarrison(v));
    troopsCard.addView(garrison,new LinearLayout.LayoutParams(-1,dp(54)));
    withdraw=new Button(this); withdraw.setText("سحب القوات المختارة إلى قريتها"); RoyalUi.button(withdraw);
    withdraw.setOnClickListener(v->confirmWithdraw(v));
    troopsCard.addView(withdraw,new LinearLayout.LayoutParams(-1,dp(54)));
    // Rebuilt by renderMarches on each status. buildTick rewrites the tagged rows' countdowns
    // every second.
    rallyRows=new LinearLayout(this); rallyRows.setOrientation(LinearLayout.VERTICAL); troopsCard.addView(rallyRows);
    col.addView(troopsCard);
    // Shared progress and result line written by call() and handle().
    status=tv("",14,0xFF9EDCFF);
    col.addView(status);
    scroll.addView(col); root.addView(scroll,new FrameLayout.LayoutParams(-1,-1)); setContentView(root);
  }

  /**
   * Only the city scene is attached to the window. The TextViews, cards, inputs, buttons and
   * spinner made here are detached placeholders, so render and handle can write to them on this
   * page without null checks.
   */
  private void buildVillageScene() {
    ImmersiveUi.apply(this);
    FrameLayout root = new FrameLayout(this);
    root.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    villageScene = new WorldKingdomCityScene(this);
    // A building tap passes the scene's index to openCityBuilding, which expects an index in 0..4.
    villageScene.setBuildingClick(index -> openCityBuilding(index));
    root.addView(villageScene,new FrameLayout.LayoutParams(-1,-1));
    state=tv("",18,0xFFFFFFFF); owner=tv("",14,0xFFFFFFFF); army=tv("",14,0xFFFFFFFF);
    bonus=tv("",12,0xFFFFFFFF); cost=tv("",13,0xFFFFFFFF); status=tv("",14,0xFFFFFFFF);
    troopTitle=tv("",18,0xFFFFFFFF); economy=tv("",14,0xFFFFFFFF); production=tv("",12,0xFFFFFFFF);
    villageJobs=tv("",13,0xFFFFFFFF);
    economyCard=new LinearLayout(this); servicesCard=new LinearLayout(this);
    villageUpgrades=new LinearLayout(this); troopsCard=new LinearLayout(this);
    rallyRows=new LinearLayout(this); inf=input("0"); arch=input("0");
    cav=input("0"); art=input("0"); attack=new Button(this); build=new Button(this);
    garrison=new Button(this); withdraw=new Button(this); allHome=new Button(this);
    allThere=new Button(this); picker=new Spinner(this);
    pickerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, kingdomLabels);
    picker.setAdapter(pickerAdapter);
    setContentView(root);
  }

  private void applyManagementVisibility() {
    // Services show only for a manager who has opened them on the city page. Troops show on the
    // army page or whenever the player cannot manage.
    boolean showServices = canManage && managementOpen && !armyPage;
    servicesCard.setVisibility(showServices?View.VISIBLE:View.GONE);
    troopsCard.setVisibility(armyPage || !canManage?View.VISIBLE:View.GONE);
    // cost and build stay hidden once the kingdom reaches maxLevel.
    if (cost != null) cost.setVisibility(showServices && level < maxLevel ? View.VISIBLE : View.GONE);
    if (build != null) build.setVisibility(showServices && level < maxLevel ? View.VISIBLE : View.GONE);
    // Hint text: capture prompt for non-managers, close prompt when services are open, open prompt
    // otherwise.
    if (managementHint != null) managementHint.setText(!canManage?"احتل المملكة لتفتح المزرعة والمباني الخدمية":showServices?"اضغط على القصر لإغلاق الساحة الملكية":"اضغط على القصر لفتح الساحة الملكية والمباني الخدمية");
  }

  private void onServicesClick(View ignored) { openServices(); }
  /**
   * Package-level static bridges that let the helper listener, runnable and callback classes call
   * this activity's private members. Each one just forwards to the matching instance method or
   * field.
   */
  static void onServicesButtonClick(WorldKingdomActivity a, View v) { a.onServicesClick(v); }
  static void onFarmButtonClick(WorldKingdomActivity a, View v) { a.onFarmClick(v); }
  static void toggleKingdomPage(WorldKingdomActivity a, View v) { a.onKingdomPageClick(v); }
  static void onUpgradeButtonClick(WorldKingdomActivity a, View v) { a.confirmWorldUpgrade(v); }
  static void onAvailableFill(WorldKingdomActivity a, View v) { a.fillAvailable(v); }
  static void onOwnGarrisonFill(WorldKingdomActivity a, View v) { a.fillOwnGarrison(v); }
  static void onAttackClick(WorldKingdomActivity a, View v) { a.confirmAttack(v); }
  static void onGarrisonButtonClick(WorldKingdomActivity a, View v) { a.confirmGarrison(v); }
  static void onWithdrawClick(WorldKingdomActivity a, View v) { a.confirmWithdraw(v); }
  static void onVillageButtonClick(WorldKingdomActivity a, String key, View v) { a.handleVillageClick(key, v); }
  static void onRecallClick(WorldKingdomActivity a, String id, View v) { RoyalDialog.confirm(a,"استدعاء القوات","إعادة هذه القوات إلى قريتها الأصلية؟","إلغاء","استدعاء",new WorldKingdomAction(a,id,2)); }
  static void onConfirmAction(WorldKingdomActivity a, String action) { a.call(action); }
  static void onKingdomUpgradeConfirmed(WorldKingdomActivity a, String key) { a.kingdomUpgradeConfirmed(key); }
  static void onRecallConfirmed(WorldKingdomActivity a, String id) { a.recallMarch(id); }
  /**
   * Item 0 opens the army page and any other item asks to upgrade the given building.
   */
  static void onArmyOrUpgradeChoice(WorldKingdomActivity a, String key, DialogInterface dialog, int which) { if(which==0)a.openArmy(); else a.confirmKingdomUpgrade(key); }
  static void onUpgradeChoice(WorldKingdomActivity a, String key, DialogInterface dialog, int which) { a.confirmKingdomUpgrade(key); }
  static void openCityBuildingAt(WorldKingdomActivity a, int index) { a.openCityBuilding(index); }
  static void startBuild(WorldKingdomActivity a) { a.call("build"); }
  static void scrollToServices(WorldKingdomActivity a) { a.scrollToServicesCard(); }
  static void reloadStatus(WorldKingdomActivity a) { a.load(); }
  static void clearStatusPending(WorldKingdomActivity a) { a.hudLoading = false; }
  static void showSeasonEnded(WorldKingdomActivity a) { a.openWinner(); }
  static long lastLoadedAt(WorldKingdomActivity a) { return a.lastLoadedAt; }
  static TextView statusText(WorldKingdomActivity a) { return a.status; }
  static Handler handler(WorldKingdomActivity a) { return a.timer; }
  static int kingdomId(WorldKingdomActivity a) { return a.kingdomId; }
  static void applyResponse(WorldKingdomActivity a, String action, JSONObject json) { a.handle(action, json); }
  private void onFarmClick(View ignored) {
    // Only a player who can manage the kingdom may open its farm, and the farm screen gets the
    // same kingdomId.
    if (!canManage) { RoyalDialog.problem(this, "احتل المملكة أولًا لتدير مواردها."); return; }
    startActivity(new Intent(this,WorldKingdomFarmActivity.class).putExtra("kingdomId",kingdomId)); }
  private void confirmGarrison(View ignored) { confirm("garrison","إرسال القوات المختارة من قريتك النشطة إلى حامية المملكة؟"); }
  private void confirmWithdraw(View ignored) { confirm("withdraw","ستعود القوات المختارة إلى قريتها الأصلية. متابعة؟"); }
  private void onKingdomPageClick(View ignored) { showKingdomPage(!armyPage); }
  private void fillAvailable(View ignored) { fill(availableArmy); }
  private void fillOwnGarrison(View ignored) { fill(ownGarrison); }
  private void confirmAttack(View ignored) { confirm("attack","إرسال الهجوم إلى هذه المملكة؟"); }

  /**
   * Scene index order differs from villageKeys: 0 barracks, 1 storehouse, 2 the kingdom itself, 3
   * granary, 4 rally point. The index must stay within 0..4. Non-managers are sent to the army
   * page instead.
   */
  private void openCityBuilding(int index) {
    if (!canManage) { openArmy(); return; }
    String[] keys = new String[]{"b2","academyLevel","wonder","granaryLevel","artilleryLevel"};
    String[] labels = new String[]{"الثكنة الملكية","المخزن الملكي","مملكة العالم","الصومعة الملكية","نقطة التجمع"};
    String key = keys[index];
    // Index 2 is the kingdom level, which is read from level, maxLevel and buildFinishAt instead
    // of upgradeCatalog.
    if (index == 2) {
      // While a build runs the dialog shows the remaining time, otherwise the stored next-level
      // cost.
      String msg = "المستوى الحالي: " + level + " من " + maxLevel + (buildFinishAt > GameTime.now(this) ? "\nالترقية جارية • " + GameTime.countdown(buildFinishAt-GameTime.now(this)) : "\n" + idleCostText);
      AlertDialog.Builder b = new LocalizedAlertDialogBuilder(this).setTitle(hudWorldName).setMessage(msg).setNegativeButton("إغلاق",null);
      // Upgrade is offered only below maxLevel with no build running. It calls build directly,
      // with no extra confirmation.
      if (level < maxLevel && buildFinishAt <= GameTime.now(this)) b.setPositiveButton("بدء الترقية",(d,w)->call("build"));
      b.show();
      return;
    }
    // A missing catalog entry means no status has filled upgradeCatalog yet.
    JSONObject item = upgradeCatalog.optJSONObject(key);
    if (item == null) { RoyalDialog.problem(this,"جاري تحميل بيانات المملكة، حاول بعد لحظة."); return; }
    String msg = "المستوى: " + item.optInt("level",1);
    // Storehouse and granary details come from capacity slots 4 and 5 of hudWorldResources.
    if (index == 0) msg += "\nكل مستوى يزيد قوة حامية مملكة العالم في الدفاع.";
    else if (index == 1) msg += "\nسعة مخزن الخشب والحجر والحديد: " + hudWorldResources[4];
    else if (index == 3) msg += "\nسعة صومعة القمح: " + hudWorldResources[5];
    else if (index == 4) msg += "\nكل مستوى يسرّع عودة القوات المسحوبة من مملكة العالم.";
    // Negative remaining seconds are clamped to 0 before converting to milliseconds.
    if (item.optBoolean("running")) msg += "\nالترقية جارية • " + GameTime.countdown(Math.max(0,item.optLong("remainingSeconds")) * 1000L);
    AlertDialog.Builder dialog = new LocalizedAlertDialogBuilder(this)
        .setTitle(labels[index]).setMessage(msg).setNegativeButton("إغلاق",null);
    // Upgrade is offered only when the building is neither running nor maxed. It still goes
    // through the cost confirmation.
    if (!item.optBoolean("running") && !item.optBoolean("maxed")) dialog.setPositiveButton("ترقية المبنى",(value,which) -> confirmKingdomUpgrade(key));
    if (index==4) dialog.setNeutralButton("القوات والتحركات",(value,which)->openArmy());
    dialog.show();
  }

  /**
   * The rally point key offers a choice between opening the troops and upgrading. Every other key
   * goes straight to the upgrade confirmation.
   */
  private void handleVillageClick(String key, View ignored) {
    if ("artilleryLevel".equals(key)) {
      String[] actions = new String[]{"فتح نقطة التجمع والقوات","ترقية نقطة التجمع"};
      new LocalizedAlertDialogBuilder(this).setTitle("نقطة تجمع المملكة")
          .setItems(actions,new WorldKingdomChoiceListener(this,key,0))
          .setNegativeButton("إغلاق",null).show();
      return;
    }
    confirmKingdomUpgrade(key);
  }

  /**
   * Checks, in order, that the catalog entry exists, is not maxed and is not running, then shows
   * cost and duration and sends kingdom_upgrade with the key on confirm.
   */
  private void confirmKingdomUpgrade(String key) {
    JSONObject item = upgradeCatalog.optJSONObject(key);
    if (item == null) { RoyalDialog.problem(this,"بيانات الترقية غير جاهزة، حدّث المملكة أولًا."); return; }
    if (item.optBoolean("maxed",false)) { RoyalDialog.problem(this,"هذا المبنى وصل لأقصى مستوى."); return; }
    if (item.optBoolean("running",false)) { RoyalDialog.problem(this,"ترقية هذا المبنى جارية بالفعل."); return; }
    // A missing cost object shows zero for each resource.
    JSONObject req = item.optJSONObject("cost"); if(req==null)req=new JSONObject();
    String label = item.optString("label",key);
    // The duration line is left out when durationSec is zero or negative.
    long seconds = Math.max(0,item.optLong("durationSec",0));
    RoyalDialog.confirm(this,"ترقية داخل المملكة",label + " من المستوى " + item.optInt("level",1) + " إلى " + item.optInt("targetLevel",2) + "؟\n" +
        "التكلفة من موارد المملكة: " + req.optLong("food") + " قمح • " + req.optLong("wood") + " خشب • " + req.optLong("stone") + " حجر • " + req.optLong("iron") + " حديد" +
        (seconds>0?"\nالمدة: " + GameTime.countdown(seconds * 1000L):""),"إلغاء","بدء الترقية",()->kingdomUpgradeConfirmed(key));
  }
  private void kingdomUpgradeConfirmed(String key) { call("kingdom_upgrade",key); }

  private void confirmWorldUpgrade(View ignored) {
    RoyalDialog.confirm(this,"تطوير مملكة العالم",idleCostText,"إلغاء","بدء الترقية",()->call("build"));
  }

  /**
   * Sum of the four inputs, used only to require at least one unit before confirming a troop
   * action.
   */
  private long total() { return num(inf)+num(arch)+num(cav)+num(art); }
  /**
   * Unparsable or blank text gives 0 and negatives are clamped. For example " 12 " gives 12, "-5"
   * gives 0 and "abc" gives 0.
   */
  private long num(EditText e) { try { return Math.max(0,Long.parseLong(e.getText().toString().trim())); } catch(Exception ex) { return 0; } }

  private void fill(long[] values) {
    // values must hold at least four entries, in infantry, archers, cavalry, artilleryCannons
    // order.
    inf.setText(String.valueOf(values[0])); arch.setText(String.valueOf(values[1]));
    cav.setText(String.valueOf(values[2])); art.setText(String.valueOf(values[3]));
  }

  private void confirm(String action, String message) {
    // Attack, garrison and withdraw require at least one unit in total before the confirmation
    // appears.
    if (total() <= 0) { RoyalDialog.problem(this,"حدد عدد القوات أولًا."); return; }
    RoyalDialog.confirm(this,"تأكيد العملية",message,"إلغاء","تأكيد",()->call(action));
  }

  private void load() {
    // At most one status request is in flight. The flag is cleared in KingdomActionCallback's ok
    // and fail and in the not-logged-in and exception paths of call().
    if (hudLoading) return;
    hudLoading = true;
    call("status");
  }

  /**
   * Actions without a target send no targetKey.
   */
  private void call(String action) { call(action,""); }

  private void call(String action,String targetKey) {
    // Without a session nothing is sent. A status load also clears hudLoading so a later load can
    // try again.
    if (!ServerSession.hasAuth(this)) { if("status".equals(action)) hudLoading=false; status.setVisibility(View.VISIBLE); status.setText("سجّل الدخول أولًا"); return; }
    status.setVisibility(View.VISIBLE); status.setText("status".equals(action)?"جارٍ تحميل مملكة العالم…":"جارٍ تنفيذ العملية…");
    try {
      JSONObject body = new JSONObject();
      body.put("action",action); body.put("kingdomId",kingdomId);
      // Only a non-empty key is added, so only kingdom_upgrade carries targetKey.
      if(targetKey!=null && !targetKey.isEmpty()) body.put("targetKey",targetKey);
      // Troop counts are sent only for the three actions that move troops, read fresh from the
      // inputs at send time.
      if("attack".equals(action)||"garrison".equals(action)||"withdraw".equals(action)) {
        body.put("infantry",num(inf)); body.put("archers",num(arch));
        body.put("cavalry",num(cav)); body.put("artilleryCannons",num(art));
      }
      // The kingdom id at send time travels with the callback. reportOk compares it with the
      // current id so a late reply cannot overwrite another kingdom's screen.
      final int resultGeneration = kingdomId;
      SupabaseGameApi.call(BackendConfig.WORLD_KINGDOM_URL, body, new KingdomActionCallback(this, action, resultGeneration));
    } catch(Exception e) {
      // A failure while building the body must release the status guard, or no later load could
      // start.
      if("status".equals(action)) hudLoading=false;
      status.setVisibility(View.VISIBLE);status.setText("تعذر تجهيز الطلب");
    }
  }

  /**
   * Applies a successful reply: renders it, then writes an action-specific result line.
   */
  private void handle(String action, JSONObject json) {
    String statusValue=json.optString("status","");
    // An ended season, marked by the flag or by status "ended" or "finished" in any case, leaves
    // for the winner screen before anything is rendered.
    if(json.optBoolean("ended",false)||"ended".equalsIgnoreCase(statusValue)||"finished".equalsIgnoreCase(statusValue)){openWinner();return;}
    // After a status load the line is hidden when attacks are open or the player manages the
    // kingdom, and otherwise shows the locked notice.
    render(json); if("status".equals(action)) { lastLoadedAt=SystemClock.elapsedRealtime(); if(attackOpen || canManage) { status.setText(""); status.setVisibility(View.GONE); } else { status.setVisibility(View.VISIBLE); status.setText("🔒 ممالك العالم لم تُفتح للهجوم بعد"); } return; }
    status.setVisibility(View.VISIBLE);
    if("attack".equals(action)) {
      // An attack that is not queued reports its immediate result: captured, battle won, or the
      // garrison held. A queued attack reports its travel time.
      if(!json.optBoolean("queued",false)) status.setText(json.optBoolean("captured",false)?"👑 تم احتلال المملكة وانتقلت إلى قراك/تحالفك.":json.optBoolean("battleWon",false)?"⚔ انتصرت في المعركة":"🛡 صمدت الحامية");
      else { long sec=Math.max(0,json.optLong("outboundSeconds",0)); status.setText("⚔ تم إرسال الهجوم • الوصول خلال "+(sec>0?GameTime.countdown(sec*1000L):"الوقت المحدد على السيرفر")); }
    } else if("garrison".equals(action)) { long sec=Math.max(0,json.optLong("outboundSeconds",0)); status.setText("🛡 تم إرسال التعزيزات • الوصول خلال "+(sec>0?GameTime.countdown(sec*1000L):"الوقت المحدد على السيرفر")+" • وبعد الوصول يمكنك سحب أي جزء منها."); }
    else if("withdraw".equals(action)) status.setText("↩ تم إصدار أمر عودة القوات المختارة فقط.");
    else if("build".equals(action)) status.setText("👑 بدأت ترقية المملكة/المعجزة من موارد المملكة والعداد يعمل على السيرفر.");
    else if("kingdom_upgrade".equals(action)) status.setText("🏘 بدأت ترقية مبنى/حقل المملكة بنجاح.");
    // After any action the troop inputs are emptied and other screens are told to resync army, map
    // and resources. On the city scene the status view is detached, so the result is shown as a
    // toast.
    if(!"status".equals(action)) { inf.setText(""); arch.setText(""); cav.setText(""); art.setText(""); SmartSync.emit("army","map","resources"); if (villageScene != null) GameToast.makeText(this,status.getText(),Toast.LENGTH_LONG).show(); }
  }

  /**
   * Copies one status reply into fields and views. Other methods depend on the fields it sets,
   * such as canManage, upgradeCatalog, buildFinishAt and unlockAt.
   */
  private void render(JSONObject json) {
    GameTime.syncFromJson(this, json);
    // "isOwner" is read first, with "mine" as the fallback.
    boolean ownedNow = json.optBoolean("isOwner", json.optBoolean("mine",false));
    // The city page is only for owners. Anyone else is sent to a fresh army-page copy of this
    // activity for the server's kingdom id, with no animation, and this instance finishes.
    if(!armyPage && !ownedNow) {
      Intent intent = new Intent(this, WorldKingdomActivity.class)
          .putExtra("kingdomId", json.optInt("kingdomId", kingdomId))
          .putExtra("kingdomPage", "army");
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
      overridePendingTransition(0,0);
      finish();
      return;
    }
    if (villageScene != null) villageScene.render(json);
    // A reply without a "kingdoms" array leaves the spinner unchanged.
    bindPicker(json.optJSONArray("kingdoms"));
    // Server unit names and image keys override the defaults, and blank names are ignored.
    JSONObject unitRules = json.optJSONObject("unitRules");
    if(unitRules!=null) {
      String[] keys=new String[]{"infantry","archers","cavalry","artilleryCannons"};
      for(int i=0;i<4;i++) {
        JSONObject meta=unitRules.optJSONObject(keys[i]);
        if(meta==null)continue;
        String name=meta.optString("name",unitNames[i]).trim();
        if(!name.isEmpty())unitNames[i]=name;
        if(unitLabels[i]!=null)unitLabels[i].setText(unitNames[i]);
        String image=meta.optString("imageSettingKey","");
        if(unitImages[i]!=null && !image.isEmpty())
          RemoteStyleAssets.applySetting(unitImages[i],image,unitFallback[i]);
      }
    }
    // maxLevel is kept at 1 or more so the progress division below cannot divide by zero.
    kingdomId=json.optInt("kingdomId",kingdomId); level=json.optLong("level",0); maxLevel=Math.max(1,json.optLong("maxLevel",100));
    // A manager in the foreground registers this kingdom as the active context and copies the
    // status into it only if enter accepts the stored generation. If management is lost for the
    // kingdom held in the context, the context is cleared.
    canManage=json.optBoolean("canManage",false); owned=json.optBoolean("owned",false); if(canManage && contextForeground) { if(WorldKingdomContext.enter(this,kingdomId,json.optString("kingdomName","مملكة العالم "+kingdomId),contextGeneration)) WorldKingdomContext.updateFromStatus(this,json); } else if(!canManage && WorldKingdomContext.id(this)==kingdomId) WorldKingdomContext.clear(this);
    attackOpen=json.optBoolean("attackOpen",false);
    // "opensAt" is read first, then "unlocksAt". If neither parses and attacks are still closed,
    // the time is rebuilt from the remaining seconds, for example 90 seconds gives now plus 90000
    // ms.
    unlockAt=GameTime.parse(json.optString("opensAt",json.optString("unlocksAt","")));
    if(unlockAt<=0 && !attackOpen) {
      long now = GameTime.now(this);
      unlockAt = now + Math.max(0, json.optLong("openRemainingSeconds")) * 1000L;
    }

    // Stage is 0 at level 0 and otherwise the server's stage clamped to 1..5.
    int stage = level <= 0 ? 0 : Math.max(1, Math.min(5, json.optInt("stage", 1)));
    int perStage = Math.max(1, json.optInt("levelsPerStage", ServerUiConfig.getClampedInt(this,"worldKingdomLevelsPerStage",20,1,1000)));
    int fallbackProgress = level <= 0 ? 0 : (int)Math.min(perStage, ((level - 1) % perStage) + 1);
    int progress = Math.max(0, json.optInt("stageProgress", fallbackProgress));
    // One gold tier (1..10) per ten levels.
    visualStage = stage;
    // Level 0 or 1..10 gives tier 1, 11 gives (11+9)/10 = 2, and 100 gives 10. The clamp keeps
    // tier within 1..10 even above level 100.
    visualGoldTier = level <= 0 ? 1 : Math.max(1, Math.min(10, (int)(((level + 9L) / 10L))));
    // Losing management also closes the services panel.
    if (!canManage) managementOpen = false;
    if (worldArt != null) {
      int[] goldArt = new int[]{0, R.drawable.world_kingdom_gold_stage1, R.drawable.world_kingdom_gold_stage2, R.drawable.world_kingdom_gold_stage3, R.drawable.world_kingdom_gold_stage4, R.drawable.world_kingdom_gold_stage5, R.drawable.world_kingdom_gold_stage6, R.drawable.world_kingdom_gold_stage7, R.drawable.world_kingdom_gold_stage8, R.drawable.world_kingdom_gold_stage9, R.drawable.world_kingdom_gold_stage10};
      String goldKey = "worldKingdomVillageGoldStage" + visualGoldTier + "ImageUrl";
      // The server image setting for the tier is tried first, falling back to the bundled drawable
      // at the same tier index.
      RemoteStyleAssets.applySetting(worldArt,goldKey,goldArt[visualGoldTier]);
      worldArt.setTier(visualGoldTier);
      palaceLevel.setText("المستوى "+level+" / "+maxLevel+" • المرحلة "+visualGoldTier+" / 10");
      // Integer percentage, for example level 37 of 100 gives 37, and the result is capped at 100.
      palaceProgress.setProgress((int)Math.min(100,level*100/maxLevel));
    }
    renderMarches(json);
    hudWorldName = json.optString("kingdomName","مملكة العالم "+kingdomId);
    state.setText(hudWorldName+" • المستوى "+level+" / "+maxLevel);
    String ownerName = json.optString("ownerName","").trim(), ownerAllianceName = json.optString("ownerAllianceName","").trim();
    // Unowned kingdoms read as open to capture. Otherwise the ruler, alliance and manage hint are
    // shown, with a generic label when the name is blank.
    owner.setText(!owned ? "متاحة للاحتلال" : "الحاكم: " + (ownerName.isEmpty() ? "لاعب" : ownerName) + (ownerAllianceName.isEmpty() ? "" : " • تحالف " + ownerAllianceName) + (canManage ? " • يمكنك الإدارة" : ""));
    JSONObject g=json.optJSONObject("garrison"); if(g==null)g=new JSONObject();
    JSONObject mine=json.optJSONObject("ownGarrison"); if(mine==null)mine=new JSONObject();
    JSONObject available=json.optJSONObject("availableArmy"); if(available==null)available=new JSONObject();
    String[] unitKeys=new String[]{"infantry","archers","cavalry","artilleryCannons"};
    for(int u=0;u<4;u++){
      // Negative counts from the server become 0.
      availableArmy[u]=Math.max(0,available.optLong(unitKeys[u]));
      ownGarrison[u]=Math.max(0,mine.optLong(unitKeys[u]));
    }
    // When the reply has no "garrisonVisible", the garrison numbers show only for managers.
    if(json.optBoolean("garrisonVisible",canManage)) {
      army.setText("الحامية: "+unitNames[0]+" "+g.optLong("infantry")+" • "+unitNames[1]+" "+g.optLong("archers")+" • "+unitNames[2]+" "+g.optLong("cavalry")+" • "+unitNames[3]+" "+g.optLong("artilleryCannons")+" • القوة "+json.optLong("garrisonPower",0)+"\nقواتك داخلها: "+ownGarrison[0]+" / "+ownGarrison[1]+" / "+ownGarrison[2]+" / "+ownGarrison[3]+" • سعة التعزيز "+json.optLong("reinforcementUsed",0)+" / "+json.optLong("reinforcementCapacity",0));
    } else army.setText("الحامية: 🔒 مخفية\nلا تظهر أعداد أو قوة قوات مملكة العالم إلا للجهة المالكة لها.");
    JSONObject b=json.optJSONObject("bonuses"); if(b==null)b=new JSONObject();
    bonus.setText("ميزة المرحلة: مخزن +"+b.optDouble("storageBonusPct",0)+"% • إنتاج +"+b.optDouble("productionBonusPct",0)+"% • دفاع المملكة +"+b.optDouble("defenseBonusPct",0)+"%");

    JSONObject village = json.optJSONObject("village"); if(village==null)village=new JSONObject();
    JSONObject vres = village.optJSONObject("resources"); if(vres==null)vres=new JSONObject();
    JSONObject rates = village.optJSONObject("rates"); if(rates==null)rates=new JSONObject();
    hudWorldResources[0] = Math.max(0,vres.optLong("food"));
    hudWorldResources[1] = Math.max(0,vres.optLong("wood"));
    hudWorldResources[2] = Math.max(0,vres.optLong("stone"));
    hudWorldResources[3] = Math.max(0,vres.optLong("iron"));
    hudWorldResources[4] = Math.max(0,village.optLong("storageCapacity",0));
    // Granary capacity falls back to the storage capacity when the server omits it.
    hudWorldResources[5] = Math.max(0,village.optLong("granaryCapacity",hudWorldResources[4]));
    economyCard.setVisibility(canManage?View.VISIBLE:View.GONE);
    economy.setText("موارد المملكة — 🌾 "+vres.optLong("food")+" • 🪵 "+vres.optLong("wood")+" • 🪨 "+vres.optLong("stone")+" • ⛏ "+vres.optLong("iron")+"\nسعة المخزن: "+village.optLong("storageCapacity",0)+" • سعة الصومعة: "+village.optLong("granaryCapacity",village.optLong("storageCapacity",0)));
    production.setText("الإنتاج/ث — قمح "+rates.optLong("food",1)+" • خشب "+rates.optLong("wood",1)+" • حجر "+rates.optLong("stone",1)+" • حديد "+rates.optLong("iron",1));
    JSONArray jobs = village.optJSONArray("jobs");
    villageJobs.setText(jobs!=null && jobs.length()>0 ? "⏳ ترقيات المملكة الجارية: "+jobs.length() : "✅ لا توجد ترقيات مباني جارية");

    // The catalog is replaced on every reply, and a missing one becomes empty so lookups return
    // null.
    upgradeCatalog=json.optJSONObject("upgradeCatalog"); if(upgradeCatalog==null)upgradeCatalog=new JSONObject();
    for(int vi=0;vi<villageKeys.length;vi++){
      String key=villageKeys[vi]; Button button=villageButtons.get(key);
      if(button==null)continue;
      JSONObject up=upgradeCatalog.optJSONObject(key);
      // A building with no catalog entry keeps its plain label and is disabled.
      if(up==null){button.setText(villageLabels[vi]);button.setEnabled(false);continue;}
      boolean running=up.optBoolean("running",false),maxed=up.optBoolean("maxed",false);
      long sec=Math.max(0,up.optLong("remainingSeconds",0));
      // Suffix priority is maxed, then running with a countdown, then current to target level.
      String suffix=maxed?" • MAX":running?" • ⏳ "+GameTime.countdown(sec*1000L):" • مستوى "+up.optInt("level",1)+" → "+up.optInt("targetLevel",2);
      button.setText(villageLabels[vi]+suffix);
      // Buttons work only for managers and only when the building is neither running nor maxed.
      button.setEnabled(canManage&&!running&&!maxed);
    }
    troopTitle.setText(canManage?"نقطة تجمع المملكة • الحامية والتعزيزات":"جيش الاحتلال • من قريتك النشطة");
    // Attack is offered only to non-managers and is enabled only once attacks are open. Garrison
    // is only for managers. Withdraw and "all mine here" also need some of the player's own troops
    // inside.
    attack.setVisibility(canManage?View.GONE:View.VISIBLE);
    attack.setEnabled(attackOpen&&!canManage);
    garrison.setVisibility(canManage?View.VISIBLE:View.GONE); withdraw.setVisibility(canManage && sum(ownGarrison)>0 ? View.VISIBLE : View.GONE); allThere.setVisibility(canManage && sum(ownGarrison)>0 ? View.VISIBLE : View.GONE);
    boolean building=json.optBoolean("building",false);
    // Without a server target the next level is level + 1, capped at maxLevel.
    buildTargetLevel=json.optInt("buildTargetLevel", (int)Math.min(maxLevel,level+1));
    long finishRemaining=Math.max(0,json.optLong("buildRemainingSeconds",0)); String finishText=json.optString("buildFinishAt","");
    // An absolute "buildFinishAt" wins. Otherwise the finish time is now plus the remaining
    // seconds. With no build running it is 0, which stops buildTick's countdown.
    buildFinishAt=building?(finishText.isEmpty()?GameTime.now(this)+finishRemaining*1000L:GameTime.parse(finishText)):0L;
    build.setVisibility(canManage&&level<maxLevel?View.VISIBLE:View.GONE);
    build.setEnabled(canManage&&level<maxLevel&&!building);
    build.setText(building?"⏳ ترقية المملكة جارية":"👑 ترقية المملكة مستوى واحد");

    JSONObject nextCost=json.optJSONObject("requirements"); if(nextCost==null)nextCost=new JSONObject();
    cost.setVisibility(canManage&&level<maxLevel?View.VISIBLE:View.GONE);
    long next=Math.max(0,json.optLong("nextBuildSeconds",0));
    // The stored text names level + 1 and the server's cost, and adds the time only when
    // nextBuildSeconds is above 0.
    idleCostText="تكلفة ترقية المملكة للمستوى "+(level+1)+" من موارد المملكة: "+nextCost.optLong("food")+" قمح • "+nextCost.optLong("wood")+" خشب • "+nextCost.optLong("stone")+" حجر • "+nextCost.optLong("iron")+" حديد"+(next>0?" • الزمن "+GameTime.countdown(next*1000L):"");
    if(building){long rem=Math.max(0,buildFinishAt-GameTime.now(this));cost.setText("⏳ ترقية المملكة إلى المستوى "+buildTargetLevel+" • المتبقي "+GameTime.countdown(rem));}else cost.setText(idleCostText);
    // Palace banner priority is the running build countdown, then the unlock countdown for
    // non-managers of a locked kingdom, then the plain title.
    if(palaceTimer!=null)palaceTimer.setText(building?"ترقية إلى المستوى "+buildTargetLevel+" • "+GameTime.countdown(Math.max(0,buildFinishAt-GameTime.now(this))):!attackOpen&&!canManage?"تفتح بعد "+GameTime.countdown(Math.max(0,json.optLong("openRemainingSeconds"))*1000L):"قصر مملكة العالم");
    applyManagementVisibility();
    // Visibility is recalculated after canManage changes, then the global HUD rereads this
    // provider.
    GlobalResourceHud.refreshExternal(this);
  }

  /**
   * Movement rows are built only on the army page. The array is stored on either page.
   */
  private void renderMarches(JSONObject json) {
    marchData=json.optJSONArray("kingdomMovements"); if(marchData==null)marchData=new JSONArray();
    rallyRows.removeAllViews();
    if(!armyPage)return;
    rallyRows.addView(tv("تحركات المملكة",18,0xFFFFD36B));
    if(marchData.length()==0){rallyRows.addView(tv("لا توجد تحركات جارية",14,0xFFFFFFFF));return;}
    for(int i=0;i<marchData.length();i++){
      JSONObject mv=marchData.optJSONObject(i); if(mv==null)continue;
      String typeValue=mv.optString("kind"),movementStatus=mv.optString("status");
      TextView row=tv((("returning".equals(movementStatus)?"قوات عائدة":"world_attack".equals(typeValue)?"هجوم وارد":"تعزيزات قادمة"))+" • "+mv.optString("sourceVillageName","")+"\nالوصول خلال "+GameTime.countdown(Math.max(0,mv.optLong("remainingSeconds"))*1000L),14,"world_attack".equals(typeValue)?0xFFFF9D85:0xFFBDE5FF);
      // Each row carries its movement JSON as its tag so buildTick can recompute the countdown
      // from "arriveAt".
      row.setTag(mv);
      rallyRows.addView(row);
      // Recall is offered only when the server allows it and the troops are not already returning.
      if(mv.optBoolean("canRecall",false)&&!"returning".equals(movementStatus)){
        String id=mv.optString("id");
        Button recall=new Button(this); recall.setText("استدعاء القوات"); RoyalUi.button(recall);
        recall.setOnClickListener(new WorldKingdomClickDispatcher(this,id,0));
        rallyRows.addView(recall);
      }
    }
  }

  /**
   * Recall goes to the rally-point endpoint, not the kingdom endpoint, and RecallMarchCallback
   * handles the reply.
   */
  private void recallMarch(String movementId) {
    try {
      JSONObject body = new JSONObject();
      body.put("action","recall");
      body.put("movementId",movementId);
      SupabaseGameApi.call(BackendConfig.RALLY_POINT_URL, body, new RecallMarchCallback(this));
    } catch(Exception e) {
      RoyalDialog.problem(this,"تعذر استدعاء القوات");
    }
  }

  /**
   * Runs about once per second while the activity is resumed. It redraws the build, unlock and
   * march countdowns and triggers periodic and post-build status loads.
   */
  private final Runnable buildTick = new Runnable() {
    @Override public void run() {
      // Stops rescheduling once the activity is finishing.
      if(isFinishing())return;
      if(buildFinishAt>0){
        long rem=Math.max(0,buildFinishAt-GameTime.now(WorldKingdomActivity.this));
        cost.setText(rem>0?"⏳ ترقية المملكة إلى المستوى "+buildTargetLevel+" • المتبقي "+GameTime.countdown(rem):"✅ اكتملت ترقية المملكة • جارٍ التحديث…");
        // At zero the finish time is cleared first, so the reload is scheduled only once, 250 ms
        // later.
        if(rem<=0){buildFinishAt=0;timer.postDelayed(()->load(),250);}              }
      if(palaceTimer!=null&&buildFinishAt>0)palaceTimer.setText("ترقية إلى المستوى "+buildTargetLevel+" • "+GameTime.countdown(Math.max(0,buildFinishAt-GameTime.now(WorldKingdomActivity.this))));
      // For a locked kingdom the non-manager sees the unlock countdown, written after and in place
      // of the build text.
      if(palaceTimer!=null&&!attackOpen&&!canManage&&unlockAt>0)palaceTimer.setText("تفتح بعد "+GameTime.countdown(Math.max(0,unlockAt-GameTime.now(WorldKingdomActivity.this))));
      for(int i=0;i<rallyRows.getChildCount();i++){
        View child=rallyRows.getChildAt(i);
        // Only tagged text rows are movement rows, so the heading, the empty notice and the recall
        // buttons are skipped.
        if(!(child instanceof TextView)||!(child.getTag() instanceof JSONObject))continue;
        JSONObject mv=(JSONObject)child.getTag();
        long arrivalRemaining=Math.max(0,GameTime.parse(mv.optString("arriveAt"))-GameTime.now(WorldKingdomActivity.this));
        ((TextView)child).setText((("returning".equals(mv.optString("status"))?"قوات عائدة":"world_attack".equals(mv.optString("kind"))?"هجوم وارد":"تعزيزات قادمة"))+" • "+mv.optString("sourceVillageName")+"\nالوصول خلال "+GameTime.countdown(arrivalRemaining));
      }
      // Reloads status at most every 15 seconds. load() ignores the call if a status request is
      // already pending.
      if(SystemClock.elapsedRealtime()>nextStatusRefresh){nextStatusRefresh=SystemClock.elapsedRealtime()+15000L;load();}
      // GameTime supplies the wait until the next tick.
      timer.postDelayed(this,GameTime.nextSecondDelay(WorldKingdomActivity.this));
    }
  };

  private GradientDrawable royalPanel() { GradientDrawable g=new GradientDrawable(); g.setColor(0xFF15212D); g.setCornerRadius(dp(14)); g.setStroke(dp(2),0xFFC99A43); return g; }
  /**
   * Rounds to the nearest pixel and never returns less than 1. For example 14 dp at density 2.625
   * gives 36.75 + 0.5, which truncates to 37.
   */
  private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));}
  private EditText input(String hint){EditText e=new EditText(this); e.setHint(hint); e.setSingleLine(); e.setGravity(Gravity.CENTER); e.setInputType(InputType.TYPE_CLASS_NUMBER); RoyalUi.input(e); return e;}
  private TextView tv(String text,float size,int color){TextView t=new TextView(this); t.setText(text); t.setTextSize(size); t.setTextColor(color); t.setGravity(Gravity.CENTER); t.setPadding(dp(6),dp(6),dp(6),dp(6)); return t;}
  private LinearLayout card(){LinearLayout l=new LinearLayout(this); l.setOrientation(LinearLayout.VERTICAL); l.setPadding(dp(12),dp(9),dp(12),dp(9)); WarTheme.applyBlock(l,0); LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2); lp.setMargins(0,dp(7),0,dp(7)); l.setLayoutParams(lp); return l;}

  /**
   * The season check is skipped without a session. The adapter passes the reply back through the
   * static season methods below.
   */
  private void checkSeasonEnd() {
    if(!ServerSession.hasAuth(this))return;
    SeasonManager.status(new WorldKingdomCallbackAdapter(this));
  }
  /**
   * Moves the season reply onto the UI thread before it is handled.
   */
  static void onSeasonStatusPosted(WorldKingdomActivity a, JSONObject response, boolean ok) { a.runOnUiThread(new JsonTaskRunner(a, ok, response, 15)); }
  static void onSeasonStatusResult(WorldKingdomActivity a, JSONObject response, boolean ok) {
    // Only a successful reply that reports the season ended, by flag or by status "ended" or
    // "finished", opens the winner screen.
    if(ok && response!=null && (response.optBoolean("ended",false)||"ended".equalsIgnoreCase(response.optString("status",""))||"finished".equalsIgnoreCase(response.optString("status","")))) a.openWinner();
  }

  /**
   * Non-managers get an explanation that depends on whether attacks are open. Managers toggle the
   * services panel.
   */
  private void openServices(){
    if(!canManage){
      RoyalDialog.problem(this,attackOpen?"هذه المملكة ليست تحت سيطرتك؛ يمكنك إرسال جيشك لاحتلالها.":"لم يحِن موعد فتح هذه المملكة بعد.");
      return;
    }
    managementOpen = !managementOpen;
    applyManagementVisibility();
    // The posted runnable runs after layout has applied the new visibility.
    if(managementOpen)
      servicesCard.post(new WorldKingdomRunnableDispatcher(this, 0));
  }

  /**
   * Asks the card's parent to bring the services card into view by giving it focus.
   */
  private void scrollToServicesCard(){ servicesCard.getParent().requestChildFocus(servicesCard,servicesCard); }

  /**
   * Refills the spinner from the server list and selects the current kingdom, or the first entry
   * when it is absent.
   */
  private void bindPicker(JSONArray kingdoms) {
    if(kingdoms==null)return;
    pickerBusy=true;
    kingdomIds.clear(); kingdomLabels.clear(); int selected=0;
    for(int i=0;i<kingdoms.length();i++){
      JSONObject item=kingdoms.optJSONObject(i); if(item==null)continue;
      // Entries without a "kingdomId" are listed as kingdom 1.
      int id=item.optInt("kingdomId",1);
      kingdomIds.add(id);
      kingdomLabels.add("👑 "+item.optString("kingdomName","مملكة العالم "+id)+" • "+item.optInt("level",0)+"/"+item.optInt("maxLevel",100)+(item.optBoolean("canManage",false)?" • تحت سيطرتك":""));
      if(id==kingdomId)selected=kingdomIds.size()-1;
    }
    pickerAdapter.notifyDataSetChanged();
    // Passing false for animate avoids an animated jump, and the clamp keeps the index inside the
    // refilled list.
    if(!kingdomIds.isEmpty())picker.setSelection(Math.max(0,Math.min(selected,kingdomIds.size()-1)),false);
    pickerBusy=false;
  }

  /**
   * CLEAR_TOP with SINGLE_TOP reuses an existing winner screen in the task, and this activity
   * finishes behind it.
   */
  private void openWinner(){Intent i=new Intent(this,SeasonWinnerActivity.class);i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);startActivity(i);finish();}

  /**
   * Plain sum with no overflow check. Callers only test whether it is above 0.
   */
  private long sum(long[] values){long total=0L; for(long value:values) total+=value; return total;}

  /**
   * Builds one unit row of art, name, count input and an "all" button, and records the image and
   * label views so render can apply server names and art.
   */
  private LinearLayout troopRow(EditText input,String number,int imageRes,int unitIndex){
    LinearLayout row=new LinearLayout(this);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    ImageView image=new ImageView(this);
    unitImages[unitIndex]=image;
    RemoteStyleAssets.apply(image,imageRes);
    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    row.addView(image,new LinearLayout.LayoutParams(dp(54),dp(54)));
    TextView label=tv(unitNames[unitIndex],13,0xFFFFD36B);
    unitLabels[unitIndex]=label;
    row.addView(label,new LinearLayout.LayoutParams(dp(112),dp(50)));
    row.addView(input,new LinearLayout.LayoutParams(0,dp(50),1));
    Button all=new Button(this);
    all.setText("الكل");
    RoyalUi.compactButton(all);
    // The "all" button reads availableArmy when tapped, so it reflects the most recent render.
    all.setOnClickListener(v->input.setText(String.valueOf(availableArmy[unitIndex])));
    row.addView(all,new LinearLayout.LayoutParams(dp(70),dp(46)));
    return row;
  }

  public static class GoldKingdomImageView extends ImageView {
    private int tier = 1;
    public GoldKingdomImageView(Context context) { super(context); }
    @Override public void onDraw(Canvas canvas) { super.onDraw(canvas); }
    /**
     * Tier is clamped to 1..10 and the view is redrawn.
     */
    public void setTier(int tier) { this.tier = Math.max(1, Math.min(10, tier)); invalidate(); }
  }

  /**
   * Handles a recall reply. Both outcomes are handed to the UI thread through helper runnables.
   */
  static class RecallMarchCallback implements SupabaseGameApi.Callback {
    final WorldKingdomActivity activity;

    public RecallMarchCallback(WorldKingdomActivity activity) {
      this.activity = activity;
    }

    @Override public void ok(final JSONObject response) {
      activity.runOnUiThread(new MultiTaskRunnable(7, this));
    }

    @Override public void fail(final String message) {
      activity.runOnUiThread(new ActivityActionTask(this, 9, message));
    }

    static void reportOk(RecallMarchCallback callback) {
      // After a recall, army, map and rally views are told to resync, and the kingdom status is
      // loaded again.
      SmartSync.emit("army", "map", "rally"); WorldKingdomActivity.reloadStatus(callback.activity);
    }

    static void reportFailure(RecallMarchCallback callback, String message) {
      // The server message is turned into a friendlier text and shown in a problem dialog.
      RoyalDialog.problem(callback.activity, RoyalDialog.friendlyProblem(message));
    }
  }

  /**
   * Receives replies for call(). It keeps the action and the kingdom id at send time so stale
   * replies can be detected.
   */
  static class KingdomActionCallback implements SupabaseGameApi.Callback {
    final WorldKingdomActivity activity;
    final String action;
    final int requestedKingdomId;

    public KingdomActionCallback(WorldKingdomActivity activity, String action, int requestedKingdomId) {
      this.activity = activity;
      this.action = action;
      this.requestedKingdomId = requestedKingdomId;
    }

    @Override
    public void fail(final String message) {
      // Both outcomes are handed to the UI thread through helper runnables carrying the action,
      // and for success the kingdom id and reply.
      activity.runOnUiThread(new ActionRunnable2(23, this, message, action));
    }

    @Override
    public void ok(final JSONObject response) {
      activity.runOnUiThread(new DelayedTask(this, action, requestedKingdomId, response));
    }

    static void reportFailure(KingdomActionCallback callback, String action, String message) {
      WorldKingdomActivity activity = callback.activity;
      // A failed status releases the load guard, leaves on a season-end message, shows a note only
      // if nothing has loaded yet, and schedules a retry 2.5 seconds later.
      if("status".equals(action)) {
        WorldKingdomActivity.clearStatusPending(activity);
        if(message != null && message.contains("SEASON_ENDED")) { WorldKingdomActivity.showSeasonEnded(activity); return; }
        if(WorldKingdomActivity.lastLoadedAt(activity) <= 0L)
          WorldKingdomActivity.statusText(activity).setText("تعذر تحديث البيانات مؤقتًا • سيتم إعادة المحاولة تلقائيًا");
        Handler handler = WorldKingdomActivity.handler(activity);
        handler.postDelayed(new WorldKingdomRunnableDispatcher(activity, 1), 2500L);
        return;
      }
      // For other actions a season end still leaves for the winner screen. Otherwise the
      // friendlier message is written to the status line and shown in a dialog.
      if(message != null && message.contains("SEASON_ENDED")) { WorldKingdomActivity.showSeasonEnded(activity); return; }
      WorldKingdomActivity.statusText(activity).setText(RoyalDialog.friendlyProblem(message));
      RoyalDialog.problem(activity, "تعذر تنفيذ العملية", RoyalDialog.friendlyProblem(message));
    }

    static void reportOk(KingdomActionCallback callback, String action, int requestedKingdomId, JSONObject response) {
      WorldKingdomActivity activity = callback.activity;
      // The guard is released before the kingdom check, so the reload triggered for a stale reply
      // is not blocked.
      if("status".equals(action)) WorldKingdomActivity.clearStatusPending(activity);
      // A response for a kingdom that is no longer selected only triggers a fresh status load.
      if(requestedKingdomId != WorldKingdomActivity.kingdomId(activity)) { WorldKingdomActivity.reloadStatus(activity); return; }
      // Matching replies go to handle, which renders them and writes the action's result line.
      WorldKingdomActivity.applyResponse(activity, action, response);
    }
  }
}
