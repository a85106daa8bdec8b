/*
 * Builds a scrolling page with a title, subtitle, status line and back button, then asks
 * SeasonManager for "history" and adds one row per season between the status line and the button.
 * The reply is moved onto the UI thread with runOnUiThread before showHistory touches any view.
 * build must run before load, because showHistory writes to the status and list fields that build
 * creates.
 */
package com.mivovex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallOfConquerorsActivity extends Activity {
    /**
     * Vertical container that holds every row; showHistory inserts into it relative to its current
     * child count.
     */
    private LinearLayout list;
    private TextView status;

    private void build(){
        ScrollView sv=new ScrollView(this);
        sv.setBackgroundColor(0xFF071426);
        list=new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(22,30,22,45);
        TextView title=tv("🏆  قاعة الفاتحين",30,0xFFF0C24F);
        RoyalUi.title(title); list.addView(title);
        list.addView(tv("سجل أبطال المواسم وأقوى ملوك السيرفر",14,0xFFBFD0E8));
        status=tv("جاري التحميل…",15,0xFFFFFFFF); list.addView(status);
        Button back=new Button(this); back.setText("العودة إلى المدينة");
        RoyalUi.button(back); back.setOnClickListener(v->dispatchBackClick(this,v)); list.addView(back);
        sv.addView(list); setContentView(sv);
    }
    private void load(){
        SeasonManager.call("history",null,(result,success)->runOnUiThread(()->showHistory(result,success)));
    }
    /**
     * A failed call or a null reply sets an error message. A reply with a missing or empty
     * "history" array sets a different message. Otherwise the loading text is cleared and the rows
     * are added.
     */
    private void showHistory(JSONObject result, boolean success){
        if(!success||result==null){status.setText("تعذر تحميل السجل");return;}
        status.setText("");
        JSONArray arr=result.optJSONArray("history");
        if(arr==null||arr.length()==0){status.setText("لا توجد مواسم منتهية بعد");return;}
        // Null entries are skipped and take no insertion slot.
        for(int i=0;i<arr.length();i++){JSONObject h=arr.optJSONObject(i); if(h==null)continue;
            // Rows go in after the status line, in array order. Inserting at
            // getChildCount()-1 keeps the back button last. With four children, row 0 goes to
            // index 3 and row 1 to index 4.
            TextView row=tv("الموسم "+h.optString("seasonNumber")+"\n👑 "+h.optString("winnerName","الفائز")+"\nالتحالف: "+h.optString("allianceName","بدون تحالف"),19,0xFFFFE27A); row.setBackgroundColor(0xFF10243D); list.addView(row,list.getChildCount()-1);}
    }
    /**
     * Shared factory for centred text lines. The size is in sp and the colour is an ARGB int.
     */
    private TextView tv(String s,int sp,int c){TextView t=new TextView(this);t.setText(s);t.setTextSize(sp);t.setTextColor(c);t.setGravity(Gravity.CENTER);t.setPadding(10,12,10,12);return t;}
    /**
     * build comes first so that status and list exist before any reply can arrive.
     */
    @Override public void onCreate(Bundle b){super.onCreate(b); build(); load();}
    // Entry points for JsonTaskRunner, ResultRouter and MultiActivityClickDispatcher.
    static void showHistory(HallOfConquerorsActivity a, JSONObject result, boolean success) { a.showHistory(result, success); }
    /**
     * Hands the reply to a JsonTaskRunner tagged 8 and runs it on the UI thread.
     */
    static void postHistoryLoad(HallOfConquerorsActivity a, JSONObject result, boolean success) { a.runOnUiThread(new JsonTaskRunner(a, success, result, 8)); }
    /**
     * The back button only finishes the activity. No result is set.
     */
    static void dispatchBackClick(HallOfConquerorsActivity a, View v) { a.finish(); }
}
