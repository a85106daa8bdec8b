/*
 * Lets a player move purchased gold to another player through a single backend endpoint that takes
 * an "action" field. load asks for state, searchPlayers asks for matches, and transfer sends the
 * gold; each reply comes back through its own callback class. The callbacks switch to the UI
 * thread and then call back into render, showResults or the transfer handlers. The activity fields
 * hold the wallet limits, the chosen recipient and a busy flag, and several steps read and write
 * them.
 */
package com.mivovex;

import android.app.Activity;
import android.os.Bundle;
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

import com.google.android.gms.internal.ads.bj0;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * render fills purchasedGold and the limits from the server. A max or daily value of 0 means no
 * cap, and min starts at 1. targetUid is empty until a player is picked. busy is true from the
 * moment transfer starts until TransferCallback handles the reply.
 */
public class GoldTransferActivity extends Activity { TextView balance,status,selected,history; EditText search,amount; Button send; LinearLayout results; String targetUid="",targetName="";long purchasedGold=0,min=1,max=0,daily=0,usedToday=0,feePct=0;boolean enabled=false,busy=false;
/**
 * The UI is built before load so that render has views to fill; onResume calls load again so
 * balances and history refresh each time the screen comes back.
 */
@Override public void onCreate(Bundle s){super.onCreate(s);ImmersiveUi.apply(this);build();load();}@Override public void onResume(){super.onResume();ImmersiveUi.apply(this);load();}
private void build(){ViewGroup root=SocialRoyalUi.page(this);ScrollView scroll=new ScrollView(this);ViewGroup page=SocialRoyalUi.root(this);scroll.addView(page);root.addView(scroll,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));page.addView(SocialRoyalUi.titleBar(this,R.drawable.ic_gold_store_3d,"تحويل الذهب المشترى"));page.addView(SocialRoyalUi.subtitle(this,"يمكن تحويل الذهب الذى تم شراؤه فقط. ذهب الإعلانات والمكافآت والإدارة لا يتحول."));ViewGroup stats=SocialRoyalUi.card(this,-11413);balance=SocialRoyalUi.text(this,"جارٍ تحميل المحفظة…",17,-7269);balance.setGravity(Gravity.CENTER);stats.addView(balance);page.addView(stats,layoutParams(0,8));ViewGroup searchCard=SocialRoyalUi.card(this,-7219201);searchCard.addView(SocialRoyalUi.section(this,"ابحث عن اللاعب"));LinearLayout row=new LinearLayout(this);row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);row.setGravity(Gravity.CENTER_VERTICAL);search=new EditText(this);search.setHint("اسم اللاعب أو UID");search.setSingleLine(true);search.setInputType(InputType.TYPE_CLASS_TEXT);RoyalUi.input(search);row.addView(search,new LinearLayout.LayoutParams(0,dp(52),1));Button find=SocialRoyalUi.button(this,"بحث",false);find.setOnClickListener(new GoldTransferClickListener(this,0));LinearLayout.LayoutParams fl=new LinearLayout.LayoutParams(dp(92),dp(52));fl.setMargins(dp(6),0,0,0);row.addView(find,fl);searchCard.addView(row);results=new LinearLayout(this);results.setOrientation(LinearLayout.VERTICAL);searchCard.addView(results);page.addView(searchCard,layoutParams(0,8));ViewGroup sendCard=SocialRoyalUi.card(this,-11413);selected=SocialRoyalUi.text(this,"لم يتم اختيار لاعب",16,-11413);selected.setGravity(Gravity.CENTER);sendCard.addView(selected);amount=new EditText(this);amount.setHint("كم ذهب تريد تحويله؟");amount.setSingleLine(true);amount.setInputType(InputType.TYPE_CLASS_NUMBER);RoyalUi.input(amount);sendCard.addView(amount,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp(54)));send=SocialRoyalUi.button(this,"تحويل الذهب",true);send.setEnabled(false);send.setOnClickListener(new GoldTransferClickListener(this,1));sendCard.addView(send,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp(56)));page.addView(sendCard,layoutParams(0,8));page.addView(SocialRoyalUi.section(this,"آخر التحويلات"));history=SocialRoyalUi.text(this,"لا توجد تحويلات بعد",13,-1);history.setGravity(Gravity.START);page.addView(history);status=SocialRoyalUi.text(this,"",14,-11413);status.setGravity(Gravity.CENTER);page.addView(status);Button back=SocialRoyalUi.button(this,"رجوع",false);back.setOnClickListener(new GoldTransferClickListener(this,2));page.addView(back,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp(52)));setContentView(root);}
/**
 * The call returns silently when ServerSession has no auth, and any exception while building the
 * request is dropped, so the balance text keeps its loading message.
 */
void load(){if(!ServerSession.hasAuth(this))return;try{JSONObject b=new JSONObject();b.put("action","state");SupabaseGameApi.call(BackendConfig.GOLD_TRANSFER_URL,b,new WalletCallback(this));}catch(Exception ignored){}}
static void onSearchClick(GoldTransferActivity a,View v){a.searchPlayers();}
static void onConfirmClick(GoldTransferActivity a,View v){a.confirm();}
static void onBackClick(GoldTransferActivity a,View v){a.finish();}
static void runTransfer(GoldTransferActivity a,long x){a.transfer(x);}
/**
 * Picking a player stores the uid and name, shows the name, and clears the result list; send is
 * only enabled if the server allowed transfers and none is in flight.
 */
