/*
 * Shows the warehouse upgrade screen and keeps it in step with the server. onCreate builds the
 * layout, wires the three buttons through AcademyClickListener to the static onAcademyButtonClick
 * hooks, and then calls refresh. refresh disables both upgrade buttons and asks the server for a
 * snapshot. The snapshot callback writes the level and capacity into the views and the local save,
 * then re-enables the buttons. After either kind of upgrade finishes, a TimedUpgradeChangeListener
 * leads back through onUpgradeDone or onInstantDone to refresh, so the shown level always comes
 * from a new snapshot.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class AcademyActivity extends Activity {
    /**
     * The building key passed to both upgrade popups. showResponse reads the same literal from the
     * snapshot's buildings object.
     */
    private final String key = "academyLevel";
    private TextView levelText, bonusText;
    private Button upgrade, instant;

    @Override public void onCreate(Bundle b) {
        super.onCreate(b); ServerSession.ensure(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL); root.setGravity(Gravity.CENTER);
        root.setPadding(dp(22),dp(24),dp(22),dp(24));
        RemoteStyleAssets.applyBackground(root, R.drawable.bg_royal_pages);
        TextView title=text("المخزن الملكي",25,0xffffd36b); title.setTypeface(Typeface.DEFAULT,Typeface.BOLD); root.addView(title,new LinearLayout.LayoutParams(-1,dp(58)));
        levelText=text("جاري تحميل المستوى من السيرفر…",18,Color.WHITE); root.addView(levelText,new LinearLayout.LayoutParams(-1,dp(48)));
        bonusText=text("جاري تحميل سعة المخزن…",14,0xffffe5a0); root.addView(bonusText,new LinearLayout.LayoutParams(-1,dp(74)));
        upgrade=new Button(this); upgrade.setText("ترقية المخزن"); RoyalUi.green(upgrade); root.addView(upgrade,new LinearLayout.LayoutParams(-1,dp(56)));
        instant=new Button(this); instant.setText("إنهاء الترقية بالذهب"); RoyalUi.button(instant);
        LinearLayout.LayoutParams ip=new LinearLayout.LayoutParams(-1,dp(56)); ip.topMargin=dp(10); root.addView(instant,ip);
        Button back=new Button(this); back.setText("العودة إلى المملكة"); RoyalUi.button(back);
        LinearLayout.LayoutParams bp=new LinearLayout.LayoutParams(-1,dp(52)); bp.topMargin=dp(18); root.addView(back,bp);
        upgrade.setOnClickListener(new AcademyClickListener(this,0));
        instant.setOnClickListener(new AcademyClickListener(this,1));
        back.setOnClickListener(new AcademyClickListener(this,2));
        setContentView(root); refresh();
    }

    private void startUpgrade(){
        TimedUpgradePopup.startDirect(this,"المخزن الملكي",key,Integer.MAX_VALUE,new TimedUpgradeChangeListener(this,0));
    }

    private void instantUpgrade(){
        TimedUpgradePopup.upgradeInstant(this,"المخزن الملكي",key,Integer.MAX_VALUE,new TimedUpgradeChangeListener(this,1));
    }

    /**
     * The upgraded value v is ignored; the screen reloads everything from the server instead of
     * trusting the number it was handed.
     */
    private void refreshAfterUpgrade(int v){ refresh(); }
    private void refreshAfterInstant(int v){ refresh(); }
    static void onUpgradeDone(AcademyActivity a,int v){ a.refreshAfterUpgrade(v); }
    static void onInstantDone(AcademyActivity a,int v){ a.refreshAfterInstant(v); }
    static void onAcademyButtonClick0(AcademyActivity a,View v){ a.startUpgrade(); }
    static void onAcademyButtonClick1(AcademyActivity a,View v){ a.instantUpgrade(); }
    static void onAcademyButtonClick2(AcademyActivity a,View v){ a.finish(); }

    private void refresh(){
        // Both buttons stay disabled while a snapshot is in flight, so a second upgrade can't be
        // started on a stale level. Each of the three outcomes (success, failure callback,
        // synchronous exception) sets them again.
        upgrade.setEnabled(false); instant.setEnabled(false);
        try{
            SupabaseGameApi.core("snapshot", new JSONObject(), new RefreshCallback(this));
        }catch(Exception e){ levelText.setText("تعذر تحميل مستوى المخزن"); bonusText.setText("السيرفر هو مصدر السعة."); upgrade.setEnabled(true); instant.setEnabled(true); }
    }
    /**
     * The snapshot callback of refresh(); RefreshCallback is the form that is created. The
     * callback may arrive on any thread, so views are only touched on the UI thread.
     */
    abstract static class SnapshotCallback implements SupabaseGameApi.Callback {
        final AcademyActivity activity;
        SnapshotCallback(AcademyActivity activity){ this.activity=activity; }
        @Override public void ok(final JSONObject data){ activity.runOnUiThread(new DispatchRunnable(this,0,data)); }
        @Override public void fail(String c){ activity.runOnUiThread(new IndexedRunnable(0,this)); }
        static void showResponse(SnapshotCallback cb, JSONObject data){
            AcademyActivity a=cb.activity;
            JSONObject state=data.optJSONObject("state"); JSONObject st=state==null?null:state.optJSONObject("buildings");
            JSONObject config=data.optJSONObject("gameConfig");
            // A missing state or buildings object, or a negative value, gives level 0.
            int lv=st==null?0:Math.max(0,st.optInt("academyLevel",0));
            // 0 means the server sent no cap; the label and the button rule both treat it as
            // unlimited.
            int max=config==null?0:Math.max(0,config.optInt("buildingMaxLevel",0));
            // resourceStorageCapacity is preferred, then storageCapacity, then 0. For example, a
            // snapshot with only storageCapacity 25000 shows "25K".
            long storage=data.optLong("resourceStorageCapacity",data.optLong("storageCapacity",0L));
            if(storage<0) storage=0;
            a.levelText.setText(max>0?("المستوى "+lv+" / "+max):("المستوى "+lv));
            a.bonusText.setText(storage>0?("سعة كل مورد: "+a.shortN(storage)):"السعة يحددها السيرفر ولم تصل بعد.");
            // Mirror the server values locally.
            a.getSharedPreferences(ServerSession.localSaveKey(),MODE_PRIVATE).edit().putInt("warehouseLevel",lv).putInt("academyLevel",lv).putLong("resourceStorageCapacity",storage).apply();
            // The buttons are enabled when no cap is known or the level is below it. For example,
            // lv 5 with max 5 disables both, and lv 5 with max 0 enables both.
            a.upgrade.setEnabled(max<=0||lv<max); a.instant.setEnabled(max<=0||lv<max);
        }
        /**
         * On a failed snapshot, the buttons are re-enabled so the player can try again; no locally
         * computed capacity is shown.
         */
        static void runPosted(SnapshotCallback cb){ AcademyActivity a=cb.activity; a.levelText.setText("تعذر تحميل مستوى المخزن"); a.bonusText.setText("السيرفر هو مصدر السعة؛ لم يتم استخدام حساب محلي."); a.upgrade.setEnabled(true); a.instant.setEnabled(true);}
    }
    static final class RefreshCallback extends AcademyActivity.SnapshotCallback {
        RefreshCallback(AcademyActivity activity) { super(activity); }
    }
    /**
     * Rounds to the nearest pixel with a floor of 1. For example, 22 at density 2.0 gives 44.5,
     * which truncates to 44.
     */
    private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));}
    private TextView text(String t,float s,int c){TextView x=new TextView(this);x.setText(t);x.setTextSize(s);x.setTextColor(c);x.setGravity(Gravity.CENTER);return x;}
    /**
     * Uses Locale.US so the decimal point is always '.'. For example, 1,500,000 gives "1.5M".
     * 1,500 gives "2K", because %.0f rounds 1.5 up. 999 gives "999".
     */
    private String shortN(long x){if(x>=1000000L)return String.format(java.util.Locale.US,"%.1fM",x/1000000f);if(x>=1000L)return String.format(java.util.Locale.US,"%.0fK",x/1000f);return String.valueOf(x);}
}
