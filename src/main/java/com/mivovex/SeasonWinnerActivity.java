/*
 * Full-screen end-of-season page built in code, showing winner details from the season status
 * response and counting down to the restart time. onCreate builds the views, requests the status
 * and starts the tick on the main handler; onResume requests it again, and onDestroy removes all
 * pending callbacks. A response is rendered only when it marks the season as ended, and rendering
 * also sets restartAt. The tick shows the new-season button once that time has passed; the button
 * clears the task back to server selection, and back presses are ignored.
 */
package com.mivovex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeasonWinnerActivity extends Activity {
    private TextView title;
    private TextView subtitle;
    private TextView winner;
    private TextView alliance;
    private TextView members;
    private TextView kingdom;
    private TextView endedAt;
    private TextView countdown;
    private Button newSeason;
    private ImageView art;
    /**
     * Restart time from GameTime.parse, compared against GameTime.now; 0 means no restart time is
     * known.
     */
    private long restartAt = 0L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            // When restartAt is 0, the countdown text is not touched, so the placeholder stays,
            // and the button stays hidden. For example, with restartAt 5000 and now 3000, left is
            // 2000 and the countdown shows; at now 6000, left clamps to 0, so the arrival message
            // and the button appear. The tick reschedules itself until onDestroy.
            long left = restartAt <= 0 ? 0 : Math.max(0, restartAt - GameTime.now(SeasonWinnerActivity.this));
            if (restartAt > 0) countdown.setText(left > 0 ? "يبدأ الموسم الجديد بعد: " + GameTime.countdown(left) : "👑 موعد الموسم الجديد وصل — افتح السيرفر للبدء");
            newSeason.setVisibility(restartAt > 0 && left <= 0 ? View.VISIBLE : View.GONE);
            handler.postDelayed(this, GameTime.nextSecondDelay(SeasonWinnerActivity.this));
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        build();
        load();
        // The first tick is posted after build, so the views it updates already exist.
        handler.post(tick);
    }

    @Override public void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so a fresh launch sends two status requests.
        load();
    }

    @Override @SuppressLint("GestureBackNavigation")
    public void onBackPressed() {}

    @Override public void onDestroy() {
        // Removes the pending tick so it cannot update views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void build() {
        FrameLayout root = new FrameLayout(this);
        RemoteStyleAssets.applyBackground(root, R.drawable.bg_molook_world);
        View dim = new View(this);
        // A semi-transparent overlay added above the background image to dim it; -1 and -2 in the
        // layout params are MATCH_PARENT and WRAP_CONTENT.
        dim.setBackgroundColor(0xB8040913);
        root.addView(dim, new FrameLayout.LayoutParams(-1, -1));

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.setClipToPadding(false);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setPadding(dp(18), dp(18), dp(18), dp(120));

        title = tv("👑 انتهى السيرفر", 30, 0xFFFFD36B);
        subtitle = tv("", 18, 0xFFFFFFFF);
        page.addView(title);
        page.addView(subtitle);

        FrameLayout artBox = new FrameLayout(this);
        artBox.setBackgroundColor(0xF208101C);
        artBox.setPadding(dp(8), dp(8), dp(8), dp(8));
        art = new ImageView(this);
        RemoteStyleAssets.applySetting(art, "worldKingdomFinalImageUrl", R.drawable.map_world_kingdom_3d);
        art.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        art.setAdjustViewBounds(true);
        artBox.addView(art, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout.LayoutParams artP = new LinearLayout.LayoutParams(-1, dp(310));
        artP.setMargins(0, dp(14), 0, dp(16));
        page.addView(artBox, artP);

        // These lines stay empty until render fills them from an ended-season response.
        kingdom = tv("", 18, 0xFFFFE39B);
        winner = tv("", 25, 0xFFFFD36B);
        alliance = tv("", 20, 0xFF9EDCFF);
        members = tv("", 15, 0xFFFFFFFF);
        endedAt = tv("", 13, 0xFFD0D9E2);
        countdown = tv("جارٍ حساب موعد الموسم الجديد…", 20, 0xFFFFE39B);
        page.addView(kingdom);
        page.addView(winner);
        page.addView(alliance);
        page.addView(members);
        page.addView(endedAt);
        page.addView(countdown);

        newSeason = new Button(this);
        newSeason.setText("فتح الموسم الجديد");
        RoyalUi.green(newSeason);
        // Hidden at first; only the tick decides when it shows.
        newSeason.setVisibility(View.GONE);
        newSeason.setOnClickListener(v -> returnToServerSelect());
        LinearLayout.LayoutParams newSeasonParams = new LinearLayout.LayoutParams(-1, dp(58));
        newSeasonParams.setMargins(0, dp(10), 0, dp(8));
        page.addView(newSeason, newSeasonParams);

        Button hall = new Button(this);
        hall.setText("قاعة الفاتحين");
        RoyalUi.button(hall);
        hall.setOnClickListener(v -> openHallOfConquerors(this, v));
        LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(-1, dp(54));
        hp.setMargins(0, 0, 0, dp(18));
        page.addView(hall, hp);

        scroll.addView(page, new FrameLayout.LayoutParams(-1, -2));
        root.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        setContentView(root);
    }

    private void load() {
        SeasonManager.status((response, ok) -> doPostRender(response, ok));
    }

    private void doPostRender(final JSONObject response, final boolean ok) {
        runOnUiThread(() -> doApplyLoadedStatus(ok, response));
    }

    /**
     * Uses the same three-way ended test as SeasonEndGate; a response that is not ended leaves the
     * last render on screen.
     */
    private void doApplyLoadedStatus(boolean ok, JSONObject response) {
        if (!ok || response == null) return;
        boolean ended = response.optBoolean("ended", false) || "ended".equalsIgnoreCase(response.optString("status", "")) || "finished".equalsIgnoreCase(response.optString("status", ""));
        if (!ended) return;
        render(response);
    }

    private void render(JSONObject o) {
        title.setText("👑 " + o.optString("finalTitle", "المجد لمن وحّد الممالك"));
        subtitle.setText(o.optString("finalSubtitle", "لقد كُتب اسم المنتصر في تاريخ ملوك العالم"));
        String w = o.optString("winnerName", "الفائز");
        String a = o.optString("allianceName", "");
        winner.setText("الفائز بمملكة العالم: " + w);
        alliance.setText("التحالف المنتصر: " + (a.isEmpty() ? "بدون تحالف" : a));
        JSONObject k = o.optJSONObject("winningKingdom");
        // Updated only when winningKingdom is present, using kingdom_name first, then kingdomName,
        // with the level defaulting to 100.
        if (k != null) kingdom.setText(k.optString("kingdom_name", k.optString("kingdomName", "مملكة العالم")) + " • المستوى " + k.optInt("level", 100));
        JSONArray arr = o.optJSONArray("winnerMembers");
        StringBuilder b = new StringBuilder();
        if (arr != null && arr.length() > 0) {
            b.append("أعضاء التحالف وقت الفوز:\n");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject m = arr.optJSONObject(i);
                if (m != null) b.append("• ").append(m.optString("name", "عضو")).append("\n");
            }
        }
        // trim drops the trailing newline after the last member; when the list is missing or
        // empty, the text is cleared.
        members.setText(b.toString().trim());
        String ended = o.optString("endedAt", "");
        endedAt.setText(ended.isEmpty() ? "" : "انتهى الموسم: " + ended);
        String next = o.optString("restartAt", "");
        // A missing restartAt sets 0, which hides the button and leaves the countdown text as it
        // was.
        restartAt = next.isEmpty() ? 0 : GameTime.parse(next);
        RemoteStyleAssets.applySetting(art, "worldKingdomFinalImageUrl", R.drawable.map_world_kingdom_3d);
    }

    private TextView tv(String s, int sizeSp, int color) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextSize(sizeSp);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        t.setPadding(dp(8), dp(8), dp(8), dp(8));
        return t;
    }

    /**
     * Same rounding as RoyalUi.dp: nearest whole pixel, never below 1.
     */
    private int dp(float value) {
        return Math.max(1, (int) (value * getResources().getDisplayMetrics().density + 0.5f));
    }

    private void returnToServerSelect() {
        Intent i = new Intent(this, ServerSelectActivity.class);
        // NEW_TASK with CLEAR_TOP starts server selection, and finishAffinity then closes this
        // activity and the ones below it in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finishAffinity();
    }

    // Entry points for SeasonWinnerClickListener, ResultRouter and JsonTaskRunner.
    static void returnToServerSelect(SeasonWinnerActivity a, View v) { a.returnToServerSelect(); }
    /**
     * The View argument is not used; it only matches the listener's shape.
     */
    static void openHallOfConquerors(SeasonWinnerActivity a, View v) { a.startActivity(new Intent(a, HallOfConquerorsActivity.class)); }
    static void postRender(SeasonWinnerActivity a, JSONObject response, boolean ok) { a.doPostRender(response, ok); }
    /**
     * The argument order differs from doApplyLoadedStatus, which takes ok before response.
     */
    static void applyLoadedStatus(SeasonWinnerActivity a, JSONObject response, boolean ok) { a.doApplyLoadedStatus(ok, response); }
}
