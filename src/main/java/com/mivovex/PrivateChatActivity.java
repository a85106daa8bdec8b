/*
 * Shows a private conversation with one peer, loads pages of messages from the social backend and
 * sends, blocks and reports through the same endpoint. onCreate reads the peer and optional thread
 * from the intent, builds the views, marks the conversation read and loads the newest page. Each
 * request goes through SupabaseGameApi with a nested callback. Each callback hands its result to
 * the main thread and then reaches private state through the static bridge methods. Rendering and
 * the paging cursor share the messages layout and the oldest field, so a full reload resets both
 * while older pages only add to them.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import viewsupport.InsetsListeners;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateChatActivity extends Activity {
    /**
     * Backend endpoint used by every request in this activity; the action field in each JSON body
     * selects the operation.
     */
    private final String API = BackendConfig.SOCIAL_CORE_URL;
    /**
     * focusMessageId and threadSubject are forced to empty strings in onCreate, so later code
     * tests isEmpty() rather than null; conversationId is filled from loaded pages.
     */
    private String peer, peerName, conversationId = "", focusMessageId = "", threadSubject = "";
    /**
     * Paging cursor: the smallest message id rendered so far, or Long.MAX_VALUE when nothing with
     * an id has been shown.
     */
    private long oldest = Long.MAX_VALUE;
    private LinearLayout messages;
    private ScrollView scroll;
    private View composerBar;
    private View toolsBar;
    private TextView status;
    private EditText input;
    private Button blockButton;
    private Button reportButton;
    /**
     * Created only after the peer check passes, so it stays null when onCreate finishes early;
     * onResume and onPause test for that.
     */
    private SmartSync.Poller smartPoll;

    @Override
    public void onCreate(Bundle b) {
        // A missing or empty peerUid ends the activity before any view or request exists. The
        // mark-read call and the first load both run after build(), because their callbacks write
        // to the status and message views.
        super.onCreate(b); ImmersiveUi.apply(this); getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) WindowCompat.setDecorFitsSystemWindows(getWindow(), false); peer = getIntent().getStringExtra("peerUid"); peerName = getIntent().getStringExtra("peerName"); focusMessageId = getIntent().getStringExtra("focusMessageId"); threadSubject = getIntent().getStringExtra("threadSubject"); if(focusMessageId == null) focusMessageId = ""; if(threadSubject == null) threadSubject = ""; if(peer==null||peer.isEmpty()){finish();return;} build(); smartPoll=new SmartSync.Poller(this,5000,new PrivateChatRunner(this,1)); markConversationReadServer(); load(Long.MAX_VALUE,false);
    }
    @Override
    public void onResume(){super.onResume(); ImmersiveUi.apply(this); if(smartPoll!=null)smartPoll.resume();}
    @Override
    public void onPause(){if(smartPoll!=null)smartPoll.pause();super.onPause();}
    private int dp(float v){return SocialRoyalUi.dp(this,v);}
    /**
     * Title and hint depend on threadSubject: with no subject the title is the peer name, or a
     * generic label when the name is null; with a subject the screen presents one message and its
     * replies. The scroll view takes weight 1 with zero height, so it fills whatever the title,
     * older button, composer card and tools bar leave.
     */
    private void build(){ ViewGroup page=SocialRoyalUi.page(this); ViewGroup root=SocialRoyalUi.root(this); root.addView(SocialRoyalUi.titleBar(this,R.drawable.icon_inbox_generated,threadSubject.isEmpty()?(peerName==null?"محادثة خاصة":peerName):threadSubject)); status=SocialRoyalUi.subtitle(this,threadSubject.isEmpty()?"محادثة خاصة":"الرسالة وردودها — "+(peerName==null?"لاعب":peerName)); root.addView(status); Button older=SocialRoyalUi.button(this,"رسائل أقدم",false); buttonIcon(older,R.drawable.icon_older_messages_generated); older.setOnClickListener(new PrivateChatClickListener(this,0)); root.addView(older,new LinearLayout.LayoutParams(-1,dp(54))); scroll=new ScrollView(this); scroll.setFillViewport(true); scroll.setClipToPadding(false); messages=new LinearLayout(this); messages.setOrientation(LinearLayout.VERTICAL); scroll.addView(messages); root.addView(scroll,new LinearLayout.LayoutParams(-1,0,1)); ViewGroup card=SocialRoyalUi.card(this,0xff6d8fa8); composerBar=card; input=new EditText(this); input.setHint(threadSubject.isEmpty()?"اكتب رسالة…":"اكتب ردك على الرسالة…"); input.setMinLines(2); input.setMaxLines(4); RoyalUi.input(input); input.setOnFocusChangeListener(new FocusChangeRouter(this,2)); card.addView(input,new LinearLayout.LayoutParams(-1,dp(76))); Button send=SocialRoyalUi.button(this,"إرسال",true); buttonIcon(send,R.drawable.icon_compose_generated); send.setOnClickListener(new PrivateChatClickListener(this,1)); card.addView(send,new LinearLayout.LayoutParams(-1,dp(58))); root.addView(card); toolsBar=new LinearLayout(this); blockButton=SocialRoyalUi.button(this,"حظر اللاعب",false); reportButton=SocialRoyalUi.button(this,"إبلاغ",false); buttonIcon(blockButton,R.drawable.icon_block_generated); buttonIcon(reportButton,R.drawable.icon_warning_generated); blockButton.setOnClickListener(new PrivateChatClickListener(this,2)); reportButton.setOnClickListener(new PrivateChatClickListener(this,3)); ((LinearLayout)toolsBar).addView(blockButton,new LinearLayout.LayoutParams(0,dp(54),1)); ((LinearLayout)toolsBar).addView(reportButton,new LinearLayout.LayoutParams(0,dp(54),1)); root.addView(toolsBar); page.addView(root,new FrameLayout.LayoutParams(-1,-1)); setContentView(page); installKeyboardLift(); }
    /**
     * Puts a 25 dp square icon above the button text and shrinks the text to 12, matching every
     * action button on this screen.
     */
    private void buttonIcon(Button b,int res){ Drawable d=getResources().getDrawable(res); int s=dp(25); d.setBounds(0,0,s,s); b.setCompoundDrawables(null,d,null,null); b.setCompoundDrawablePadding(dp(1)); b.setGravity(Gravity.CENTER); b.setTextSize(12f); }
    /**
     * The first child of the content view is the page set in build(). requestApplyInsets asks for
     * the current insets right away instead of waiting for the next system change.
     */
    private void installKeyboardLift(){ ViewGroup content=(ViewGroup)findViewById(android.R.id.content); final View root=content==null?null:content.getChildAt(0); if(root==null)return; PrivateChatAction listener=new PrivateChatAction(this,0); InsetsListeners.attach(root,listener); root.requestApplyInsets(); }
    // Pads the page for the bars and the keyboard, then keeps the latest messages in view.
    private WindowInsetsCompat applyInsets(View v,WindowInsetsCompat inset){ Insets bars=inset.getInsets(519); Insets ime=inset.getInsets(8); v.setPadding(v.getPaddingLeft(),bars.top,v.getPaddingRight(),Math.max(bars.bottom,ime.bottom)); if(ime.bottom>0&&scroll!=null)scroll.postDelayed(new PrivateChatRunner(this,2),70); return inset; }
    private void scrollToBottomAfterLift(){scroll.fullScroll(View.FOCUS_DOWN);}
    /**
     * Only gaining focus schedules work; losing focus does nothing. The 120 ms delay gives the
     * resize from the keyboard time to happen first.
     */
    private void focusScrollDelayed(View v,boolean focused){if(focused)scroll.postDelayed(new PrivateChatRunner(this,0),120);}
    /**
     * Asks for the page before the oldest shown id, and only once a message with an id has been
     * rendered; with the cursor still at Long.MAX_VALUE the click is ignored.
     */
    private void loadOlderFromButton(View v){if(oldest<Long.MAX_VALUE)load(oldest,true);}
    private void loadLatestNow(){load(Long.MAX_VALUE,false);}
    private void sendClicked(View v){send();}
    private void scrollToBottomNow(){scroll.fullScroll(View.FOCUS_DOWN);}
    private void blockClicked(View v){block();}
    private void reportClicked(View v){report();}
    private void reportNow(){sendReport();}
    private void toggleBlock(){callSimple("block_toggle","تم تحديث حالة الحظر");}
    /**
     * Used after a full reload: jump to the end if the reader was already near the bottom,
     * otherwise return to the saved offset.
     */
    private void restoreScroll(boolean toBottom,int y){if(toBottom){scroll.fullScroll(View.FOCUS_DOWN);return;}scroll.scrollTo(0,y);}
    // Bridges used by the listener and runnable helpers.
    public static void scrollToBottomOnLift(PrivateChatActivity a){a.scrollToBottomAfterLift();}
    public static WindowInsetsCompat onApplyInsets(PrivateChatActivity a,View v,WindowInsetsCompat inset){return a.applyInsets(v,inset);}
    public static void requestBlockToggle(PrivateChatActivity a){a.toggleBlock();}
    public static void onChatButtonClick3(PrivateChatActivity a,View v){a.reportClicked(v);}
    public static void onComposerFocusChange(PrivateChatActivity a,View v,boolean focused){a.focusScrollDelayed(v,focused);}
    public static void loadLatest(PrivateChatActivity a){a.loadLatestNow();}
    public static void scrollToBottom(PrivateChatActivity a){a.scrollToBottomNow();}
    public static void onChatButtonClick0(PrivateChatActivity a,View v){a.loadOlderFromButton(v);}
    public static void onChatButtonClick2(PrivateChatActivity a,View v){a.blockClicked(v);}
    public static void onChatButtonClick1(PrivateChatActivity a,View v){a.sendClicked(v);}
    public static void reportNow(PrivateChatActivity a){a.reportNow();}
    public static EditText getInput(PrivateChatActivity a){return a.input;}
    public static TextView getStatus(PrivateChatActivity a){return a.status;}
    /**
     * Requests the newest page again and replaces the whole list, which also resets the paging
     * cursor in render().
     */
    public static void reloadLatest(PrivateChatActivity a){a.load(Long.MAX_VALUE,false);}
    public static void markRead(PrivateChatActivity a){a.markConversationReadServer();}
    public static void renderChat(PrivateChatActivity a,JSONObject d,boolean prepend){a.render(d,prepend);}
    public static JSONObject unwrapData(PrivateChatActivity a,JSONObject r){return a.unwrap(r);}
    /**
     * Sends an action that needs only the peer. Success toasts ok and reloads; a failure to build
     * the JSON body shows a dialog instead.
     */
    private void callSimple(String action,final String ok){ try{JSONObject body=new JSONObject();body.put("action",action);body.put("peerUid",peer);SupabaseGameApi.call(API,body,new SimpleActionCallback(this,ok));}catch(Exception e){RoyalDialog.problem(this,"تعذر تجهيز العملية");} }
    /**
     * beforeId = Long.MAX_VALUE asks for the newest page. focusMessageId is sent only on fresh
     * loads, never when paging older. A failure to build the body is ignored, so no request is
     * made.
     */
    private void load(final long beforeId,final boolean prepend){ try{JSONObject p=new JSONObject();p.put("action","chat_full");p.put("peerUid",peer);p.put("beforeId",beforeId); if(!focusMessageId.isEmpty()&&!prepend)p.put("focusMessageId",focusMessageId);SupabaseGameApi.call(API,p,new ChatPageCallback(this,prepend));}catch(Exception e){}}
    /**
     * The server result is handled in MarkReadCallback, which refreshes the unread counter on
     * success and ignores failure.
     */
    private void markConversationReadServer(){try{JSONObject body=new JSONObject();body.put("action","mark_conversation_read");body.put("peerUid",peer);SupabaseGameApi.call(API,body,new MarkReadCallback(this));}catch(Exception e){}}
    private void render(JSONObject d,boolean prepend){
        // Measured before any views change. Example: scrollY 1000 and height 800 reach 1800;
        // content height 1900 minus dp(80) at density 2 (160) is 1740, so 1800 >= 1740 and the
        // list stays pinned to the bottom after reload.
        final boolean autoBottom=scroll==null||(scroll.getScrollY()+scroll.getHeight()>=messages.getHeight()-dp(80));
        final int keepY=scroll==null?0:scroll.getScrollY();
        // Keeps the previous conversationId when the page omits it, so a report still carries the
        // last known id.
        conversationId=d.optString("conversationId",conversationId);
        // A full page replaces the list, so the cursor must restart; older pages keep both and
        // only add rows.
        if(!prepend){messages.removeAllViews();oldest=Long.MAX_VALUE;}
        JSONArray a=d.optJSONArray("messages");
        // Older pages are walked from last to first because each row is inserted at index 0. For
        // [a,b,c] this inserts c, then b, then a, leaving a,b,c above the existing rows in array
        // order.
        if(a!=null)for(int i=0;i<a.length();i++)merged(prepend,a.optJSONObject(prepend?a.length()-1-i:i));
        boolean blk=d.optBoolean("blocked",false), hbp=d.optBoolean("blockedByPeer",false);
        // Own block takes priority over being blocked by the peer; only when neither flag is set
        // does the status show the normal ordering note.
        status.setText(blk?"هذا اللاعب محظور لديك":(hbp?"هذا اللاعب حظرك — لا يمكن تبادل الرسائل":"الرسالة وردودها مرتبة من الأقدم إلى الأحدث"));
        if(blockButton!=null)blockButton.setText(blk?"إلغاء الحظر":"حظر اللاعب");
        // Typing is possible only when neither side has blocked the other.
        if(input!=null)input.setEnabled(!blk&&!hbp);
        // Scroll is restored after layout through post(), because the new rows have no height yet
        // at this point. Older pages skip this, so the view stays where the reader was.
        if(!prepend)scroll.post(()->restoreScroll(autoBottom,keepY));
        SmartSync.emit("messages");
    }
    /**
     * A message without an id leaves the cursor unchanged. The timestamp keeps its first 16
     * characters with 'T' replaced by a space, which is date plus hours and minutes for ISO-8601
     * text. Bubbles take 82% of screen width, so 885 px on a 1080 px screen. Each prepended bubble
     * goes to index 0, so render() hands an older page over from its last entry to its first.
     */
    private void merged(boolean prepend,JSONObject m){if(m==null)return;long id=m.optLong("id",Long.MAX_VALUE);oldest=Math.min(oldest,id);boolean mine=m.optString("sender_uid").equals(ServerSession.uid());String subj=m.optString("subject","");String body=m.optString("body","");LinearLayout bubble=new LinearLayout(this);bubble.setOrientation(LinearLayout.VERTICAL);bubble.setPadding(dp(14),dp(10),dp(14),dp(10));bubble.setElevation(dp(4));bubble.setBackground(SocialRoyalUi.bubble(this,mine));TextView name=SocialRoyalUi.text(this,mine?"أنت":("♛ "+peerName),12,0xffffd36b);name.setTypeface(Typeface.DEFAULT,Typeface.BOLD);name.setGravity(mine?Gravity.END:Gravity.START);bubble.addView(name);if(!subj.isEmpty()){TextView st=SocialRoyalUi.text(this,"العنوان: "+subj,12,0xffffe49a);st.setTypeface(Typeface.DEFAULT,Typeface.BOLD);st.setGravity(Gravity.START);bubble.addView(st);}TextView msg=SocialRoyalUi.text(this,body,15,0xffffffff);msg.setGravity(Gravity.START);msg.setPadding(dp(4),dp(6),dp(4),dp(6));bubble.addView(msg);String time=m.optString("created_at","").replace('T',' ').replace("Z","");if(time.length()>16)time=time.substring(0,16);TextView ts=SocialRoyalUi.text(this,time,10,0xffbfd0e8);ts.setGravity(mine?Gravity.START:Gravity.END);bubble.addView(ts);LinearLayout.LayoutParams p=new LinearLayout.LayoutParams((int)(getResources().getDisplayMetrics().widthPixels*0.82f),ViewGroup.LayoutParams.WRAP_CONTENT);p.gravity=mine?Gravity.END:Gravity.START;p.setMargins(0,dp(5),0,dp(7));if(prepend)messages.addView(bubble,0,p);else messages.addView(bubble,p);}
    /**
     * Empty text sends nothing. The input stays disabled until SendCallback re-enables it, or
     * until building the body throws. In a thread, replies carry the subject with a reply prefix
     * added once: a subject of X becomes "رد: X", while a subject already starting with "رد:" is
     * sent unchanged. Outside a thread, the subject is empty.
     */
    private void send(){final String body=bj0.n(input);if(body.isEmpty())return;input.setEnabled(false);try{JSONObject p=new JSONObject();p.put("action","chat_send_subject");p.put("peerUid",peer);String useSubject=threadSubject.isEmpty()?"":(threadSubject.startsWith("رد:")?threadSubject:"رد: "+threadSubject);p.put("subject",useSubject);p.put("body",body);SupabaseGameApi.call(API,p,new SendCallback(this));}catch(Exception e){input.setEnabled(true);}}
    /**
     * conversationId may still be empty if no page has been rendered yet.
     */
    private void sendReport(){try{JSONObject body=new JSONObject();body.put("action","report");body.put("peerUid",peer);body.put("conversationId",conversationId);body.put("reason","بلاغ من داخل المحادثة الخاصة");SupabaseGameApi.call(API,body,new ReportCallback(this));}catch(Exception e){RoyalDialog.problem(this,"تعذر تجهيز البلاغ");}}
    /**
     * Nothing changes until the user confirms; the confirm action is handled by PrivateChatAction
     * with index 1.
     */
    private void block(){RoyalDialog.confirm(this,"حظر / إلغاء الحظر","سيتم تبديل حالة الحظر لهذا اللاعب. عند الحظر لن يستطيع أي منكما إرسال رسائل للآخر حتى تلغي الحظر.","إلغاء","تأكيد",new PrivateChatAction(this,1));}
    private void report(){RoyalDialog.confirm(this,"إبلاغ عن اللاعب","سيتم إرسال بلاغ للإدارة مرتبط بهذه المحادثة لمراجعته. هل تريد المتابعة؟","إلغاء","إرسال البلاغ",new PrivateChatAction(this,2));}
    /**
     * Accepts responses both with and without a data wrapper: r.data when it is a JSON object,
     * otherwise r itself, and null stays null.
     */
    private JSONObject unwrap(JSONObject r){JSONObject d=r==null?null:r.optJSONObject("data");return d==null?r:d;}

    /**
     * Handles one page request; prepend records whether it was an older page or a full reload, and
     * is passed on unchanged to rendering.
     */
    static class ChatPageCallback implements SupabaseGameApi.Callback {
        final PrivateChatActivity owner;
        final boolean prepend;

        public ChatPageCallback(PrivateChatActivity owner, boolean prepend) {
            this.owner = owner;
            this.prepend = prepend;
        }

        /**
         * Static entry points let the posted runnable reach the private delivery methods.
         */
        public static void deliverOk(ChatPageCallback callback, JSONObject d, boolean prepend) {
            callback.deliverOk(d, prepend);
        }

        public static void deliverFail(ChatPageCallback callback) {
            callback.deliverFail();
        }

        @Override
        public void ok(final JSONObject d) {
            // A page that reports unread messages triggers another mark-read request before the
            // render is queued.
            if (d.optInt("unreadCount", 0) > 0) PrivateChatActivity.markRead(owner);
            // Rendering touches views, so it goes through runOnUiThread rather than running in the
            // callback.
            owner.runOnUiThread(new JsonTaskRunner(this, d, prepend));
        }

        @Override
        public void fail(String e) {
            // On failure the existing messages stay; only the status line changes.
            owner.runOnUiThread(new IndexedRunnable(27, this));
        }

        private void deliverOk(JSONObject d, boolean prepend) {
            PrivateChatActivity.renderChat(owner, d, prepend);
        }

        private void deliverFail() {
            PrivateChatActivity.getStatus(owner).setText("تعذر تحميل المحادثة");
        }
    }

    /**
     * Marks the conversation read on the server; only success triggers the unread counter refresh.
     */
    static class MarkReadCallback implements SupabaseGameApi.Callback {
        final PrivateChatActivity owner;

        public MarkReadCallback(PrivateChatActivity owner) {
            this.owner = owner;
        }

        /**
         * Has no effect: refreshFinished has an empty body.
         */
        public static void onReadDone() {
            refreshFinished();
        }

        // Nothing left to do once the unread counter has refreshed.
        private static void refreshFinished() {}

        @Override
        public void ok(JSONObject d) {
            UnreadCounter.refreshNow(owner, new UnreadCountDoneCallback(0));
        }

        /**
         * Failure is ignored, so the unread counter keeps its last value.
         */
        @Override
        public void fail(String e) {}
    }

    /**
     * Completes a send. Both outcomes re-enable the input that send() disabled.
     */
    static class SendCallback implements SupabaseGameApi.Callback {
        final PrivateChatActivity owner;

        public SendCallback(PrivateChatActivity owner) {
            this.owner = owner;
        }

        public static void showSendFailure(SendCallback callback, String error) {
            callback.deliverFail(error);
        }

        public static void reloadAfterSend(SendCallback callback) {
            callback.reloadConversation();
        }

        public static void showSendSuccess(SendCallback callback, JSONObject data) {
            callback.deliverOk(data);
        }

        @Override
        public void ok(final JSONObject data) {
            // Success and failure are posted to the main thread, because both change views.
            owner.runOnUiThread(new ActionRunnable(this, 27, data));
        }

        @Override
        public void fail(final String error) {
            owner.runOnUiThread(new ActionRunnable(this, 28, error));
        }

        private void reloadConversation() {
            PrivateChatActivity.reloadLatest(owner);
        }

        /**
         * The cleared input and the emitted "messages" event happen before the response is
         * checked, so they occur whether or not the reply carries a page.
         */
        private void deliverOk(JSONObject data) {
            PrivateChatActivity.getInput(owner).setEnabled(true);
            PrivateChatActivity.getInput(owner).setText("");
            SmartSync.emit("messages");
            JSONObject response = PrivateChatActivity.unwrapData(owner, data);
            // If the send reply already contains messages it is rendered as a full page; otherwise
            // the newest page is fetched. Either way the list ends up reloaded, not appended.
            if (response != null && response.has("messages")) {
                PrivateChatActivity.renderChat(owner, response, false);
                PrivateChatActivity.getStatus(owner).setText("تم الإرسال • تم تحديث المحادثة فورًا");
                // A second task is queued 350 ms after the immediate render, using the main
                // looper.
                new Handler(Looper.getMainLooper()).postDelayed(new IndexedRunnable(28, this), 350);
            } else {
                PrivateChatActivity.getStatus(owner).setText("تم الإرسال • جاري تأكيد المحادثة من السيرفر…");
                PrivateChatActivity.reloadLatest(owner);
            }
        }

        /**
         * The server error is turned into a readable message, which is shown both in the status
         * line and in a dialog.
         */
        private void deliverFail(String error) {
            PrivateChatActivity.getInput(owner).setEnabled(true);
            String msg = RoyalDialog.friendlyProblem(error);
            PrivateChatActivity.getStatus(owner).setText(msg);
            RoyalDialog.problem(owner, "تعذر إرسال الرسالة", msg);
        }
    }

    /**
     * Report outcome: success shows a long toast and updates the status; failure shows only a
     * dialog.
     */
    static class ReportCallback implements SupabaseGameApi.Callback {
        final PrivateChatActivity owner;

        public ReportCallback(PrivateChatActivity owner) {
            this.owner = owner;
        }

        public static void showReportSent(ReportCallback callback) {
            callback.deliverOk();
        }

        public static void showReportFailure(ReportCallback callback, String e) {
            callback.deliverFail(e);
        }

        @Override
        public void ok(JSONObject d) {
            owner.runOnUiThread(new IndexedRunnable(29, this));
        }

        @Override
        public void fail(final String e) {
            owner.runOnUiThread(new ActionRunnable(this, 29, e));
        }

        private void deliverOk() {
            GameToast.makeText(owner, "تم إرسال البلاغ للإدارة", Toast.LENGTH_LONG).show();
            PrivateChatActivity.getStatus(owner).setText("تم تسجيل البلاغ بنجاح");
        }

        private void deliverFail(String e) {
            RoyalDialog.problem(owner, "تعذر إرسال البلاغ", RoyalDialog.friendlyProblem(e));
        }
    }

    /**
     * Shared by actions that need only the peer, such as the block toggle; okMessage is the toast
     * text for success.
     */
    static class SimpleActionCallback implements SupabaseGameApi.Callback {
        final PrivateChatActivity owner;
        final String okMessage;

        public SimpleActionCallback(PrivateChatActivity owner, String okMessage) {
            this.owner = owner;
            this.okMessage = okMessage;
        }

        public static void showActionSuccess(SimpleActionCallback callback, String message) {
            callback.deliverOk(message);
        }

        public static void showActionFailure(SimpleActionCallback callback, String error) {
            callback.deliverFail(error);
        }

        @Override
        public void ok(JSONObject d) {
            owner.runOnUiThread(new PrivateChatTask(this, okMessage, 0));
        }

        @Override
        public void fail(final String e) {
            owner.runOnUiThread(new PrivateChatTask(this, e, 1));
        }

        /**
         * After a successful action, reloading the newest page lets render() refresh the block
         * status, the button label and whether typing is allowed.
         */
        private void deliverOk(String message) {
            GameToast.makeText(owner, message, Toast.LENGTH_SHORT).show();
            SmartSync.emit("messages");
            PrivateChatActivity.reloadLatest(owner);
        }

        private void deliverFail(String error) {
            RoyalDialog.problem(owner, "تعذر تنفيذ العملية", RoyalDialog.friendlyProblem(error));
        }
    }
}
