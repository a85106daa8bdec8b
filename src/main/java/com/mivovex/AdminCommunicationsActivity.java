/*
 * Admin screen for messaging players. It builds its whole layout in code, checks the admin's
 * permission, then sends every request to one communications endpoint, with an "action" field that
 * picks the operation. An overview response fills the summary, the server checkboxes and the popup
 * list, then loads a paged, searchable email list. Pasted or file-loaded email lists are sent raw
 * for import. Email campaigns and in-game popups use the same server targeting from putTargets,
 * and each is sent only after a confirmation dialog. All requests share the status line for
 * progress, success text or a failure message.
 */
package com.mivovex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminCommunicationsActivity extends Activity {
    /**
     * Request code that links the document picker started in pickTxt to onActivityResult; results
     * with any other code are ignored.
     */
    private static final int PICK_EMAIL_TXT=901;
    private LinearLayout root,serverBox,emailRows,broadcastRows;
    private TextView summary,status,pageInfo;
    private CheckBox allOpen,includeManual;
    /**
     * Maps each server id to its checkbox, in the order the overview returned them. putTargets
     * reads the checked entries, and renderServers clears and refills the map on every overview.
     */
    private final LinkedHashMap<String,CheckBox> servers=new LinkedHashMap<>();
    private EditText emailSearch,manualEmails,subject,heading,emailBody,buttonText,buttonUrl,broadcastTitle,broadcastBody,continueText,hours;
    private Button sendEmail,prev,next;
    /**
     * Zero-based page of the email list; it is sent to the server as is and shown plus one, so
     * page 0 reads as page 1.
     */
    private int emailPage=0;
    /**
     * Set only from the overview response. createEmail checks it before building a campaign, so
     * nothing is queued before the first overview arrives or while the server reports delivery
     * unavailable.
     */
    private boolean emailReady=false;

    /**
     * The views are built before verify runs, so the permission callback can fill summary, status
     * and the lists.
     */
    @Override public void onCreate(Bundle state){super.onCreate(state);build();verify();}
        /**
         * Shared factory for white, padded labels, with sp as the text size; callers recolor or
         * recenter the result as needed.
         */
        private TextView tv(String s,int sp){TextView x=new TextView(this);x.setText(s);x.setTextSize(sp);x.setTextColor(Color.WHITE);x.setPadding(10,12,10,12);x.setGravity(Gravity.START);return x;}
    
    
        /**
         * Buttons keep their text case as written and get the shared RoyalUi styling.
         */
        private Button btn(String s){Button b=new Button(this);b.setText(s);b.setAllCaps(false);b.setTextSize(16);RoyalUi.button(b);return b;}
    /**
     * Builds one scrolling column, top to bottom: title, summary, target servers, email search and
     * paging, manual import, campaign form, popup form, recent popups, status, refresh and back.
     * Search resets to page 0 before loading, and Previous only steps back while above page 0.
     * Next relies on renderEmails disabling it when the server reports no more pages.
     */
    private void build(){ScrollView sv=new ScrollView(this);sv.setBackgroundColor(0xFF071426);root=new LinearLayout(this);root.setOrientation(LinearLayout.VERTICAL);root.setPadding(24,28,24,48);TextView title=tv("مركز الرسائل والبريد",27);title.setTextColor(0xFFF0C24F);title.setGravity(Gravity.CENTER);root.addView(title);summary=tv("جاري تحميل البيانات…",15);summary.setTextColor(0xFF91D7FF);root.addView(summary);sec("السيرفرات المستهدفة");allOpen=new CheckBox(this);allOpen.setText("كل السيرفرات المفتوحة");allOpen.setTextColor(Color.WHITE);allOpen.setChecked(true);allOpen.setOnCheckedChangeListener(new CompoundButtonCheckDispatcher(this,0));root.addView(allOpen);serverBox=new LinearLayout(this);serverBox.setOrientation(LinearLayout.VERTICAL);root.addView(serverBox);sec("قائمة البريد — فلترة التكرار عند الإرسال");LinearLayout search=new LinearLayout(this);search.setGravity(Gravity.CENTER_VERTICAL);emailSearch=input("بحث في الإيميلات",false);search.addView(emailSearch,new LinearLayout.LayoutParams(0,52,1));Button sb=btn("بحث");sb.setOnClickListener(new AdminCommunicationsClickDispatcher(this,4));search.addView(sb,new LinearLayout.LayoutParams(90,52));root.addView(search);emailRows=new LinearLayout(this);emailRows.setOrientation(LinearLayout.VERTICAL);root.addView(emailRows);LinearLayout pg=new LinearLayout(this);pg.setGravity(Gravity.CENTER);prev=btn("السابق");prev.setOnClickListener(new AdminCommunicationsClickDispatcher(this,5));next=btn("التالي");next.setOnClickListener(new AdminCommunicationsClickDispatcher(this,6));pageInfo=tv("",13);pageInfo.setGravity(Gravity.CENTER);
        pg.addView(prev,new LinearLayout.LayoutParams(100,48));pg.addView(pageInfo,new LinearLayout.LayoutParams(0,48,1));pg.addView(next,new LinearLayout.LayoutParams(100,48));root.addView(pg);
        // Paste imports the box's text. The TXT button opens a picker, and the file's text lands
        // in the same box and is imported the same way.
        sec("إضافة إيميلات خارجية");manualEmails=input("الصق الإيميلات هنا — سطر/فاصلة/مسافة، وسيتم حذف المكرر تلقائيًا",true);manualEmails.setMinLines(5);root.addView(manualEmails);LinearLayout mrow=new LinearLayout(this);mrow.setGravity(Gravity.CENTER);Button add=btn("إضافة Copy/Paste");add.setOnClickListener(new AdminCommunicationsClickDispatcher(this,7));Button txt=btn("استيراد TXT");txt.setOnClickListener(new AdminCommunicationsClickDispatcher(this,8));mrow.addView(add,new LinearLayout.LayoutParams(0,52,1));mrow.addView(txt,new LinearLayout.LayoutParams(0,52,1));root.addView(mrow);
        // The send button stays enabled until the first overview sets it from emailReady, which is
        // why createEmail checks emailReady again itself.
        sec("إرسال بريد منسق");includeManual=new CheckBox(this);includeManual.setText("ضم الإيميلات المضافة يدويًا للحملة");includeManual.setTextColor(Color.WHITE);includeManual.setChecked(true);root.addView(includeManual);subject=input("Subject / موضوع البريد",false);heading=input("العنوان داخل الرسالة",false);emailBody=input("نص الرسالة",true);buttonText=input("نص زر اختياري",false);buttonUrl=input("رابط الزر الاختياري https://...",false);root.addView(subject);root.addView(heading);root.addView(emailBody);root.addView(buttonText);root.addView(buttonUrl);sendEmail=btn("وضع البريد في طابور الإرسال");sendEmail.setOnClickListener(new AdminCommunicationsClickDispatcher(this,0));root.addView(sendEmail,new LinearLayout.LayoutParams(-1,56));
        // The hours field accepts digits only; an empty or unparsable value becomes 0 in
        // createBroadcast.
        sec("رسالة إجبارية داخل اللعبة");broadcastTitle=input("عنوان الـ Popup",false);broadcastBody=input("نص الرسالة",true);continueText=input("كلمة زر الاستمرار — الافتراضي استمرار",false);hours=input("مدة الظهور بالساعات — 0 بدون انتهاء",false);hours.setInputType(InputType.TYPE_CLASS_NUMBER);root.addView(broadcastTitle);root.addView(broadcastBody);root.addView(continueText);root.addView(hours);Button pop=btn("نشر Popup إجباري");pop.setOnClickListener(new AdminCommunicationsClickDispatcher(this,1));root.addView(pop,new LinearLayout.LayoutParams(-1,56));
        // Refresh reruns the full overview, which also reloads the current email page.
        sec("آخر الرسائل الإجبارية");broadcastRows=new LinearLayout(this);broadcastRows.setOrientation(LinearLayout.VERTICAL);root.addView(broadcastRows);status=tv("",14);status.setTextColor(0xFFF0C24F);status.setGravity(Gravity.CENTER);root.addView(status);Button ref=btn("تحديث");ref.setOnClickListener(new AdminCommunicationsClickDispatcher(this,2));root.addView(ref);Button back=btn("العودة");back.setOnClickListener(new AdminCommunicationsClickDispatcher(this,3));root.addView(back);sv.addView(root);setContentView(sv);}
    /**
     * Gold section heading added straight to root, so sections appear in the order they are
     * called.
     */
    private void sec(String s){TextView t=tv(s,19);t.setTextColor(0xFFFFD36B);t.setGravity(Gravity.CENTER);t.setPadding(8,24,8,10);root.addView(t);}
    /**
     * When m is true the field becomes multi-line with text anchored to the top; otherwise it
     * keeps the default input type.
     */
    private EditText input(String h,boolean m){EditText e=new EditText(this);e.setHint(h);e.setTextColor(Color.WHITE);e.setHintTextColor(0xFF8FA3B7);e.setPadding(14,12,14,12);e.setGravity(Gravity.START);if(m){e.setMinLines(4);e.setGravity(Gravity.TOP|Gravity.START);e.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);}return e;}
    /**
     * While the all-open box is checked, the server boxes are disabled but keep their checked
     * state, and putTargets ignores them.
     */
    private void syncServers(){for(CheckBox c:servers.values())c.setEnabled(!allOpen.isChecked());}
    /**
     * Refreshes the admin's role first. The screen's data loads only when the refresh succeeds and
     * the "manage_server" permission is present; any other outcome shows a toast and closes the
     * activity. The result is moved to the UI thread before any view is touched.
     */
    private void verify(){AdminRoleManager.refresh(this,new AdminCommunicationsCallbackDispatcher(this,0));}
    public static void postVerifyResult(AdminCommunicationsActivity a,String type,boolean ok,String msg){a.runOnUiThread(new AdminSettingsTask(a,ok,1));}
    public static void onPermissionChecked(AdminCommunicationsActivity a,boolean ok){if(ok&&AdminRoleManager.hasPermission(a,"manage_server"))a.overview();else {GameToast.makeText(a,"ليس لديك صلاحية الرسائل العامة",Toast.LENGTH_LONG).show();a.finish();}}
    /**
     * Loads the dashboard in one request. Missing fields fall back to false, 0 or no list, so the
     * screen still renders.
     */
    private void overview(){call("overview",new JSONObject(),new AdminCommunicationsCallbackDispatcher(this,4));}
    private void applyOverview(JSONObject o){
        emailReady=o.optBoolean("emailDeliveryReady",false);
        summary.setText("إيميلات لاعبين فريدة: "+o.optLong("currentUniqueEmails",0)+"\nإيميلات مضافة يدويًا: "+o.optLong("manualUniqueEmails",0)+"\nالإجمالي بعد حذف التكرار: "+o.optLong("combinedUniqueEmails",0)+"\nسجل البريد المحفوظ: "+o.optLong("archivedUniqueEmails",0)+(emailReady?"\nإرسال البريد: جاهز":"\nإرسال البريد: يحتاج ربط Worker/مزود بريد"));
        sendEmail.setEnabled(emailReady);
        renderServers(o.optJSONArray("servers"));
        // The email list loads only after the overview succeeds, keeping the current page and
        // search text.
        renderBroadcasts(o.optJSONArray("broadcasts"));loadEmails();}
    /**
     * Rebuilds the server boxes from scratch and skips entries that aren't objects. A missing name
     * falls back to the id, and each box carries its id as a tag. New boxes start unchecked, so
     * earlier selections are dropped on each overview; syncServers then applies the current
     * enabled state.
     */
    private void renderServers(JSONArray a){serverBox.removeAllViews();servers.clear();if(a==null)return;for(int i=0;i<a.length();i++){JSONObject s=a.optJSONObject(i);if(s==null)continue;String id=s.optString("id"),name=s.optString("name",id);CheckBox c=new CheckBox(this);c.setText(name+" ("+id+") — "+s.optInt("players")+" لاعب");c.setTextColor(Color.WHITE);c.setTag(id);serverBox.addView(c);servers.put(id,c);}syncServers();}
    /**
     * Sends the trimmed search text and current page. The null check covers a call made before the
     * field exists. A JSON error is swallowed and leaves the list as it was.
     */
    private void loadEmails(){try{JSONObject b=new JSONObject();b.put("query",emailSearch==null?"":emailSearch.getText().toString().trim());b.put("page",emailPage);call("emails",b,new AdminCommunicationsCallbackDispatcher(this,0));}catch(Exception ignored){}}
    /**
     * An empty servers string marks the email as coming only from an external list. A manual flag
     * alongside servers adds the external list as a second source. The account count shows only
     * above 1: accounts 3 adds it, accounts 1 does not. Paging buttons follow emailPage and the
     * server's hasMore flag.
     */
    private void renderEmails(JSONArray a,boolean more){emailRows.removeAllViews();int n=a==null?0:a.length();for(int i=0;i<n;i++){JSONObject o=a.optJSONObject(i);if(o==null)continue;String src=o.optString("servers");if(src.isEmpty())src="قائمة خارجية";else if(o.optBoolean("manual"))src+=" + قائمة خارجية";TextView v=tv(o.optString("email")+"\nالمصدر: "+src+(o.optInt("accounts")>1?" • حسابات: "+o.optInt("accounts"):""),14);v.setTextColor(0xFFD9E8F4);emailRows.addView(v);}if(n==0)emailRows.addView(tv("لا توجد نتائج",14));pageInfo.setText("صفحة "+(emailPage+1));prev.setEnabled(emailPage>0);next.setEnabled(more);}
    /**
     * Asks the system picker for an openable text file; if starting it throws, the status line
     * reports it.
     */
    private void pickTxt(){try{Intent i=new Intent(Intent.ACTION_OPEN_DOCUMENT);i.addCategory(Intent.CATEGORY_OPENABLE);i.setType("text/*");startActivityForResult(i,PICK_EMAIL_TXT);}catch(Throwable e){status.setText("تعذر فتح اختيار ملف TXT");}}
    /**
     * Cancelled picks and other requests are ignored. The file is read on a new thread so the UI
     * isn't blocked.
     */
    @Override public void onActivityResult(int r,int c,Intent d){super.onActivityResult(r,c,d);if(r!=PICK_EMAIL_TXT||c!=RESULT_OK||d==null||d.getData()==null)return;Uri u=d.getData();status.setText("جاري قراءة ملف الإيميلات…");new Thread(new ActivityActionTask(this,21,u)).start();}
    /**
     * Reads in 8192-byte chunks and fails once the running total passes 1800000 bytes, before that
     * chunk is kept. The bytes are decoded as UTF-8, then shown and imported on the UI thread. A
     * null stream gives empty text, which importManual rejects.
     */
    private void readTxtFile(Uri uri){try(InputStream in=getContentResolver().openInputStream(uri);ByteArrayOutputStream out=new ByteArrayOutputStream()){byte[]b=new byte[8192];int n,t=0;while(in!=null&&(n=in.read(b))>0){t+=n;if(t>1800000)throw new Exception("FILE_TOO_LARGE");out.write(b,0,n);}String text=new String(out.toByteArray(),StandardCharsets.UTF_8);runOnUiThread(new ActivityActionTask(this,22,text));}catch(Exception e){runOnUiThread(new MultiTaskRunnable(12,this));}}
    /**
     * Blank input is rejected here; anything else is sent as raw text. On success the box is
     * cleared and the overview reloads from page 0, so the counts reflect the import.
     */
    private void importManual(String raw){if(raw==null||raw.trim().isEmpty()){status.setText("الصق إيميل واحد على الأقل");return;}try{JSONObject b=new JSONObject();b.put("raw",raw);call("manual_emails_import",b,new AdminCommunicationsCallbackDispatcher(this,5));}catch(Exception e){status.setText("تعذر تجهيز قائمة الإيميلات");}}
    /**
     * With all open servers selected, serverIds is still sent but empty. Otherwise it lists the
     * checked ids in the order they were rendered.
     */
    private void putTargets(JSONObject b) throws JSONException{b.put("allOpen",allOpen.isChecked());JSONArray ids=new JSONArray();if(!allOpen.isChecked())for(Map.Entry<String,CheckBox>e:servers.entrySet())if(e.getValue().isChecked())ids.put(e.getKey());b.put("serverIds",ids);}
    /**
     * Trimmed fields are sent even when empty, and includeManual defaults to true if the checkbox
     * is missing. Nothing is sent until the admin confirms, and success reloads the overview.
     */
    private void createEmail(){if(!emailReady){status.setText("الإرسال غير مفعّل حتى يتم ربط Worker أو مزود بريد منفصل عن سيرفر اللعبة");return;}try{JSONObject b=new JSONObject();b.put("subject",subject.getText().toString().trim());b.put("heading",heading.getText().toString().trim());b.put("body",emailBody.getText().toString().trim());b.put("buttonText",buttonText.getText().toString().trim());b.put("buttonUrl",buttonUrl.getText().toString().trim());b.put("includeManual",includeManual==null||includeManual.isChecked());putTargets(b);new LocalizedAlertDialogBuilder(this).setTitle("تأكيد إرسال البريد").setMessage("سيتم فلترة الإيميلات المكررة ثم الإرسال في الخلفية للسيرفرات المحددة.").setNegativeButton("إلغاء",null).setPositiveButton("إرسال",new AdminCommunicationsDialogClickDispatcher(this,b,0)).show();}catch(Exception e){status.setText("راجع بيانات الرسالة");}}
    /**
     * After a confirmed post, the title and body are cleared but the continue text and hours are
     * kept. The overview then reloads so the new popup appears in the list.
     */
    private void createBroadcast(){try{JSONObject b=new JSONObject();b.put("title",broadcastTitle.getText().toString().trim());b.put("body",broadcastBody.getText().toString().trim());b.put("continueText",continueText.getText().toString().trim());long h=0;try{h=Long.parseLong(hours.getText().toString().trim());}catch(Exception ignored){}b.put("hours",h);putTargets(b);new LocalizedAlertDialogBuilder(this).setTitle("نشر رسالة إجبارية").setMessage("ستظهر للاعبين المستهدفين ولا تختفي إلا من × أو زر الاستمرار.").setNegativeButton("إلغاء",null).setPositiveButton("نشر",new AdminCommunicationsDialogClickDispatcher(this,b,1)).show();}catch(Exception e){status.setText("راجع بيانات الـ Popup");}}
    /**
     * Only active rows get a stop button, each bound to its own row's id. After a stop succeeds,
     * the overview reloads and the row shows as stopped.
     */
    private void renderBroadcasts(JSONArray a){broadcastRows.removeAllViews();if(a==null||a.length()==0){broadcastRows.addView(tv("لا توجد رسائل بعد",14));return;}for(int i=0;i<a.length();i++){JSONObject o=a.optJSONObject(i);if(o==null)continue;LinearLayout row=new LinearLayout(this);row.setGravity(Gravity.CENTER_VERTICAL);row.addView(tv((o.optBoolean("active")?"● نشطة — ":"○ متوقفة — ")+o.optString("title"),14),new LinearLayout.LayoutParams(0,-2,1));if(o.optBoolean("active")){Button st=btn("إيقاف");String id=o.optString("id");st.setOnClickListener(new ActionClickListener2(this,1,id));row.addView(st,new LinearLayout.LayoutParams(90,48));}broadcastRows.addView(row);}}
    /**
     * Writes the action name into the caller's body object before sending. Both outcomes run on
     * the UI thread: success clears the status and passes the response to done, while failure
     * shows a friendly message and done never runs.
     */
    private void call(String action,JSONObject body,Done done){try{body.put("action",action);status.setText("جاري الاتصال…");SupabaseGameApi.call(BackendConfig.ADMIN_COMMUNICATIONS_URL,body,new RequestCallback(this,done));}catch(Exception e){status.setText("تعذر تجهيز الطلب");}}
    /**
     * One-method callback that receives a successful response on the UI thread.
     */
    public interface Done{void go(JSONObject data);}

    // Entry points invoked by the listener, dispatcher, task and callback classes of this screen.
    public static void onCreateEmailClick(AdminCommunicationsActivity a,View v){a.createEmail();}
    public static void onBroadcastClick(AdminCommunicationsActivity a,View v){a.createBroadcast();}
    public static void onRefreshClick(AdminCommunicationsActivity a,View v){a.overview();}
    public static void onBackClick(AdminCommunicationsActivity a,View v){a.finish();}
    public static void onSearchEmailsClick(AdminCommunicationsActivity a,View v){a.emailPage=0;a.loadEmails();}
    public static void onPrevPageClick(AdminCommunicationsActivity a,View v){if(a.emailPage>0){a.emailPage--;a.loadEmails();}}
    public static void onNextPageClick(AdminCommunicationsActivity a,View v){a.emailPage++;a.loadEmails();}
    public static void onImportManualClick(AdminCommunicationsActivity a,View v){a.importManual(a.manualEmails.getText().toString());}
    public static void onPickTxtClick(AdminCommunicationsActivity a,View v){a.pickTxt();}
    public static void onAllOpenChanged(AdminCommunicationsActivity a,CompoundButton b,boolean c){a.syncServers();}
    public static void stopBroadcast(AdminCommunicationsActivity a,String id,View v){try{JSONObject b=new JSONObject();b.put("broadcastId",id);a.call("broadcast_stop",b,new AdminCommunicationsCallbackDispatcher(a,3));}catch(Exception ignored){}}
    public static void confirmEmailCampaign(AdminCommunicationsActivity a,JSONObject b,DialogInterface d,int w){a.call("email_campaign_create",b,new AdminCommunicationsCallbackDispatcher(a,1));}
    public static void confirmBroadcast(AdminCommunicationsActivity a,JSONObject b,DialogInterface d,int w){a.call("broadcast_create",b,new AdminCommunicationsCallbackDispatcher(a,2));}
    public static void applyOverview(AdminCommunicationsActivity a,JSONObject o){a.applyOverview(o);}
    public static void renderEmailsFromResponse(AdminCommunicationsActivity a,JSONObject o){a.renderEmails(o.optJSONArray("emails"),o.optBoolean("hasMore",false));}
    public static void onEmailCampaignCreated(AdminCommunicationsActivity a,JSONObject r){a.status.setText(r.optString("message","تم إنشاء الحملة"));a.overview();}
    public static void onBroadcastCreated(AdminCommunicationsActivity a,JSONObject r){a.status.setText(r.optString("message","تم النشر"));a.broadcastTitle.setText("");a.broadcastBody.setText("");a.overview();}
    public static void onBroadcastStopped(AdminCommunicationsActivity a,JSONObject r){a.overview();}
    public static void onManualImported(AdminCommunicationsActivity a,JSONObject out){a.status.setText(out.optString("message","تمت إضافة الإيميلات"));a.manualEmails.setText("");a.emailPage=0;a.overview();}
    public static void readTxtFile(AdminCommunicationsActivity a,Uri uri){a.readTxtFile(uri);}
    public static void onTxtLoaded(AdminCommunicationsActivity a,String text){a.manualEmails.setText(text);a.importManual(text);}
    public static void onTxtReadFailed(AdminCommunicationsActivity a){a.status.setText("ملف TXT كبير جدًا أو غير قابل للقراءة");}
    public static void dispatchOk(AdminCommunicationsActivity a,Done done,JSONObject d){a.status.setText("");done.go(d);}
    /** The failure side of RequestCallback. */
    interface SendCallback{static void showMessage(SendCallback c,String m){((RequestCallback)c).activity.status.setText(RoyalDialog.friendlyProblem(m));}}

    /**
     * Callback shared by every communications request. Both outcomes run on the UI thread: success
     * clears the status and passes the response to done, while failure shows a friendly message and
     * done never runs.
     */
    static class RequestCallback implements SupabaseGameApi.Callback, AdminCommunicationsActivity.SendCallback {
       final AdminCommunicationsActivity activity;
       final AdminCommunicationsActivity.Done done;

       public RequestCallback(AdminCommunicationsActivity activity, AdminCommunicationsActivity.Done done) {
          this.activity = activity;
          this.done = done;
       }

       @Override
       public void ok(JSONObject d) {
          this.activity.runOnUiThread(new ActionRunnable2(1, this, this.done, d));
       }

       @Override
       public void fail(String m) {
          this.activity.runOnUiThread(new DispatchRunnable(this, 5, m));
       }

       public static void dispatchOk(RequestCallback callback, AdminCommunicationsActivity.Done done, JSONObject d) {
          AdminCommunicationsActivity.dispatchOk(callback.activity, done, d);
       }
    }
}
