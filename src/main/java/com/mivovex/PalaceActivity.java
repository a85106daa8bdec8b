/*
 * Shows the palace building screen: a dimmed background, palace art, level and defense-bonus text,
 * a cost line and three buttons, all built in code. Its data comes from the server's
 * upgrade_requirements call for target key b0. load() sends the request, a LoadCallback subclass
 * receives the reply, and renderData() fills the views and sets the state of the upgrade buttons.
 * The loading flag is shared between load() and the callback so that a new request is not sent
 * while one is still pending. Click listeners and upgrade results reach the activity through the
 * static forwarders near the end of the class, and every reload path calls load() again.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

public class PalaceActivity extends Activity {
    private TextView levelText, effectText, status;
    private Button up, instant;
    /**
     * True from the moment load() sends a request until the callback clears it, or until load()
     * fails to send; while it is true, further load() calls return at once.
     */
    private boolean loading;

    private int level;
    private int maxLevel;

    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
         ServerSession.ensure(this);
        build();
        load();
    }

    @Override public void onResume() {
        super.onResume();
        // build() has set levelText by now. Because onResume follows onCreate, this call usually
        // finds loading still set and does nothing, unless the first reply has already arrived; it
        // refetches mainly when the user returns to the screen.
        if (levelText != null) load();
    }

    private void build() {
        FrameLayout root = new FrameLayout(this);
        ImageView bg = new ImageView(this);
        RemoteStyleAssets.apply(bg, R.drawable.city_clean_background);
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(bg, new FrameLayout.LayoutParams(-1, -1));
        View shade = new View(this);
        // A mostly opaque dark tint over the background, so the text stays readable.
        shade.setBackgroundColor(0xB8050B12);
        root.addView(shade, new FrameLayout.LayoutParams(-1, -1));

        ScrollView scroll = new ScrollView(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(dp(24),dp(32),dp(24),dp(110));

        ImageView art = new ImageView(this);
        RemoteStyleAssets.apply(art, R.drawable.city_palace_sprite);
        art.setScaleType(ImageView.ScaleType.FIT_CENTER);
        box.addView(art,new LinearLayout.LayoutParams(-1,dp(260)));

        TextView title = createTextView("القصر الملكي",30,0xFFFFD36B);
        title.setTypeface(Typeface.DEFAULT,1);
        box.addView(title);

        levelText = createTextView("",20,0xFFFFFFFF);
        box.addView(levelText);
        effectText = createTextView("كل مستوى بعد الأول يزيد دفاع القرية 1%",14,0xFFFFE5A0);
        box.addView(effectText);

        // Placeholder until the first reply. renderData() replaces it with the cost line, and
        // runFailOnUi() replaces it with an error message.
        status = createTextView("جارٍ تحميل بيانات القصر من السيرفر…",14,0xFF9AD9FF);
        box.addView(status,new LinearLayout.LayoutParams(-1,dp(78)));

        up = new Button(this); up.setText("ترقية القصر");
        RoyalUi.green(up);
        // Both upgrade buttons start enabled, before any data arrives; only renderData() and
        // runFailOnUi() change that.
        up.setOnClickListener(new PalaceClickListener(this,0));
        box.addView(up,new LinearLayout.LayoutParams(-1,dp(58)));

        instant = new Button(this); instant.setText("ترقية فورية بالذهب");
        RoyalUi.button(instant);
        instant.setOnClickListener(new PalaceClickListener(this,1));
        LinearLayout.LayoutParams z=new LinearLayout.LayoutParams(-1,dp(58)); z.topMargin=dp(8);
        box.addView(instant,z);

        Button back=new Button(this); back.setText("العودة إلى المدينة");
        RoyalUi.button(back);
        back.setOnClickListener(new PalaceClickListener(this,2));
        LinearLayout.LayoutParams b=new LinearLayout.LayoutParams(-1,dp(58));
        b.topMargin=dp(12);
        box.addView(back,b);

        scroll.addView(box);
        root.addView(scroll,new FrameLayout.LayoutParams(-1,-1));
        setContentView(root);
    }

    private TextView createTextView(String s,float size,int color){
        TextView t=new TextView(this); t.setText(s); t.setTextSize(size);
        t.setTextColor(color); t.setGravity(Gravity.CENTER);
        t.setPadding(dp(12),dp(14),dp(12),dp(14));
        return t;
    }

    private void load() {
        if (loading) return;
        loading = true;
        try {
            JSONObject body = new JSONObject();
            // b0 is the same key the upgrade popups receive below, so the requirements and the
            // upgrades refer to one building.
            body.put("targetKey", "b0");

            SupabaseGameApi.core("upgrade_requirements", body, new RequirementsCallback(this));
        } catch (Exception ignored) {
            // If building the request or calling core throws, the flag is cleared so the next
            // load() can try again; the status text stays at the loading message.
            loading = false;
        }
    }

    /**
     * The upgrade_requirements callback of load(); RequirementsCallback is the form that is created.
     */
    abstract static class LoadCallback implements SupabaseGameApi.Callback {
        final PalaceActivity activity;
        LoadCallback(PalaceActivity activity) { this.activity = activity; }

        @Override
        public void ok(JSONObject data) {
            // Views are touched only after the work moves to the UI thread.
            activity.runOnUiThread(new ActionRunnable(this, 22, data));
        }

        @Override
        public void fail(String reason) {
            activity.runOnUiThread(new IndexedRunnable(24, this));
        }

        /**
         * The flag is cleared before rendering, so the next load() is accepted even if rendering
         * fails.
         */
        static void runOkOnUi(LoadCallback cb, JSONObject data) {
            cb.activity.loading = false;
            cb.activity.renderData(data);
        }

        static void runFailOnUi(LoadCallback cb) {
            PalaceActivity a = cb.activity;
            a.loading = false;
            a.status.setText("تعذر تحميل بيانات القصر من السيرفر");
            // After a failed load both buttons stay disabled until a later renderData() finds the
            // palace below its maximum.
            a.up.setEnabled(false);
            a.instant.setEnabled(false);
        }
    }
    static final class RequirementsCallback extends PalaceActivity.LoadCallback {
        RequirementsCallback(PalaceActivity activity) { super(activity); }
    }

    private void renderData(JSONObject data) {
        // A missing or negative level becomes 0.
        level = Math.max(0, data.optInt("level", 0));
        // A result of 0 is treated below as no known cap.
        maxLevel = ServerUiConfig.i(
                this,
                "buildingMaxLevel",
                0,
                0,
                1000
        );

        // With a cap of 10 at level 3 this shows 3 / 10; with no cap only the level is shown.
        levelText.setText(
                maxLevel > 0
                        ? "المستوى " + level + " / " + maxLevel
                        : "المستوى " + level
        );

        // The first level gives no bonus. Level 3 gives +2% now and +3% after upgrading; level 0
        // and level 1 both show +0% now.
        int currentBonus = Math.max(0, level - 1);
        int nextBonus = Math.max(0, level);

        boolean atMaxLevel = maxLevel > 0 && level >= maxLevel;

        effectText.setText(
                "دفاع القرية الآن +" + currentBonus + "%"
                        + (atMaxLevel ? "" : " • بعد الترقية +" + nextBonus + "%")
        );

        // A missing cost object shows every resource as 0.
        JSONObject cost = data.optJSONObject("cost");
        if (cost == null) {
            cost = new JSONObject();
        }

        status.setText(
                "التكلفة التالية: قمح " + cost.optLong("food", 0)
                        + " • خشب " + cost.optLong("wood", 0)
                        + " • حجر " + cost.optLong("stone", 0)
                        + " • حديد " + cost.optLong("iron", 0)
                        + " • ذهب " + cost.optLong("gold", 0)
        );

        atMaxLevel = maxLevel > 0 && level >= maxLevel;

        // At the cap both buttons are disabled and relabelled; otherwise they are re-enabled,
        // which also undoes a disable from an earlier failed load.
        up.setEnabled(!atMaxLevel);
        instant.setEnabled(!atMaxLevel);

        if (atMaxLevel) {
            up.setText("القصر في أقصى مستوى");
            instant.setText("مكتمل");
        } else {
            up.setText("ترقية إلى المستوى " + (level + 1));
            instant.setText("ترقية فورية بالذهب");
        }
    }

    private int dp(float v){
        // Rounds to the nearest pixel and never returns less than 1. At density 2.0, dp(24) is 48;
        // dp(0.2) at density 1.0 rounds to 0 and becomes 1.
        return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));
    }

 private void onBackClick(View v) {
    finish();
}

private void onUpgradeClick(View v) {
    TimedUpgradePopup.startDirect(this,"القصر الملكي","b0",Integer.MAX_VALUE,new PalaceChangeListener(this,0));
}

static void onStartUpgradeClick(PalaceActivity a, View v) { a.onUpgradeClick(v); }
static void onInstantUpgradeClick(PalaceActivity a, View v) { a.onInstantUpgradeClick(v); }
static void onBackClick(PalaceActivity a, View v) { a.onBackClick(v); }
/**
 * Both reload forwarders ignore the result and call load(), so the loading flag still drops
 * duplicate requests.
 */
static void retryLoad(PalaceActivity a, int result) { a.load(); }
static void reloadOnUpgrade(PalaceActivity a, int result) { a.load(); }

private void onInstantUpgradeClick(View v) {
    TimedUpgradePopup.upgradeInstant(this,"القصر الملكي","b0",Integer.MAX_VALUE,new PalaceChangeListener(this,1));
}

}
