/*
 * Lets the player send food, wood, stone and iron from a source village to another village, either
 * another player's or one of their own. onCreate reads the target and source from the intent,
 * builds a scrolling form with one row per resource, and requests state from the market endpoint.
 * WalletCallback fills in each row's own stock and the target's free storage, and decides whether
 * sending is allowed. confirm checks the typed amounts against that state before a confirmation
 * dialog, and go posts the transfer. SendCallback then applies the returned wallet, saves it
 * locally and reloads state. The arrays available, targetFree, keys and names share one index
 * order, 0 to 3.
 */
package com.mivovex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

public class ResourceTransferActivity extends Activity {
    /**
     * Uid of the receiving player. onCreate falls back to the signed-in player's uid, which makes
     * this a transfer between the player's own villages.
     */
    String uid = "";
    private String name = "";
    /**
     * A value of 0 means no village was given, and the id is then left out of both requests.
     */
    long targetVillageId = 0;
    private String targetVillageName = "";
    long sourceVillageId = 0;
    private final EditText[] amountInputs = new EditText[4];
    /**
     * Own stock per resource, never negative once loaded. It stays 0 until WalletCallback fills
     * it, so confirm rejects any positive amount before then.
     */
    final long[] available = new long[4];
    // Long.MAX_VALUE marks a target capacity that is not known yet
    final long[] targetFree = {Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE};
    /**
     * JSON field names, used both to read wallet and storage objects and to write the transfer
     * amounts.
     */
    final String[] keys = {"food", "wood", "stone", "iron"};
    final String[] names = {"القمح", "الخشب", "الحجر", "الحديد"};
    TextView status;
    Button send;

