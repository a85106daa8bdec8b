/*
 * Builds a screen of four unit cards in code, then fills them from a server snapshot of armies,
 * home, away and training summaries, queued jobs, trainable limits, unit rules, finish costs and
 * barracks effects. load() posts a "snapshot" action, and its callback stores each part in a field
 * and calls render(), which rewrites every card and restarts a per-second tick. The tick moves
 * queued jobs forward locally and reloads once any job's finish time passes. Train and
 * finish-with-gold requests use the same endpoint and, on success, disable the train buttons and
 * reload after 180 ms. The busy flag gates these requests, and a SmartSync poller also calls
 * load() every 7 seconds while the screen is resumed.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArmyActivity extends Activity {
    /**
     * Main-looper handler that runs the tick chain and the 180 ms delayed reloads, so every view
     * update it triggers happens on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set before each request is sent and cleared on every callback path, or when building the
     * request throws; while it is true, load() returns at once, and so do train and
     * finish-with-gold sends.
     */
    private boolean busy = false;
    /**
     * Each object is replaced whole by the next snapshot, and optJSONObject leaves it null when
     * the response lacks that key; readers then fall back to 0, level 1 or placeholder text.
     */
    private JSONObject state, summary, trainableNow, unitRules, finishGoldCosts, buildingEffects;
    private SmartSync.Poller smartPoll;
    private JSONArray jobs;
    /**
     * Index i lines up across keys, names, icons and every per-unit view array; index 3 gets the
     * manufacture wording and its own finish-cost key.
     */
    private final String[] keys = {"infantry","archers","cavalry","artilleryCannons"};
    /**
     * Entries are overwritten by non-blank server rule names in render(), so a renamed unit keeps
     * its name even if a later snapshot has no rule.
     */
    private final String[] names = {"المشاة","الرماة","الفرسان","الوحدة الثقيلة"};
    private final int[] icons = {R.drawable.army_infantry_3d_v2,R.drawable.army_archer_3d_v2,R.drawable.army_cavalry_3d_v2,R.drawable.army_cannon_3d};
    private final ImageView[] unitImages = new ImageView[4];
    private final TextView[] unitTitles = new TextView[4];
    private final EditText[] qty = new EditText[4];
    private final TextView[] available = new TextView[4], owned = new TextView[4], queue = new TextView[4], cost = new TextView[4], roleText = new TextView[4];
    private final Button[] train = new Button[4], all = new Button[4];
    private TextView status, buildingBonus;
    private LinearLayout list;

    /**
     * Views are built before the poller exists and before the first load. onResume() calls load()
     * again right after, and busy drops that second call if the first request is still pending.
     */
    @Override public void onCreate(Bundle b){super.onCreate(b);WorldKingdomContext.clear(this);GameTime.ensureFresh(this);ImmersiveUi.apply(this);build();smartPoll = new SmartSync.Poller(this, 7000L, () -> load());load();}
    @Override public void onResume(){super.onResume();ImmersiveUi.apply(this);load(); if(smartPoll!=null) smartPoll.resume();}
    @Override public void onPause(){if(smartPoll!=null) smartPoll.pause(); super.onPause();}
    @Override public void onDestroy(){if(smartPoll!=null) smartPoll.pause();handler.removeCallbacks(tick);super.onDestroy();}
    /**
     * Stacks title, status line, barracks line, then a scroll list; -1 means MATCH_PARENT, and the
     * list's height of 0 with weight 1 lets it take all remaining height.
     */
    private void build(){
        LinearLayout r=new LinearLayout(this); r.setOrientation(LinearLayout.VERTICAL);
        RemoteStyleAssets.applyBackground(r,R.drawable.bg_army_formation_3d);
        boolean desert = WarTheme.isDesert(this);
        TextView t=label("الجيش الملكي",desert?24:27,WarTheme.accent(this));t.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
        t.setBackground(WarTheme.header(this));
        r.addView(t,new LinearLayout.LayoutParams(-1,dp(desert?50:58)));
        status=label("جارٍ مزامنة الجيش…",13,WarTheme.secondaryText(this));r.addView(status,new LinearLayout.LayoutParams(-1,dp(desert?32:38)));
        buildingBonus=label("ترقية الثكنة تقوّي الجيش وتسرّع التدريب",12,0xffffe5a0);r.addView(buildingBonus,new LinearLayout.LayoutParams(-1,dp(desert?34:38)));
        ScrollView s=new ScrollView(this);list=new LinearLayout(this);list.setOrientation(LinearLayout.VERTICAL);list.setPadding(dp(desert?7:10),dp(4),dp(desert?7:10),dp(desert?12:18));s.addView(list);r.addView(s,new LinearLayout.LayoutParams(-1,0,1f));
        for(int i=0;i<4;i++)addUnit(i);setContentView(r);
    }
    /**
     * Creates card i and stores its views in the per-index arrays that render() and the tick later
     * rewrite; all four indices must exist before render() runs, because it dereferences every
     * slot.
     */
    private void addUnit(int i){
        boolean desert = WarTheme.isDesert(this);
        LinearLayout card=new LinearLayout(this);card.setOrientation(LinearLayout.VERTICAL);card.setPadding(dp(desert?8:10),dp(desert?6:8),dp(desert?8:10),dp(desert?6:8));WarTheme.applyBlock(card,5);
        LinearLayout row=new LinearLayout(this);row.setGravity(Gravity.CENTER_VERTICAL);ImageView img=new ImageView(this);
        unitImages[i]=img;
        RemoteStyleAssets.apply(img,icons[i]);img.setScaleType(ImageView.ScaleType.FIT_CENTER); img.setBackground(WarTheme.iconFrame(this,false)); img.setPadding(dp(6),dp(6),dp(6),dp(6));row.addView(img,new LinearLayout.LayoutParams(dp(desert?72:86),dp(desert?72:86)));
        LinearLayout info=new LinearLayout(this);info.setOrientation(LinearLayout.VERTICAL);
        unitTitles[i]=label(names[i],19,WarTheme.accent(this));unitTitles[i].setTypeface(Typeface.DEFAULT,Typeface.BOLD);unitTitles[i].setBackground(WarTheme.header(this));info.addView(unitTitles[i]);roleText[i]=label("القواعد تُحمّل من السيرفر…",11,WarTheme.secondaryText(this));roleText[i].setBackground(WarTheme.panelSoft(this));info.addView(roleText[i]);
        owned[i]=label("الموجود: 0",14,WarTheme.accent(this));info.addView(owned[i]);available[i]=label("المتاح للتدريب: 0",13,WarTheme.accent(this));info.addView(available[i]);cost[i]=label(costText(i),11.5f,0xffe9d7a4);cost[i].setGravity(Gravity.START|Gravity.CENTER_VERTICAL);info.addView(cost[i]);queue[i]=label("",12,WarTheme.accent(this));info.addView(queue[i]);row.addView(info,new LinearLayout.LayoutParams(0,-2,1));card.addView(row);
        // Right-to-left direction puts the train button at the right edge, then the fill button,
        // then the quantity box.
        LinearLayout actions=new LinearLayout(this);actions.setGravity(Gravity.CENTER_VERTICAL);actions.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        float trainW=desert?1.25f:1.25f,fillW=desert?.75f:.75f,qtyW=desert?.75f:.75f;int h=desert?46:50;
        train[i]=new Button(this);train[i].setText(i==3?"تصنيع":"تدريب");RoyalUi.green(train[i]);train[i].setOnClickListener(v->train(i));actions.addView(train[i],new LinearLayout.LayoutParams(0,dp(h),trainW));
        all[i]=new Button(this);all[i].setText("الكل");RoyalUi.button(all[i]);all[i].setOnClickListener(v->fill(i));actions.addView(all[i],new LinearLayout.LayoutParams(0,dp(h),fillW));
        // Quantity starts at "1"; clicking it requests focus and opens the soft keyboard through
        // input().
        qty[i]=new EditText(this);qty[i].setSingleLine(true);qty[i].setGravity(Gravity.CENTER);qty[i].setText("1");qty[i].setSelectAllOnFocus(true);qty[i].setInputType(InputType.TYPE_CLASS_NUMBER);RoyalUi.input(qty[i]);qty[i].setOnClickListener(v->input(v));actions.addView(qty[i],new LinearLayout.LayoutParams(0,dp(h),qtyW));card.addView(actions);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2);lp.setMargins(0,0,0,dp(desert?7:10));list.addView(card,lp);
    }

    /**
     * If building the request throws, busy is reset so later polls and resumes can still load.
     */
    private void load(){if(busy)return;busy=true;try{JSONObject p=new JSONObject();p.put("action","snapshot");SupabaseGameApi.call(BackendConfig.GAME_ARMY_URL,p,new LoadCallback(this));}catch(Exception e){busy=false;}}
    static class LoadCallback implements SupabaseGameApi.Callback{final ArmyActivity activity;LoadCallback(ArmyActivity activity){this.activity=activity;}
        /**
         * Both results are handed to the UI thread before any field or view is touched.
         */
        public void ok(JSONObject d){activity.runOnUiThread(new DispatchRunnable(this,21,d));}public void fail(String x){activity.runOnUiThread(new DispatchRunnable(this,20,x));}
        /**
         * The game clock is synced first so countdowns use server time. Busy is cleared before
         * render(), and a key missing from the response sets its field to null.
         */
        static void showResponse(LoadCallback cb,JSONObject d){ArmyActivity a=cb.activity;GameTime.syncFromJson(a,d);a.busy=false;a.state=d.optJSONObject("state");a.summary=d.optJSONObject("summary");a.jobs=d.optJSONArray("jobs");a.trainableNow=d.optJSONObject("trainableNow");a.unitRules=d.optJSONObject("unitRules");a.finishGoldCosts=d.optJSONObject("finishGoldCosts");a.buildingEffects=d.optJSONObject("buildingEffects");a.render();}
        /**
         * err() maps the failure text to a status message; a null text gives the connection
         * message.
         */
        static void showMessage(LoadCallback cb,String x){cb.activity.busy=false;cb.activity.status.setText(cb.activity.err(x));}}
    /**
     * Does nothing until a state arrives, so cards keep their placeholders. Totals add each key
     * clamped at zero, e.g. home infantry 10 and archers -3 give 10.
     */
    private void render(){if(state==null)return;JSONObject a=state.optJSONObject("armies"),h=summary==null?null:summary.optJSONObject("home"),aw=summary==null?null:summary.optJSONObject("away"),tr=summary==null?null:summary.optJSONObject("training");long th=0,ta=0,tt=0;for(String k:keys){th+=h==null?0:Math.max(0,h.optLong(k,0));ta+=aw==null?0:Math.max(0,aw.optLong(k,0));tt+=tr==null?0:Math.max(0,tr.optLong(k,0));}status.setText("داخل المملكة "+th+" • خارج المملكة "+ta+" • قيد التدريب "+tt);
        // With no building effects, the line shows level 1 with +0% combat and -0% training time.
        int bonus=buildingEffects==null?0:buildingEffects.optInt("combatBonusPct",0); int speed=buildingEffects==null?0:buildingEffects.optInt("trainingReductionPct",0); int lvl=buildingEffects==null?1:buildingEffects.optInt("barracksLevel",1); buildingBonus.setText("الثكنة مستوى "+lvl+" • قوة جيش القرية +"+bonus+"% • زمن التدريب -"+speed+"% • كل ترقية تزيد التأثير");
        for(int i=0;i<4;i++){
            JSONObject rule=unitRule(i);
            if(rule!=null){
                // The name is trimmed, and a blank one keeps the previous name.
                String ruleName=rule.optString("name",names[i]).trim();
                if(!ruleName.isEmpty()) names[i]=ruleName;
                if(unitTitles[i]!=null) unitTitles[i].setText(names[i]);
                String imageSetting=rule.optString("imageSettingKey","");
                if(unitImages[i]!=null&&!imageSetting.isEmpty()) RemoteStyleAssets.applySetting(unitImages[i],imageSetting,icons[i]);
            }
            // Total comes from state.armies, and home falls back to that total when there is no
            // home summary. The away and training parts appear only when above zero, and cap is
            // the server's trainable count for this unit.
            long fb=a==null?0:Math.max(0,a.optLong(keys[i],0)),hb=h==null?fb:Math.max(0,h.optLong(keys[i],0)),ab=aw==null?0:Math.max(0,aw.optLong(keys[i],0)),nb=tr==null?0:Math.max(0,tr.optLong(keys[i],0));owned[i].setText("الإجمالي: "+fb+" • داخل المملكة: "+hb+(ab>0?" • خارج: "+ab:"")+(nb>0?" • تدريب: "+nb:""));int cap=maxTrainable(i);available[i].setText("المتاح للتدريب الآن حسب آخر مزامنة: "+cap);cost[i].setText(costText(i));roleText[i].setText(ruleText(i));
            // An active job turns train into a finish-for-gold button and disables fill and
            // quantity. Otherwise the quantity is clamped, e.g. typed 50 with cap 12 becomes 12,
            // and cap 0 always sets 0. Removing the tick before posting it keeps a single tick
            // chain.
            JSONObject job=job(i);if(job!=null){queue[i].setText(trainingLine(i,job));int g=finishGold(i);train[i].setText("إنهاء "+g+" ذهب");RemoteStyleAssets.applyCompoundStart(train[i],R.drawable.res_gold_icon_transparent,dp(22));train[i].setCompoundDrawablePadding(dp(5));train[i].setEnabled(true);all[i].setEnabled(false);qty[i].setEnabled(false);}else{queue[i].setText("");train[i].setCompoundDrawablesRelative(null,null,null,null);train[i].setCompoundDrawablePadding(0);train[i].setText(i==3?"تصنيع":"تدريب");train[i].setEnabled(true);all[i].setEnabled(cap>0);qty[i].setEnabled(true);if(num(qty[i].getText().toString())>cap||cap==0)qty[i].setText(String.valueOf(cap));}}handler.removeCallbacks(tick);handler.post(tick);}
    /**
     * Refreshes each active job's line and counts. The first job whose remaining time is at most
     * zero triggers load() and ends this run, and render() then restarts the chain. It reschedules
     * at the next second only while some job exists.
     */
    private final Runnable tick=new Runnable(){public void run(){if(isFinishing())return;boolean any=false;for(int i=0;i<4;i++){JSONObject job=job(i);if(job!=null){any=true;queue[i].setText(trainingLine(i,job));updateLocalOwned(i,job);long finishAt=parse(job.optString("finish_at",job.optString("finishAt","")));if(GameTime.remaining(ArmyActivity.this,finishAt)<=0){load();return;}}}if(any)handler.postDelayed(this,GameTime.nextSecondDelay(ArmyActivity.this));}};
    /**
     * The active-job check comes before the busy check, so the confirm dialog can open during a
     * request; finish() then checks busy itself. Text that does not parse counts as 0 and is
     * rejected with a prompt.
     */
    private void train(int i){JSONObject active=job(i);if(active!=null){int g=finishGold(i);RoyalDialog.confirm(this,"إنهاء فوري","إنهاء "+(i==3?"التصنيع":"التدريب")+" الآن مقابل "+g+" ذهب؟","إلغاء","إنهاء",()->finish(i));return;}int q=num(qty[i].getText().toString());maxTrainable(i);if(q<1){RoyalDialog.problem(this,"اكتب عددًا صحيحًا من الجنود أو اضغط زر «الكل».");return;}if(busy)return;busy=true;try{JSONObject p=new JSONObject();p.put("action","train");p.put("unit",keys[i]);p.put("quantity",q);SupabaseGameApi.call(BackendConfig.GAME_ARMY_URL,p,new TrainOrderCallback(this,i));}catch(Exception e){busy=false;RoyalDialog.problem(this,"تعذر تجهيز أمر التدريب.");}}
    /**
     * The train callback; TrainOrderCallback is the form that is created.
     */
    abstract static class TrainCallback implements SupabaseGameApi.Callback{final ArmyActivity activity;final int index;TrainCallback(ArmyActivity activity,int index){this.activity=activity;this.index=index;}
        /**
         * Success and failure are both posted to the UI thread, carrying the unit index for the
         * success path.
         */
        public void ok(JSONObject d){activity.runOnUiThread(new MultiTargetRunner(index,1,this));}public void fail(String x){activity.runOnUiThread(new DispatchRunnable(this,22,x));}
        /**
         * Hides the keyboard and emits an army/resources sync. It disables every train button
         * until the reload 180 ms later re-renders them.
         */
        static void handlePostedValue(TrainCallback cb,int i){ArmyActivity a=cb.activity;a.busy=false;a.qty[i].clearFocus();((InputMethodManager)a.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(a.qty[i].getWindowToken(),0);a.toast(i==3?"بدأ تصنيع المدفعية":"بدأ التدريب");SmartSync.emit("army","resources");a.status.setText("جارٍ تحديث الجيش من السيرفر…");for(Button b:a.train)b.setEnabled(false);a.handler.postDelayed(a::load,180);}
        /**
         * After showing the server's reason, it reloads so the cards match the server again.
         */
        static void showMessage(TrainCallback cb,String x){ArmyActivity a=cb.activity;a.busy=false;RoyalDialog.problem(a,"تعذر تنفيذ أمر الجيش",RoyalDialog.friendlyProblem(x));a.load();}}
    /**
     * The concrete class that train() passes to the API call.
     */
    static final class TrainOrderCallback extends ArmyActivity.TrainCallback {
        TrainOrderCallback(ArmyActivity activity, int index) { super(activity, index); }
    }
    /**
     * Sends only the unit key; the gold shown comes from finishGoldCosts and only affects the
     * button and dialog text.
     */
    private void finish(int i){if(busy)return;busy=true;try{JSONObject p=new JSONObject();p.put("action","finish_with_gold");p.put("unit",keys[i]);SupabaseGameApi.call(BackendConfig.GAME_ARMY_URL,p,new InstantFinishCallback(this));}catch(Exception e){busy=false;RoyalDialog.problem(this,"تعذر تجهيز طلب الإنهاء الفوري.");}}
    /**
     * The finish-with-gold callback; InstantFinishCallback is the form that is created.
     */
    abstract static class FinishWithGoldCallback implements SupabaseGameApi.Callback{final ArmyActivity activity;FinishWithGoldCallback(ArmyActivity activity){this.activity=activity;}
        public void ok(JSONObject d){activity.runOnUiThread(new IndexedRunnable(10,this));}public void fail(String x){activity.runOnUiThread(new DispatchRunnable(this,23,x));}
        /**
         * Same follow-up as a train success: sync event, buttons disabled, reload after 180 ms.
         */
        static void onOkBridge(FinishWithGoldCallback cb){ArmyActivity a=cb.activity;a.busy=false;a.toast("تم الإنهاء بالذهب");SmartSync.emit("army","resources");a.status.setText("جارٍ تأكيد الإنهاء من السيرفر…");for(Button b:a.train)b.setEnabled(false);a.handler.postDelayed(a::load,180);}
        static void showMessage(FinishWithGoldCallback cb,String x){ArmyActivity a=cb.activity;a.busy=false;RoyalDialog.problem(a,"تعذر الإنهاء الفوري",RoyalDialog.friendlyProblem(x));a.load();}}
    /**
     * The concrete class that finish() passes to the API call.
     */
    static final class InstantFinishCallback extends ArmyActivity.FinishWithGoldCallback {
        InstantFinishCallback(ArmyActivity activity) { super(activity); }
    }
    /**
     * Between snapshots, adds units predicted done but not yet delivered to the total and home
     * counts. Example: quantity 10, predicted 6, delivered 4 adds 2, and training shows 4.
     */
    private void updateLocalOwned(int i,JSONObject job){if(state==null)return;JSONObject a=state.optJSONObject("armies"),h=summary==null?null:summary.optJSONObject("home"),aw=summary==null?null:summary.optJSONObject("away");int delivered=Math.max(0,job.optInt("deliveredQuantity",0)),eligible=predictedDone(job),add=Math.max(0,eligible-delivered);long fb=a==null?0:Math.max(0,a.optLong(keys[i],0)),hb=h==null?fb:Math.max(0,h.optLong(keys[i],0)),ab=aw==null?0:Math.max(0,aw.optLong(keys[i],0));fb+=add;hb+=add;long tb=Math.max(0,job.optInt("quantity",0)-eligible);owned[i].setText("الإجمالي: "+fb+" • داخل المملكة: "+hb+(ab>0?" • خارج: "+ab:"")+(tb>0?" • تدريب: "+tb:""));}
    /**
     * Total is at least 1, so a job missing its quantity still reads as 1. It shows remaining and
     * done counts plus countdowns to the next unit and to the whole job.
     */
    private String trainingLine(int i,JSONObject job){int total=Math.max(1,job.optInt("quantity",1)),done=predictedDone(job),remaining=Math.max(0,total-done);long end=parse(job.optString("finish_at",job.optString("finishAt","")));long nextAt=nextUnitAt(job,done);long nextLeft=Math.max(0,nextAt-GameTime.now(this));return (i==3?"قيد التصنيع":"قيد التدريب")+": "+remaining+" متبقي • تم "+done+" / "+total+"\n"+(i==3?"المدفع التالي":"الجندي التالي")+" بعد: "+clock(nextLeft)+" • انتهاء الكل: "+clock(GameTime.remaining(this,end));}
    // Units of a job are delivered evenly between its start and finish times.
    private long nextUnitAt(JSONObject job,int done){int total=Math.max(1,job.optInt("quantity",1));long start=parse(job.optString("started_at",job.optString("startedAt","")));long end=parse(job.optString("finish_at",job.optString("finishAt","")));if(start<=0||end<=start||done>=total)return end;return start+(long)Math.ceil((done+1.0)*(end-start)/total);}
    /**
     * Interpolates linearly over the job's duration. Example: start 0 s, end 100 s, quantity 10
     * and now 35 s gives 35*10/100 = 3. With a missing start or an end not after start, it uses
     * deliveredQuantity clamped to 0..total.
     */
    private int predictedDone(JSONObject job){int total=Math.max(1,job.optInt("quantity",1));long start=parse(job.optString("started_at",job.optString("startedAt","")));long end=parse(job.optString("finish_at",job.optString("finishAt","")));long now=GameTime.now(this);if(start<=0||end<=start)return Math.max(0,Math.min(total,job.optInt("deliveredQuantity",0)));if(now>=end)return total;if(now<=start)return 0;return Math.max(0,Math.min(total,(int)((now-start)*total/(end-start))));}
    /**
     * job() returns the first job whose target_key, targetKey or unit equals keys[i]. finishGold
     * uses the artilleryCannons key for index 3 and "default" for the rest. num() returns 0 for
     * empty, non-numeric or out-of-int-range text.
     */
    private long parse(String s){return GameTime.parse(s);}private String clock(long ms){return GameTime.countdown(ms);}private int finishGold(int i){return finishGoldCosts==null?0:Math.max(0,finishGoldCosts.optInt(i==3?"artilleryCannons":"default",0));}private JSONObject job(int i){if(jobs==null)return null;for(int n=0;n<jobs.length();n++){JSONObject j=jobs.optJSONObject(n);if(j==null)continue;String k=j.optString("target_key",j.optString("targetKey",j.optString("unit","")));if(keys[i].equals(k))return j;}return null;}private int maxTrainable(int i){return trainableNow==null?0:Math.max(0,trainableNow.optInt(keys[i],0));}private JSONObject unitRule(int i){return unitRules==null?null:unitRules.optJSONObject(keys[i]);}private void fill(int i){int a=maxTrainable(i);qty[i].setText(String.valueOf(a));qty[i].setSelection(qty[i].length());}private void input(View v){v.requestFocus();((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v,InputMethodManager.SHOW_IMPLICIT);}private int num(String s){try{return Integer.parseInt(s.trim());}catch(Exception e){return 0;}}
    /**
     * Static entry points that only forward to the private load, train, fill, input and finish
     * methods.
     */
    static void reload(ArmyActivity a){a.load();}static void refresh(ArmyActivity a){a.load();}static void onTierUpgradeClick(ArmyActivity a,int i,View v){a.train(i);}static void onEquipClick(ArmyActivity a,int i,View v){a.fill(i);}static void showInputFor(ArmyActivity a,View v){a.input(v);}static void onDialogConfirmed(ArmyActivity a,int i){a.finish(i);}
    /**
     * Both show a waiting text until unit rules arrive. Power uses Locale.US with two decimals, so
     * the digits do not follow the device locale.
     */
    private String costText(int i){JSONObject r=unitRule(i);if(r==null)return "تكلفة الوحدة: بانتظار السيرفر…";return "تكلفة الوحدة: قمح "+r.optLong("food",0)+" • خشب "+r.optLong("wood",0)+" • حجر "+r.optLong("stone",0)+" • حديد "+r.optLong("iron",0);}private String ruleText(int i){JSONObject r=unitRule(i);if(r==null)return "القواعد تُحمّل من السيرفر…";return "القوة "+String.format(Locale.US,"%.2f",r.optDouble("power",0))+" • زمن التدريب "+r.optLong("sec",0)+" ث • وقت الهجوم والرجوع يخضع لنفس قاعدة اللعبة لكل القبائل";}
    /**
     * label() replaces opaque white with the theme's primary text color. dp() rounds to the
     * nearest pixel and never returns below 1. err() checks error codes in order, and the first
     * substring match wins.
     */
    private Drawable panel(){return WarTheme.block(this,5);}private TextView label(String t,float s,int c){TextView x=new TextView(this);x.setText(t);x.setTextSize(s);x.setTextColor(c==0xffffffff?WarTheme.primaryText(this):c);x.setGravity(Gravity.CENTER);x.setPadding(dp(8),dp(6),dp(8),dp(6));return x;}private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));}private String err(String c){if(c==null)return "تعذر الاتصال بالسيرفر";if(c.contains("TRAINING_QUEUE_BUSY"))return "هذا النوع قيد التدريب بالفعل";if(c.contains("INSUFFICIENT_RESOURCES"))return "الموارد غير كافية";if(c.contains("INSUFFICIENT_GOLD"))return "الذهب غير كافٍ";if(c.contains("SERVER_REQUIRED"))return "تعذر تحديد السيرفر";return "تعذر تنفيذ أمر الجيش";}private void toast(String s){Toast t=GameToast.makeText(this,s,Toast.LENGTH_SHORT);t.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP,0,dp(86));t.show();}

}
