/*
 * Lets the user pick a recipient from the server's players and send them a message with a subject
 * and body. onCreate reads an optional preset recipient from the intent, builds the views, then
 * starts loadPlayers at page 0. Each ranking page comes back through RankingPageCallback, which
 * adds new players to options and either asks for the next page or calls finishPlayerLoad. send
 * checks the inputs, disables the button and posts chat_send_subject; SendCallback closes the
 * screen on success or enables the button again on failure. The package-level static helpers give
 * those callback classes access to the activity's private state.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.internal.ads.bj0;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComposeMessageActivity extends Activity {
    private EditText subject, body;
    private Button send;
    private Button playerPicker;
    private TextView selectedPlayer;
    private TextView status;
    private ScrollView scroll;
    /**
     * Current recipient. It may come preset from the intent or be set by selectPlayer, and it is
     * never null after onCreate.
     */
    private String uid = "", name = "";
    /**
     * Player JSON objects from the ranking pages, kept unique by uid (or firebase_uid) and never
     * including the signed-in user. Only page 0 clears it.
     */
    private final ArrayList<JSONObject> options = new ArrayList<JSONObject>();

    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        ImmersiveUi.apply(this);
        // With the window resizing for the keyboard, keepEditorVisible can measure against the
        // shrunken scroll height.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        uid = getIntent().getStringExtra("peerUid");
        name = getIntent().getStringExtra("peerName");
        // Missing extras become empty strings so the later isEmpty and equals checks cannot throw
        // on null.
        if (uid == null) uid = "";
        if (name == null) name = "";
        // build must run first because loadPlayers writes to status and finishPlayerLoad changes
        // the buttons.
        build(); loadPlayers(0);
    }

    @Override public void onResume() {
        super.onResume();
        ImmersiveUi.apply(this);
    }

    private void build() {
        scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.setClipToPadding(false);
        scroll.setVerticalScrollBarEnabled(false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(14), dp(16), dp(100));
        // The 100dp bottom padding leaves extra scroll room below the status line.
        RemoteStyleAssets.applyBackground(root, R.drawable.bg_royal_pages);

        root.addView(SocialRoyalUi.titleBar(this, R.drawable.icon_inbox_generated, "رسالة جديدة"));
        TextView intro = SocialRoyalUi.subtitle(this, "اختر لاعبًا من لاعبي السيرفر بسهولة، ثم اكتب عنوان الرسالة ونصها.");
        intro.setPadding(dp(8), dp(3), dp(8), dp(10));
        root.addView(intro);

        ViewGroup picker = SocialRoyalUi.card(this, -11413);
        TextView pickerTitle = SocialRoyalUi.text(this, "اختيار المستلم", 17, -11413);
        pickerTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD); pickerTitle.setGravity(Gravity.START);
        picker.addView(pickerTitle);
        TextView pickerHint = SocialRoyalUi.text(this, "السهم يعرض لاعبي السيرفر • يمكنك أيضًا البحث بالاسم أو UID.", 12, -2758926); pickerHint.setGravity(Gravity.START);
        picker.addView(pickerHint);
        playerPicker = new Button(this);
        playerPicker.setText("اختر لاعبًا من السيرفر ▼");
        playerPicker.setAllCaps(false); playerPicker.setTextSize(16); RoyalUi.button(playerPicker);
        playerPicker.setOnClickListener(v -> showPlayerPicker(v));
        picker.addView(playerPicker, new LinearLayout.LayoutParams(-1, dp(58)));
        selectedPlayer = SocialRoyalUi.text(this, "جارٍ تحميل لاعبي السيرفر…", 12, -8054); selectedPlayer.setGravity(Gravity.START);
        picker.addView(selectedPlayer); root.addView(picker, space());

        ViewGroup message = SocialRoyalUi.card(this, -9597016);
        TextView messageTitle = SocialRoyalUi.text(this, "محتوى الرسالة", 17, -11413);
        messageTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD); messageTitle.setGravity(Gravity.START);
        message.addView(messageTitle);
        subject = new EditText(this); subject.setHint("عنوان الرسالة"); subject.setSingleLine(); RoyalUi.input(subject); message.addView(subject, new LinearLayout.LayoutParams(-1, dp(54)));
        body = new EditText(this); body.setHint("اكتب نص الرسالة هنا…"); body.setGravity(Gravity.TOP | Gravity.START); body.setMinLines(5); body.setMaxLines(10); body.setPadding(dp(12), dp(12), dp(12), dp(12)); body.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE); RoyalUi.input(body); message.addView(body, new LinearLayout.LayoutParams(-1, dp(190)));
        send = new Button(this); send.setText("إرسال الرسالة"); RoyalUi.green(send); buttonIcon(send, R.drawable.icon_compose_generated); send.setOnClickListener(v -> send()); message.addView(send, new LinearLayout.LayoutParams(-1, dp(58))); root.addView(message, space());

        status = SocialRoyalUi.subtitle(this, ""); root.addView(status);
        // Once an editor gains focus, wait for the keyboard resize and scroll it into view.
        View.OnFocusChangeListener focusListener = (v, hasFocus) -> onEditorFocusChanged(this, v, hasFocus);
        subject.setOnFocusChangeListener(focusListener); body.setOnFocusChangeListener(focusListener); scroll.addView(root, new FrameLayout.LayoutParams(-1, -2)); setContentView(scroll);
    }

    /**
     * Scales the icon to 25dp and sets it as the top compound drawable, so it sits above the
     * centred label.
     */
    private void buttonIcon(Button b, int r) { Drawable d = getResources().getDrawable(r); int s = dp(25); d.setBounds(0, 0, s, s); b.setCompoundDrawables(null, d, null, null); b.setCompoundDrawablePadding(dp(4)); b.setGravity(Gravity.CENTER); }

    private void loadPlayers(final int page) {
        // Only the first page resets the list, so later pages add to what earlier pages collected.
        if (page == 0) { options.clear(); status.setText("جارٍ تحميل لاعبي السيرفر…"); }
        try {
            JSONObject p=new JSONObject();p.put("action","ranking");p.put("page",page);
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, p, new RankingPageCallback(this, page));
        } catch (Exception ignored) {
            // If the request cannot be built, loading ends with whatever options already holds,
            // which is empty on page 0.
            finishPlayerLoad();
        }
    }

    private void finishPlayerLoad() {
        // With no players, send stays usable only when a recipient came preset from the intent.
        if (options.isEmpty()) { playerPicker.setEnabled(false); playerPicker.setText("لا يوجد لاعبون متاحون"); selectedPlayer.setText("لا يوجد لاعب متاح للاختيار"); send.setEnabled(!uid.isEmpty()); return; }
        playerPicker.setEnabled(true); status.setText("اضغط على السهم لاختيار لاعب من السيرفر.");
        // Matches a preset uid against the loaded players so the picker shows that player's name,
        // trying uid before firebase_uid the same way the loader does.
        if (!uid.isEmpty()) for (JSONObject o : options) if (uid.equals(o.optString("uid", o.optString("firebase_uid", "")))) { name = o.optString("name", "لاعب"); playerPicker.setText(name + "   ▼"); selectedPlayer.setText("تم اختيار: " + name); break; }
    }

    private void showPlayerPicker(View anchor) {
        RoyalPlayerPicker.show(this, options, this::selectPlayer);
    }

    private String playerLabel(JSONObject o) {
        String n = o.optString("name", "لاعب");
        String t = o.optString("tribe", "");
        String id = o.optString("uid", o.optString("firebase_uid", ""));
        // Joins the name, the tribe if present and the shortened id with " • ", leaving out empty
        // parts.
        return new StringBuilder(n).append(t.isEmpty() ? "" : " • " + t)
                .append(id.isEmpty() ? "" : " • " + shortUid(id)).toString();
    }

    private void selectPlayer(JSONObject o) {
        // Takes uid first and falls back to firebase_uid, the same key order used for
        // deduplication.
        uid = o.optString("uid", o.optString("firebase_uid", "")); name = o.optString("name", "لاعب");
        playerPicker.setText(name + "   ▼"); selectedPlayer.setText("تم اختيار: " + name);
    }

    private void send() {
        String s = bj0.n(subject), b = bj0.n(body);
        // Checks run in this order: recipient, then subject, then body. An empty field also gets
        // focus so the user lands on it.
        if (uid == null || uid.isEmpty()) { status.setText("اختر اللاعب أولًا من السهم"); return; }
        if (s.isEmpty()) { status.setText("اكتب عنوانًا واضحًا للرسالة"); subject.requestFocus(); return; }
        if (b.isEmpty()) { status.setText("اكتب نص الرسالة أولًا"); body.requestFocus(); return; }
        // The button stays disabled until SendCallback reports back, which blocks duplicate sends
        // while a request is in flight.
        send.setEnabled(false); status.setText("جارٍ إرسال الرسالة إلى " + name + "…");
        try { JSONObject p=new JSONObject(); p.put("action","chat_send_subject"); p.put("peerUid",uid); p.put("subject",s); p.put("body",b);
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL,p,new SendCallback(this));
        } catch (Exception e) { send.setEnabled(true); status.setText("تعذر تجهيز الرسالة"); }
    }

    /**
     * Ids of 10 characters or fewer come back unchanged. A 28-character id becomes its first 6
     * characters, "…", and its last 4.
     */
    private String shortUid(String id) { if (id == null) return ""; return id.length() <= 10 ? id : id.substring(0, 6) + "…" + id.substring(id.length() - 4); }
    /**
     * Full width and wrapped height, with 8dp of margin above and below, used between the cards.
     */
    private LinearLayout.LayoutParams space() { LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2); p.setMargins(0, dp(8), 0, dp(8)); return p; }
    /**
     * Scrolls so the editor's bottom edge sits dp(40) above the bottom of the visible area, never
     * below 0. For example, with the bottom at 900px, a scroll height of 600px and dp(40) of
     * 110px, it scrolls to 410.
     */
    private void keepEditorVisible(final View target) { if (target == null || !target.isShown()) return; target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()), true); Rect r = new Rect(0, 0, target.getWidth(), target.getHeight()); scroll.offsetDescendantRectToMyCoords(target, r); scroll.smoothScrollTo(0, Math.max(0, r.bottom - scroll.getHeight() + dp(40))); }
    /**
     * Rounds to the nearest pixel and clamps to at least 1. At density 2.75, dp(16) gives 44.5,
     * which truncates to 44.
     */
    private int dp(float v) { return Math.max(1, (int) (v * getResources().getDisplayMetrics().density + 0.5f)); }

    // Bridges used by the callback, listener and runnable helpers.
    static ArrayList<JSONObject> getOptions(ComposeMessageActivity c) { return c.options; }
    static TextView getStatus(ComposeMessageActivity c) { return c.status; }
    static Button getSend(ComposeMessageActivity c) { return c.send; }
    static void loadPlayers(ComposeMessageActivity c, int page) { c.loadPlayers(page); }
    static void finishPlayerLoad(ComposeMessageActivity c) { c.finishPlayerLoad(); }
    static void onPlayerPickerClicked(ComposeMessageActivity c, View v) { c.showPlayerPicker(v); }
    static void onSendClicked(ComposeMessageActivity c, View v) { c.send(); }
    static void onPlayerSelected(ComposeMessageActivity c, JSONObject o) { c.selectPlayer(o); }
    /**
     * Focus loss is ignored; only gaining focus schedules the scroll.
     */
    static void onEditorFocusChanged(ComposeMessageActivity c, View v, boolean hasFocus) { if (hasFocus) c.scroll.postDelayed(() -> onKeepVisibleClicked(c, v), 120L); }
    static void onKeepVisibleClicked(ComposeMessageActivity c, View v) { c.keepEditorVisible(v); }

    /**
     * Callback of one ranking page in loadPlayers. page is the page it asked for.
     */
    static class RankingPageCallback implements SupabaseGameApi.Callback {
        final ComposeMessageActivity activity;
        final int page;

        public RankingPageCallback(ComposeMessageActivity activity, int page) {
            this.activity = activity;
            this.page = page;
        }

        public static void runOkHandler(RankingPageCallback callback, JSONObject r, int page) {
            ComposeMessageActivity activity = callback.activity;
            // Skips entries with no id, the signed-in user and ids already in options. The next
            // page is requested only while page is below 4 and the page held at least 20 players,
            // so one load makes at most five requests (pages 0 to 4). A missing players array ends
            // loading.
            JSONArray a=r.optJSONArray("players");if(a!=null)for(int i=0;i<a.length();i++){JSONObject o=a.optJSONObject(i);if(o==null)continue;String id=o.optString("uid",o.optString("firebase_uid",""));if(id.isEmpty()||id.equals(ServerSession.uid(activity)))continue;boolean seen=false;for(JSONObject ex:ComposeMessageActivity.getOptions(activity))if(id.equals(ex.optString("uid",ex.optString("firebase_uid","")))){seen=true;break;}if(!seen)ComposeMessageActivity.getOptions(activity).add(o);}if(page<4&&a!=null&&a.length()>=20)ComposeMessageActivity.loadPlayers(activity,page+1); else ComposeMessageActivity.finishPlayerLoad(activity);
        }

        public static void runFailHandler(RankingPageCallback callback) {
            ComposeMessageActivity activity = callback.activity;
            // finishPlayerLoad runs first because it can write its own status text; the failure
            // text set afterwards replaces it.
            ComposeMessageActivity.finishPlayerLoad(activity);ComposeMessageActivity.getStatus(activity).setText(ComposeMessageActivity.getOptions(activity).isEmpty()?"تعذر تحميل لاعبي السيرفر":"تم تحميل بعض اللاعبين • يمكنك المتابعة");
        }

        @Override
        public void ok(JSONObject r) {
            // Handling is posted to the UI thread because it changes views and the options list
            // that finishPlayerLoad and the picker read.
            this.activity.runOnUiThread(new MultiTargetRunnableDispatcher(this, r, this.page, 0));
        }

        @Override
        public void fail(String m) {
            this.activity.runOnUiThread(new IndexedRunnable(11, this));
        }
    }

    /**
     * Callback of chat_send_subject. Success closes the screen; only a failure enables send again.
     */
    static class SendCallback implements SupabaseGameApi.Callback {
        final ComposeMessageActivity activity;

        public SendCallback(ComposeMessageActivity activity) {
            this.activity = activity;
        }

        public static void runOkHandler(SendCallback callback) {
            // Emits the "messages" event before finish closes the activity.
            GameToast.makeText(callback.activity,"تم إرسال الرسالة",Toast.LENGTH_SHORT).show();SmartSync.emit("messages");callback.activity.finish();
        }

        public static void runFailHandler(SendCallback callback) {
            // Only this path and the build-failure path in send turn the button back on.
            ComposeMessageActivity.getSend(callback.activity).setEnabled(true);ComposeMessageActivity.getStatus(callback.activity).setText("تعذر إرسال الرسالة — حاول مرة أخرى");
        }

        @Override
        public void ok(JSONObject r) {
            this.activity.runOnUiThread(new ComposeMessageRunnableDispatcher(this, 0));
        }

        @Override
        public void fail(String m) {
            this.activity.runOnUiThread(new ComposeMessageRunnableDispatcher(this, 1));
        }
    }
}
