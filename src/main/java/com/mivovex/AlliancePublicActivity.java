/*
 * Shows another alliance's public page. open() packs the trimmed id and name into the intent, and
 * onCreate reads them, builds the layout and calls load(). With an id, load() asks the social core
 * for alliance_public. Without one, it first asks for ranking page 0, and AllianceIdLookupCallback
 * turns the name into an id before loading. Server callbacks reach the activity through
 * runOnUiThread, helper runnables and the static bridge methods. render() rebuilds the body and
 * sets the join button's state. A join goes through a confirm dialog, then sendJoin() and
 * JoinCallback; JoinFailure offers a retry. allianceId and allianceName are shared state that
 * render() and loadResolved() overwrite.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Public page of another alliance: details, members that open their profiles, and a join request.
 * Opened from a player profile and from the rankings.
 */
public class AlliancePublicActivity extends Activity {
    /**
     * Starts empty rather than null, so every isEmpty() check below can run before anything is
     * loaded.
     */
    private String allianceId = "";
    private String allianceName = "";
    private LinearLayout body;
    private TextView status;
    private Button joinButton;

    /**
     * The rankings may know only the name; the page then finds the id by name.
     */
    public static void open(Context context, String allianceId, String name) {
        Intent intent = new Intent(context, AlliancePublicActivity.class);
        // Trimming turns a blank id into "", so load() falls back to the name lookup instead of
        // requesting a blank id.
        intent.putExtra("allianceId", allianceId == null ? "" : allianceId.trim());
        intent.putExtra("allianceName", name == null ? "" : name.trim());
        context.startActivity(intent);
    }

    @Override public void onCreate(Bundle s) {
        super.onCreate(s);
        ImmersiveUi.apply(this);
        allianceId = getIntent().getStringExtra("allianceId");
        allianceName = getIntent().getStringExtra("allianceName");
        // getStringExtra returns null when the extra is absent, so the empty defaults are restored
        // here.
        if (allianceId == null) allianceId = "";
        if (allianceName == null) allianceName = "";
        // build() must come first because load() writes to status at once.
        build();
        load();
    }

    @Override public void onResume() { super.onResume(); ImmersiveUi.apply(this); }

    private int dp(float v) { return SocialRoyalUi.dp(this, v); }

    private void build() {
        ViewGroup page = SocialRoyalUi.page(this);
        LinearLayout root = SocialRoyalUi.root(this);
        root.setPadding(dp(12), dp(10), dp(12), dp(14));
        // The title is set from the intent's name only; render() updates the hero card but never
        // this bar.
        root.addView(SocialRoyalUi.titleBar(this, R.drawable.icon_members_generated, allianceName.isEmpty() ? "تحالف" : allianceName));
        status = SocialRoyalUi.subtitle(this, "جارٍ تحميل التحالف…");
        root.addView(status);
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(0, 0, 0, dp(16));
        scroll.addView(body);
        // A zero height with weight 1 lets the scroll take all the space left between the status
        // line and the action bar.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout actions = new LinearLayout(this);
        actions.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        joinButton = SocialRoyalUi.button(this, "طلب الانضمام", true);
        // Stays disabled until the alliance is loaded and allows requests.
        joinButton.setEnabled(false);
        joinButton.setOnClickListener(new AlliancePublicClickListener(this, joinButton, 0));
        Button back = SocialRoyalUi.button(this, "رجوع", false);
        back.setOnClickListener(new AlliancePublicClickListener(this, back, 1));
        actions.addView(joinButton, new LinearLayout.LayoutParams(0, dp(56), 1));
        // The weights 1 and 0.6 split the width about 62.5% to 37.5% between join and back.
        actions.addView(back, new LinearLayout.LayoutParams(0, dp(56), .6f));
        root.addView(actions, new LinearLayout.LayoutParams(-1, dp(60)));
        page.addView(root, new FrameLayout.LayoutParams(-1, -1));
        setContentView(page);
    }