static void onHistoryClick(GoldTransferActivity a,String uid,String name,View v){a.targetUid=uid;a.targetName=name;a.selected.setText("المستلم: "+name);a.send.setEnabled(a.enabled&&!a.busy);a.results.removeAllViews();}
/**
 * The query needs at least two characters. Old results are cleared before the request so a slow
 * reply never mixes with stale buttons.
 */
private void searchPlayers(){String q=bj0.n(search);if(q.length()<2){status.setText("اكتب حرفين على الأقل");return;}results.removeAllViews();status.setText("جارٍ البحث…");try{JSONObject b=new JSONObject();b.put("action","search");b.put("query",q);SupabaseGameApi.call(BackendConfig.GOLD_TRANSFER_URL,b,new SearchCallback(this));}catch(Exception e){status.setText("تعذر البحث");}}
/**
 * Entries that are not JSON objects are skipped; each remaining player becomes a button that
 * carries its own uid and name, falling back to an empty uid and a default label.
 */
void showResults(JSONArray players){results.removeAllViews();if(players==null||players.length()==0){status.setText("لم يتم العثور على لاعب في هذا السيرفر");return;}status.setText("");for(int i=0;i<players.length();i++){JSONObject p=players.optJSONObject(i);if(p==null)continue;String uid=p.optString("uid","");String name=p.optString("name","لاعب");Button b=SocialRoyalUi.button(this,name,false);b.setOnClickListener(new MultiArgClickListener(4,this,uid,name));results.addView(b,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp(48)));}}
/**
 * The checks run in order: parse, min, max, purchased balance, daily total. The first failure sets
 * status and stops. The balance check uses the full amount x, fee included. The fee uses integer
 * division: with feePct 5 and x 30, fee is 150/100 = 1, so the dialog shows 29 reaching the
 * recipient.
 */
private void confirm(){if(busy||targetUid.isEmpty())return;long x;try{x=Long.parseLong(amount.getText().toString().trim());}catch(Exception e){status.setText("اكتب مبلغًا صحيحًا");return;}if(x<min){status.setText("أقل تحويل "+min+" ذهب");return;}if(max>0&&x>max){status.setText("أقصى تحويل "+max+" ذهب");return;}if(x>purchasedGold){status.setText("رصيد الذهب المشترى غير كافٍ");return;}if(daily>0&&usedToday+x>daily){status.setText("المبلغ يتجاوز حد التحويل اليومي");return;}long fee=feePct*x/100;RoyalDialog.confirm(this,"تأكيد تحويل الذهب","سوف تحول "+(x-fee)+" ذهب مشتَرى إلى "+targetName+(fee>0?"\nرسوم التحويل: "+fee+" ذهب":"")+"\nمتابعة؟","إلغاء","تحويل",new TransportContextWriter(this,x));}
/**
 * Each call makes a fresh random clientTransferId for the request. If building the request throws,
 * busy and the send button are restored so the user can try again.
 */
private void transfer(long x){busy=true;send.setEnabled(false);status.setText("جارٍ تنفيذ التحويل…");try{JSONObject b=new JSONObject();b.put("action","transfer");b.put("targetUid",targetUid);b.put("amount",x);b.put("clientTransferId",UUID.randomUUID().toString());SupabaseGameApi.call(BackendConfig.GOLD_TRANSFER_URL,b,new TransferCallback(this));}catch(Exception e){busy=false;send.setEnabled(true);status.setText("تعذر تجهيز التحويل");}}
/**
 * Limits change only when the reply has a "limits" object; without one the earlier values stay.
 * Values are clamped so min is at least 1 and the rest are never negative. Send is enabled only
 * when transfers are allowed, nothing is in flight and a recipient is chosen.
 */
void render(JSONObject r){enabled=r.optBoolean("enabled",false);purchasedGold=r.optLong("purchasedGold",0);long gold=r.optLong("gold",0);long bonus=r.optLong("bonusGold",0);JSONObject l=r.optJSONObject("limits");if(l!=null){min=Math.max(1,l.optLong("min",1));max=Math.max(0,l.optLong("max",0));daily=Math.max(0,l.optLong("daily",0));usedToday=Math.max(0,l.optLong("usedToday",0));feePct=Math.max(0,l.optLong("feePct",0));}String limits="أقل تحويل: "+min+(max>0?" • أقصى: "+max:"")+(daily>0?" • اليوم: "+usedToday+" / "+daily:"")+(feePct>0?" • رسوم "+feePct+"%":"");balance.setText("إجمالي الذهب: "+gold+"\nالمشترى القابل للتحويل: "+purchasedGold+"\nالمجاني غير القابل للتحويل: "+bonus+"\n"+limits+(enabled?"":"\nالتحويل متوقف لهذا الحساب أو السيرفر"));send.setEnabled(enabled&&!busy&&!targetUid.isEmpty());renderHistory(r.optJSONArray("history"));}
/**
 * Sent entries show "amount" and received entries show "receivedAmount"; a fee and the
 * "created_at" text are added only when present, and a divider goes between entries.
 */