    @Override public void onCreate(Bundle saved) {
        super.onCreate(saved);
        uid = getIntent().getStringExtra("target_uid");
        if (uid == null || uid.trim().isEmpty()) uid = ServerSession.uid(this);
        name = getIntent().getStringExtra("target_name");
        // Accepts either extra name for the target village and prefers the snake_case one; the
        // value is 0 when neither extra is present.
        targetVillageId = getIntent().getLongExtra("target_village_id", getIntent().getLongExtra("targetVillageId", 0));
        targetVillageName = getIntent().getStringExtra("target_village_name");
        if (targetVillageName == null) targetVillageName = "";
        sourceVillageId = getIntent().getLongExtra("source_village_id", ActiveVillage.id(this));
        // build must run before loadWallet, because the callbacks write to status, send and the
        // tagged row labels that build creates.
        build();
        loadWallet();
    }
    private void build() {
        ViewGroup root = SocialRoyalUi.page(this);
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(16), dp(22), dp(16), dp(28));
        box.setBackgroundColor(Color.TRANSPARENT);
        String target = name == null || name.trim().isEmpty() ? "اللاعب" : name;
        // With a village name of "North" and no player name, the title target reads "North • "
        // followed by the default player word.
        if (!targetVillageName.isEmpty()) target = targetVillageName + " • " + target;
        TextView title = makeLabel("تعزيز موارد إلى " + target, 25, 0xFFFFD36B);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); box.addView(title);
        status = makeLabel("جارٍ تحميل موارد قريتك وسعة القرية المستقبلة…", 13, 0xFFFFFFFF); box.addView(status);
        for (int index = 0; index < 4; index++) box.addView(row(index), new LinearLayout.LayoutParams(-1, dp(78)));
        Button all = new Button(this); all.setText("الكل المتاح الذي يستوعبه المخزن"); RoyalUi.button(all);
        all.setOnClickListener(view -> fillAllMax(view)); box.addView(all, new LinearLayout.LayoutParams(-1, dp(52)));
        // The button starts disabled, and WalletCallback is the only code here that turns it on.
        send = new Button(this); send.setText("إرسال تعزيز الموارد"); RoyalUi.green(send); send.setEnabled(false);
        send.setOnClickListener(new ResourceTransferClickListener(this, 0)); box.addView(send, new LinearLayout.LayoutParams(-1, dp(58)));
        scroll.addView(box); root.addView(scroll, new FrameLayout.LayoutParams(-1, -1)); setContentView(root);
    }
    private View row(int index) {
        LinearLayout row = new LinearLayout(this); row.setGravity(Gravity.CENTER_VERTICAL); row.setLayoutDirection(android.util.LayoutDirection.RTL);
        // The tag "r0" to "r3" lets the callbacks find this label later through findViewWithTag
        // and rewrite the stock and capacity text.
        TextView label = makeLabel(names[index] + "\nعندك: 0 • الهدف يستوعب: …", 13, 0xFFFFFFFF); label.setTag("r" + index);
        row.addView(label, new LinearLayout.LayoutParams(0, -1, 0.40f));
        amountInputs[index] = new EditText(this); amountInputs[index].setInputType(InputType.TYPE_CLASS_NUMBER); amountInputs[index].setSingleLine(true);
        amountInputs[index].setGravity(Gravity.CENTER); amountInputs[index].setHint("0"); RoyalUi.input(amountInputs[index]); row.addView(amountInputs[index], new LinearLayout.LayoutParams(0, dp(52), .35f));
        Button max = new Button(this); max.setText("الكل"); RoyalUi.button(max); max.setOnClickListener(new IndexedClickListener(index, 5, this));
        row.addView(max, new LinearLayout.LayoutParams(0, dp(52), .25f)); return row;
    }
    void loadWallet() {
        try {
            JSONObject body = new JSONObject(); body.put("action", "state"); body.put("targetUid", uid);
            // Ids of 0 or less are omitted, so the server picks its own default village.
            if (targetVillageId > 0) body.put("targetVillageId", targetVillageId); if (sourceVillageId > 0) body.put("sourceVillageId", sourceVillageId);
            SupabaseGameApi.call(BackendConfig.MARKET_CORE_URL, body, new WalletCallback(this));
        } catch (Exception ignored) { status.setText("تعذر تحميل الموارد"); }
    }
    /**
     * Caps own stock by the target's free space and clamps the result at 0. For example, with 500
     * available and 120 free it returns 120. When capacity is unknown (Long.MAX_VALUE) it returns
     * the full 500.
     */
    long sendable(int index) { long free = targetFree[index]; return Math.max(0, Math.min(available[index], free == Long.MAX_VALUE ? available[index] : free)); }
    private void onConfirmClicked(View view) { confirm(); }
    /**
     * Static entry points that forward to the private instance methods, so outside listener and
     * callback objects can reach them.
     */
    static void onSendClick(ResourceTransferActivity a, View view) { a.onConfirmClicked(view); }
    static void onCancelClick(ResourceTransferActivity a, View view) { a.finish(); }
    static void fillRowMax(ResourceTransferActivity a, int index, View view) { a.fillRowMax(index, view); }
    static void sendTransfer(ResourceTransferActivity a, long[] values) { a.go(values); }
    private void fillAllMax(View view) { for (int index = 0; index < 4; index++) amountInputs[index].setText(String.valueOf(sendable(index))); }
    private void fillRowMax(int index, View view) { amountInputs[index].setText(String.valueOf(sendable(index))); }
    private void confirm() {
        // Checks each row in index order and stops at the first row that exceeds own stock or a
        // known target capacity. When capacity is unknown, only own stock limits the amount.
        long values[]=new long[4]; long total=0; for(int index=0;index<4;index++){values[index]=readAmount(index); if(values[index]>available[index]){RoyalDialog.problem(this,names[index]+" أكبر من المتاح في قريتك.");return;} if(targetFree[index]!=Long.MAX_VALUE&&values[index]>targetFree[index]){RoyalDialog.problem(this,"القرية المستقبلة لا تستوعب هذه الكمية من "+names[index]+". المساحة المتاحة: "+targetFree[index]);return;} total+=values[index];}
        // A total of 0 means every field was empty, zero or unparseable, or the "all" buttons
        // filled in zeros.
        if(total<=0){RoyalDialog.problem(this,"لا توجد مساحة متاحة في القرية المستقبلة لهذه الكمية، أو لم تحدد موارد للإرسال.");return;}
        String target=name==null||name.trim().isEmpty()?"اللاعب":name; StringBuilder message=new StringBuilder("إلى: ").append(target).append("\n\n"); for(int index=0;index<4;index++) if(values[index]>0) message.append(names[index]).append(": ").append(values[index]).append("\n"); message.append("\nلن يتم خصم أي مورد إذا لم تستطع القرية المستقبلة استلام الكمية.");
        // The checked amounts travel with the dialog callback, so go later sends exactly what was
        // shown in the confirmation message.
        RoyalDialog.confirm(this,"تأكيد تعزيز الموارد",message.toString().trim(),"إلغاء","إرسال",new MultiTypeCallback(this,0,values));
    }
    private void go(long[] values) {
        // Disabling the button prevents a second send while this one is in flight. If building the
        // request throws, the button is enabled again. On success, only the later wallet reload
        // decides whether it comes back.
        send.setEnabled(false); status.setText("جارٍ إرسال الموارد…");
        try {
            JSONObject body=new JSONObject();body.put("action","transfer");body.put("targetUid",uid);if(targetVillageId>0)body.put("targetVillageId",targetVillageId);if(sourceVillageId>0)body.put("sourceVillageId",sourceVillageId);
            // All four keys are sent even when zero, so the server always receives a complete set
            // of amounts.
            for(int index=0;index<4;index++) body.put(keys[index],values[index]);
            SupabaseGameApi.call(BackendConfig.MARKET_CORE_URL,body,new SendCallback(this));
        } catch(Exception ignored){send.setEnabled(true);}
    }
    /**
     * Looks for the wallet under the response's "data" object, or else at the top level. It
     * returns false unless all four keys are present, leaving the balances untouched. Otherwise it
     * stores the clamped balances in the local save preferences and rewrites each row label. It
     * leaves targetFree as it was until the next reload.
     */
    boolean applyTransferResult(JSONObject response){JSONObject data=response==null?null:response.optJSONObject("data");JSONObject source=data==null?response:data;JSONObject wallet=source==null?null:source.optJSONObject("wallet");if(wallet==null)return false;for(String key:keys)if(!wallet.has(key))return false;SharedPreferences.Editor editor=getSharedPreferences(ServerSession.localSaveKey(),MODE_PRIVATE).edit();for(int index=0;index<4;index++){available[index]=Math.max(0,wallet.optLong(keys[index],0));editor.putLong(keys[index],available[index]);TextView label=getWindow().getDecorView().findViewWithTag("r"+index);if(label!=null)label.setText(names[index]+"\nعندك: "+available[index]+" • الهدف يستوعب: "+(targetFree[index]==Long.MAX_VALUE?"…":targetFree[index]));}editor.apply();return true;}
    /**
     * Empty, non-numeric or out-of-range text gives 0, and a negative number is clamped to 0.
     */
    private long readAmount(int index){try{return Math.max(0,Long.parseLong(amountInputs[index].getText().toString().trim()));}catch(Exception ignored){return 0;}}
    private TextView makeLabel(String text,float size,int color){TextView label=new TextView(this);label.setText(text);label.setTextSize(size);label.setTextColor(color);label.setGravity(Gravity.CENTER);label.setPadding(dp(7),dp(6),dp(7),dp(6));return label;}
    /**
     * Converts dp to pixels with rounding and a floor of 1. For example, at density 1.5, dp(16)
     * gives 16 × 1.5 + 0.5 = 24.5, which truncates to 24.
     */
    private int dp(float dp){return Math.max(1,(int)(dp*getResources().getDisplayMetrics().density+.5f));}

    /**
     * Wallet-load callback: own stock and the target's free storage.
     */
    static class WalletCallback implements SupabaseGameApi.Callback {
        final ResourceTransferActivity activity;

        public WalletCallback(ResourceTransferActivity activity) {
            this.activity = activity;
        }

        @Override public void ok(JSONObject response) { activity.runOnUiThread(new ActivityActionTask(this, 3, response)); }

        @Override public void fail(String message) { activity.runOnUiThread(new MultiTaskRunnable(3, this)); }

        public static void invokeOkUi(WalletCallback callback, JSONObject response) {
            ResourceTransferActivity a = callback.activity;
            JSONObject wallet = response.optJSONObject("wallet");
                        // Adopts the server's villageId as the source village when one is present,
                        // so later transfers name the village the server actually used.
                        a.sourceVillageId = response.optLong("villageId", a.sourceVillageId); JSONObject target = response.optJSONObject("transferTarget"); JSONObject storage = target == null ? null : target.optJSONObject("freeStorage"); boolean canSend = false;
                        // A missing storage object leaves every capacity unknown, while a missing
                        // key inside it counts as 0 free space. The send button is enabled if any
                        // single row can send more than 0.
                        for (int index = 0; index < 4; index++) { a.available[index] = wallet == null ? 0 : Math.max(0, wallet.optLong(a.keys[index])); a.targetFree[index] = storage == null ? Long.MAX_VALUE : Math.max(0, storage.optLong(a.keys[index], 0)); if (a.sendable(index) > 0) canSend = true;
                          TextView label = a.getWindow().getDecorView().findViewWithTag("r" + index); if (label != null) label.setText(a.names[index] + "\nعندك: " + a.available[index] + " • الهدف يستوعب: " + (a.targetFree[index] == Long.MAX_VALUE ? "…" : a.targetFree[index])); }
                        // Sending is blocked when the source and target are the same village of
                        // the signed-in player, even if stock and space are available.
                        boolean self = a.sourceVillageId > 0 && a.targetVillageId > 0 && a.sourceVillageId == a.targetVillageId && a.uid.equals(ServerSession.uid(a)); a.send.setEnabled(canSend && !self);
                        // The self-transfer message takes priority over the full-storage message,
                        // and the generic hint is shown only when neither applies.
                        if (self) a.status.setText("هذه هي نفس القرية النشطة. اختر قرية أخرى لإرسال الموارد إليها.");
                        else if (target != null && target.optBoolean("full", false)) a.status.setText("مخزن القرية المستقبلة ممتلئ حاليًا. استخدم مواردها أو طوّر المخزن أولًا.");
                        else a.status.setText("اختر الكمية — زر «الكل» يرسل فقط ما يستوعبه مخزن الهدف.");
        }

        public static void invokeFailUi(WalletCallback callback) {
            // Only the status text changes here, so the send button stays disabled after a failed
            // load.
            callback.activity.status.setText("تعذر تحميل الموارد أو سعة القرية المستقبلة");
        }
    }

    /**
     * Send callback. Two reloads follow a success: one after 250 ms and another 450 ms after that,
     * about 700 ms in total. Each reload also recomputes whether the send button is enabled.
     */
    static class SendCallback implements SupabaseGameApi.Callback {
        final ResourceTransferActivity activity;

        public SendCallback(ResourceTransferActivity activity) {
            this.activity = activity;
        }

        @Override public void ok(JSONObject response) { activity.runOnUiThread(new ActivityActionTask(this, 5, response)); }

        @Override public void fail(String message) { activity.runOnUiThread(new ActivityActionTask(this, 4, message)); }

        public static void handleOk(SendCallback callback, JSONObject response) {
            ResourceTransferActivity a = callback.activity;
            // The status text tells whether the wallet in the response was applied or must still
            // come from the server. The toast differs for a transfer to one's own village.
            // SmartSync is told that resources changed before the delayed reload is posted.
            boolean applied=a.applyTransferResult(response);SmartSync.emit("resources");a.status.setText(applied?"تم الإرسال • الرصيد مؤكد من السيرفر":"تم الإرسال • جاري تحميل الرصيد من السيرفر…");GameToast.makeText(a,a.uid.equals(ServerSession.uid(a))?"تم نقل الموارد إلى قريتك الأخرى":"وصلت الموارد للاعب",1).show();new Handler(Looper.getMainLooper()).postDelayed(new MultiTaskRunnable(4, callback),250);
        }

        public static void handleOkRefresh(SendCallback callback) {
            ResourceTransferActivity a = callback.activity;
            // Calls loadWallet at once and schedules a second call 450 ms later; each call sends a
            // fresh state request that rewrites the labels and the button state.
            a.loadWallet();new Handler(Looper.getMainLooper()).postDelayed(()->a.loadWallet(),450);
        }

        public static void handleFail(SendCallback callback, String message) {
            ResourceTransferActivity a = callback.activity;
            // Re-enables the button so the player can retry, shows the server message as a dialog,
            // and reloads state in case part of the transfer took effect.
            a.send.setEnabled(true);RoyalDialog.problem(a,RoyalDialog.friendlyProblem(message));a.loadWallet();
        }
    }
}