    /**
     * Without an id the alliance is looked up by name on the first ranking page, as the rankings
     * do; the placeholder name matches no alliance.
     */
    private void load() {
        status.setText("جارٍ تحميل التحالف…");
        // A known id always wins over the name.
        if (!allianceId.isEmpty()) { loadById(); return; }
        if (allianceName.isEmpty() || "بدون تحالف".equals(allianceName)) { status.setText("تعذر تحديد التحالف"); return; }
        try {
            JSONObject p = new JSONObject();
            p.put("action", "ranking");
            // Only the first ranking page is searched, so an alliance with no player on that page
            // ends in the lookup failure text.
            p.put("page", 0);
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, p, new AllianceIdLookupCallback(this, allianceName));
        } catch (Exception e) { status.setText("تعذر تحديد التحالف"); }
    }

    private void loadById() {
        try {
            JSONObject p = new JSONObject();
            p.put("action", "alliance_public");
            p.put("allianceId", allianceId);
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, p, new LoadCallback(this));
        } catch (Exception e) { status.setText("تعذر تحميل التحالف"); }
    }

    /**
     * The reply may wrap the page under "data" and the details under "alliance".
     */
    private void render(JSONObject reply) {
        // Either layer may be absent. For example, {"data":{"alliance":{...},"members":[...]}}
        // yields info as the inner alliance object and members from data, while a flat reply
        // serves as both.
        JSONObject d = reply.optJSONObject("data") != null ? reply.optJSONObject("data") : reply;
        JSONObject info = d.optJSONObject("alliance") != null ? d.optJSONObject("alliance") : d;
        // Missing keys keep the current values; a returned id replaces the one used by later join
        // requests.
        allianceId = info.optString("id", allianceId);
        allianceName = info.optString("name", allianceName);
        body.removeAllViews();
        status.setText("تحالف من تحالفات هذا السيرفر");

        ViewGroup hero = SocialRoyalUi.card(this, 0xFFFFD36B);
        TextView name = SocialRoyalUi.text(this, "♛  " + (allianceName.isEmpty() ? "تحالف" : allianceName), 21, 0xFFFFD36B);
        name.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        name.setGravity(Gravity.CENTER);
        hero.addView(name);
        TextView desc = SocialRoyalUi.text(this, info.optString("description", "اتحدوا، خططوا، وانتصروا معًا."), 13, 0xFFFFFFFF);
        desc.setGravity(Gravity.CENTER);
        hero.addView(desc);
        Object leader = info.opt("leader");
        // The leader may be an object with a name, or a plain string under "leader" or
        // "leaderName". For example, {"leaderName":"X"} shows "X", and an empty result drops the
        // leader part.
        String leaderName = leader instanceof JSONObject ? ((JSONObject) leader).optString("name", "") : info.optString("leader", info.optString("leaderName", ""));
        // Missing counts default to 0 and 50, so a bare reply shows "الأعضاء 0/50".
        TextView stats = SocialRoyalUi.text(this, "الأعضاء " + info.optInt("member_count", 0) + "/" + info.optInt("max_members", 50) + (leaderName.isEmpty() ? "" : "  •  القائد: " + leaderName), 12, 0xFFFFE08A);
        stats.setGravity(Gravity.CENTER);
        hero.addView(stats);
        body.addView(hero, space());

        body.addView(SocialRoyalUi.section(this, "أعضاء التحالف"));
        JSONArray members = d.optJSONArray("members");
        if (members == null || members.length() == 0) body.addView(SocialRoyalUi.subtitle(this, "لا توجد بيانات أعضاء"));
        else for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.optJSONObject(i);
            if (m == null) continue;
            // firebase_uid is preferred; uid is the fallback.
            String uid = m.optString("firebase_uid", m.optString("uid", ""));
            // The leader's row gets a gold border and a crown instead of a bullet.
            boolean lead = "leader".equals(m.optString("role"));
            LinearLayout row = SocialRoyalUi.card(this, lead ? 0xFFD6AD54 : 0xFF71869A);
            TextView who = SocialRoyalUi.text(this, (lead ? "♛ " : "• ") + m.optString("name", "عضو") + (m.optString("tribe", "").isEmpty() ? "" : " • " + m.optString("tribe", "")), 14, 0xFFFFFFFF);
            who.setGravity(Gravity.START);
            row.addView(who);
            // A member without an id has no profile to open.
            if (!uid.isEmpty()) row.setOnClickListener(new ActionClickListener2(this, 4, uid));
            body.addView(row, space());
        }

        // Checks run in this order: a pending request, then membership, then whether the server
        // allows a request. canRequestJoin defaults to true when absent, but an empty id still
        // keeps the button off.
        if (d.optBoolean("joinRequestPending", false)) {
            joinButton.setText("طلب الانضمام مُرسل • بانتظار الرد");
            joinButton.setEnabled(false);
        } else if (d.optBoolean("isMember", false)) {
            joinButton.setText("أنت عضو في هذا التحالف");
            joinButton.setEnabled(false);
        } else {
            joinButton.setText("طلب الانضمام");
            joinButton.setEnabled(!allianceId.isEmpty() && d.optBoolean("canRequestJoin", true));
        }
    }

    /**
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT; every card and row gets 6dp above and below.
     */
    private LinearLayout.LayoutParams space() { LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2); p.setMargins(0, dp(6), 0, dp(6)); return p; }

    /**
     * The button is disabled with a sending label until the reply comes back.
     */
    private void sendJoin(Button button) {
        // Without an id there is nothing to send.
        if (allianceId.isEmpty()) return;
        // The label to restore is fixed rather than read from the button, so a retry does not
        // bring back "جارٍ الإرسال…".
        String oldLabel = "طلب الانضمام";
        button.setEnabled(false);
        button.setText("جارٍ الإرسال…");
        try {
            JSONObject p = new JSONObject();
            p.put("action", "alliance_request_join");
            p.put("allianceId", allianceId);
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, p, new JoinCallback(this, button, oldLabel));
        } catch (Exception e) {
            button.setEnabled(true);
            button.setText(oldLabel);
            RoyalDialog.problem(this, "تعذر تجهيز طلب الانضمام.");
        }
    }

    // Bridges used by the listener, runnable and callback helpers.
    static void onPrimaryButtonClick(AlliancePublicActivity a, Button button, View v) {
        // A click with no known id does nothing; the request is sent only after the player
        // confirms the dialog.
        if (a.allianceId.isEmpty()) return;
        RoyalDialog.confirm(a, "طلب الانضمام", "هل تريد إرسال طلب انضمام إلى تحالف " + a.allianceName + "؟\nإذا كنت عضوًا في تحالف آخر فلن يسمح السيرفر بإرسال الطلب.", "إلغاء", "إرسال الطلب", () -> a.sendJoin(button));
    }
    static void onSecondaryButtonClick(AlliancePublicActivity a, Button button, View v) { a.finish(); }
    static void onAllianceClick(AlliancePublicActivity a, String uid, View v) { PlayerProfileActivity.open(a, uid); }
    /**
     * Runs on the UI thread after the name lookup; it stores the found id, then loads the page by
     * id.
     */
    static void loadResolved(AlliancePublicActivity a, String id) { a.allianceId = id; a.loadById(); }
    static void showLookupFailure(AlliancePublicActivity a) { a.status.setText("تعذر تحديد التحالف"); }
    /**
     * A retry reuses the same button, so it goes through the sending state again.
     */
    static void retryJoin(AlliancePublicActivity a, Button button) { a.sendJoin(button); }

    /**
     * Load callback of the page; the reply is drawn on the UI thread.
     */
    static final class LoadCallback implements SupabaseGameApi.Callback {
        final AlliancePublicActivity activity;

        LoadCallback(AlliancePublicActivity activity) { this.activity = activity; }

        /**
         * render() touches views, so it is reached only through the runnable posted in ok().
         */
        static void showResponse(LoadCallback callback, JSONObject data) { callback.activity.render(data); }

        /**
         * The reply is posted to the UI thread because render() rebuilds views.
         */
        @Override public void ok(JSONObject data) { activity.runOnUiThread(new DispatchRunnable(this, 17, data)); }

        @Override public void fail(String message) {
            // A failed load shows a friendly message in the status line; the join button stays
            // disabled.
            activity.runOnUiThread(() -> activity.status.setText(RoyalDialog.friendlyProblem(message)));
        }
    }

    /**
     * Callback of alliance_request_join. On failure the button gets its label back and a dialog
     * offers to send again.
     */
    static final class JoinCallback implements SupabaseGameApi.Callback {
        final AlliancePublicActivity activity;
        final Button button;
        final String oldLabel;

        JoinCallback(AlliancePublicActivity activity, Button button, String oldLabel) {
            this.activity = activity;
            this.button = button;
            this.oldLabel = oldLabel;
        }

        /**
         * The button stays disabled after success, so the same request cannot be sent twice from
         * this page.
         */
        static void updateButton(JoinCallback callback, Button button) {
            button.setText("تم الإرسال • بانتظار الرد");
            GameToast.makeText(callback.activity, "تم إرسال الطلب بنجاح", 0).show();
        }

        @Override public void ok(JSONObject data) { activity.runOnUiThread(new DispatchRunnable(this, 18, button)); }

        @Override public void fail(String error) {
            // The error and the saved label are carried in JoinFailure so the button can be
            // restored on the UI thread.
            activity.runOnUiThread(new ActionRunnable2(9, new JoinFailure(activity, button, oldLabel), button, error));
        }
    }

    /**
     * Callback of the ranking page 0 lookup that finds an alliance id from its name. A player of that
     * alliance whose record carries the id supplies it.
     */
    static class AllianceIdLookupCallback implements SupabaseGameApi.Callback {
        final AlliancePublicActivity activity;
        final String allianceName;

        public AllianceIdLookupCallback(AlliancePublicActivity activity, String allianceName) {
            this.activity = activity;
            this.allianceName = allianceName;
        }

        public static void runPosted(AllianceIdLookupCallback callback) {
            AlliancePublicActivity.showLookupFailure(callback.activity);
        }

        @Override
        public void ok(JSONObject reply) {
            // The first player whose alliance name matches and who carries a non-empty alliance id
            // supplies the id; matches without an id are skipped.
            JSONArray players = reply.optJSONArray("players");
            if (players != null) {
                for (int i = 0; i < players.length(); i++) {
                    JSONObject item = players.optJSONObject(i);
                    if (item == null || !allianceName.equals(PlayerStatisticsActivity.allianceName(item))) continue;
                    String id = PlayerStatisticsActivity.allianceId(item);
                    if (id.isEmpty()) continue;
                    // Returning here after posting keeps the failure runnable below from also
                    // being posted.
                    this.activity.runOnUiThread(() -> AlliancePublicActivity.loadResolved(this.activity, id));
                    return;
                }
            }
            // No matching player with an id leads to the same failure text as a failed request.
            this.activity.runOnUiThread(new IndexedRunnable(9, this));
        }

        @Override
        public void fail(String message) {
            this.activity.runOnUiThread(new IndexedRunnable(9, this));
        }
    }

    /**
     * Failure of a join request from the public alliance page: the button gets its label back and the
     * dialog offers to send the request again.
     */
    static class JoinFailure {
        final AlliancePublicActivity activity;
        final Button button;
        final String oldLabel;

        public JoinFailure(AlliancePublicActivity activity, Button button, String oldLabel) {
            this.activity = activity;
            this.button = button;
            this.oldLabel = oldLabel;
        }

        /**
         * The button is re-enabled with its original label before the dialog opens, so closing the
         * dialog leaves the button usable.
         */
        public static void updateButton(JoinFailure owner, Button button, String error) {
            button.setEnabled(true);
            button.setText(owner.oldLabel);
            RoyalDialog.problem(owner.activity, "تعذر إرسال طلب الانضمام", RoyalDialog.friendlyProblem(error), "إعادة المحاولة", new ResultRouter(0, owner));
        }

        /**
         * Reached from the dialog's retry choice through ResultRouter.
         */
        public static void runConfirmedAction(JoinFailure owner) {
            AlliancePublicActivity.retryJoin(owner.activity, owner.button);
        }
    }
}