private void renderHistory(JSONArray items){if(items==null||items.length()==0){history.setText("لا توجد تحويلات بعد");return;}StringBuilder b=new StringBuilder();for(int i=0;i<items.length();i++){JSONObject t=items.optJSONObject(i);if(t==null)continue;boolean sent="sent".equals(t.optString("direction"));b.append(sent?"↗ ":"↙ ").append(sent?"إلى ":"من ").append(t.optString("otherName","لاعب")).append(" • ").append(t.optLong(sent?"amount":"receivedAmount")).append(" ذهب");if(t.optLong("fee")>0)b.append(" • رسوم ").append(t.optLong("fee"));String d=t.optString("created_at","");if(!d.isEmpty())b.append("\n").append(d);if(i<items.length()-1)b.append("\n────────\n");}history.setText(b.toString());}
/**
 * dp converts to pixels, rounds to nearest and never returns less than 1; 52 at density 2.75 gives
 * 143.5, which truncates to 143.
 */
private LinearLayout.LayoutParams layoutParams(int t,int b){LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);p.setMargins(0,dp(t),0,dp(b));return p;}private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));}

    /**
     * Load callback for the transfer wallet state.
     */
    static class WalletCallback implements SupabaseGameApi.Callback {
       /**
        * The activity this callback reports to; it is set once in the constructor.
        */
       final GoldTransferActivity activity;

       public WalletCallback(GoldTransferActivity activity) {
          this.activity = activity;
       }

       @Override
       public void ok(JSONObject r) {
          // The reply may arrive off the main thread, and Android views may only be touched on the
          // UI thread, so the work is posted there.
          this.activity.runOnUiThread(new ActionRunnable(this, 10, r));
       }

       @Override
       public void fail(String m) {
          this.activity.runOnUiThread(new ActionRunnable(this, 9, m));
       }

       /**
        * Passes the whole state reply to render, which sets the limits, the balance text and the
        * history.
        */
       public static void onStateLoaded(WalletCallback callback, JSONObject r) {
          callback.activity.render(r);
       }

       /**
        * Shows the failure text from RoyalDialog.friendlyProblem in the status line; the wallet
        * fields keep their previous values.
        */
       public static void onTransferFailedStub(WalletCallback callback, String m) {
          callback.activity.status.setText(RoyalDialog.friendlyProblem(m));
       }
    }

    /**
     * Search callback: lists the players the server found.
     */
    static class SearchCallback implements SupabaseGameApi.Callback {
       final GoldTransferActivity activity;

       public SearchCallback(GoldTransferActivity activity) {
          this.activity = activity;
       }

       @Override
       public void ok(JSONObject r) {
          // Posted to the UI thread because showResults adds buttons to the results layout.
          this.activity.runOnUiThread(new ActionRunnable(this, 12, r));
       }

       @Override
       public void fail(String m) {
          this.activity.runOnUiThread(new ActionRunnable(this, 11, m));
       }

       public static void onSearchLoaded(SearchCallback callback, JSONObject r) {
          // A reply with no "players" array reaches showResults as null, which is reported as no
          // player found.
          callback.activity.showResults(r.optJSONArray("players"));
       }

       public static void onSearchFailed(SearchCallback callback, String m) {
          callback.activity.status.setText(RoyalDialog.friendlyProblem(m));
       }
    }

    /**
     * Transfer callback. On success the recipient is cleared and the wallet reloaded.
     */
    static class TransferCallback implements SupabaseGameApi.Callback {
       final GoldTransferActivity activity;

       public TransferCallback(GoldTransferActivity activity) {
          this.activity = activity;
       }

       @Override
       public void ok(JSONObject r) {
          // Both outcomes run on the UI thread because they change busy, the inputs and the status
          // text.
          this.activity.runOnUiThread(new ActionRunnable(this, 13, r));
       }

       @Override
       public void fail(String m) {
          this.activity.runOnUiThread(new ActionRunnable(this, 14, m));
       }

       public static void onTransferOk(TransferCallback callback, JSONObject r) {
          GoldTransferActivity a = callback.activity;
          // The recipient is cleared before load, so the render that follows leaves send disabled
          // until a new player is picked. SmartSync.emit("resources") is then called with a
          // "resources" event.
          a.busy=false;a.amount.setText("");a.status.setText(r.optString("message","تم التحويل بنجاح"));a.targetUid="";a.targetName="";a.selected.setText("لم يتم اختيار لاعب");a.load();SmartSync.emit("resources");
       }

       public static void onTransferFailed(TransferCallback callback, String m) {
          GoldTransferActivity a = callback.activity;
          // Send comes back only if transfers are allowed and a recipient is still chosen; the
          // amount field is kept so the user can retry.
          a.busy=false;a.send.setEnabled(a.enabled&&!a.targetUid.isEmpty());a.status.setText(RoyalDialog.friendlyProblem(m));
       }
    }
}
