/*
 * Screen that runs a connectivity check by calling GameServersManager with the "list" action, once
 * on creation and again on each retry. The callback hands the reply to the UI thread through
 * runOnUiThread before any view is touched. The connection and services rows follow the ok flag
 * alone, while the database and sync rows also require a "servers" array in the reply. The summary
 * line reports that array's length, or a failure message in red.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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

public class ServerTestActivity extends Activity {
    private LinearLayout rows;
    private TextView result;
    /**
     * build must come first, because runTests writes to rows and result.
     */
    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); build(); runTests(); }
    private void build() {
        FrameLayout root = new FrameLayout(this); ImageView bg = new ImageView(this); RemoteStyleAssets.apply(bg, R.drawable.bg_molook_world); bg.setScaleType(ImageView.ScaleType.CENTER_CROP); root.addView(bg, new FrameLayout.LayoutParams(-1,-1)); View tint = new View(this); tint.setBackgroundColor(0xD006101D); root.addView(tint, new FrameLayout.LayoutParams(-1,-1));
        ScrollView scroll = new ScrollView(this); LinearLayout body = new LinearLayout(this); body.setOrientation(LinearLayout.VERTICAL); body.setPadding(24,42,24,42); scroll.addView(body); root.addView(scroll,new FrameLayout.LayoutParams(-1,-1)); setContentView(root);
        TextView title=createTextView("اختبار السيرفرات",30,0xFFFFC857); title.setTypeface(Typeface.DEFAULT_BOLD); body.addView(title); body.addView(createTextView("فحص الاتصال والخدمات وقائمة العوالم",14,0xFFFFFFFF));
        rows=new LinearLayout(this); rows.setOrientation(LinearLayout.VERTICAL); body.addView(rows); result=createTextView("جاري الاختبار…",16,0xFF8FD7FF); body.addView(result); Button retry=new Button(this); retry.setText("إعادة الاختبار"); retry.setOnClickListener(ServerTestActivity.this::onRetryClicked); body.addView(retry);
    }
    /**
     * Static overload that forwards to the private instance handler the retry button is bound to.
     */
    static void onRetryClicked(ServerTestActivity a, View v) { a.onRetryClicked(v); }
    private void onRetryClicked(View v) { runTests(); }
    /**
     * Clearing rows first keeps repeated runs from stacking old rows. The callback may arrive off
     * the UI thread, which is why it goes through postResults.
     */
    private void runTests() { rows.removeAllViews(); result.setText("جاري الاتصال…"); GameServersManager.call("list",null,(r,ok)->postResults(ServerTestActivity.this,r,ok)); }
    static void postResults(final ServerTestActivity a, final JSONObject r, final boolean ok) { a.runOnUiThread(new Runnable(){@Override public void run(){showResults(a,r,ok);}}); }
    /**
     * The count c is 0 whenever the servers array is missing, so the summary never reads a null
     * array.
     */
    static void showResults(ServerTestActivity a, JSONObject r, boolean ok) { a.rows.removeAllViews(); a.row("الاتصال بالسيرفر", ok?"نجاح ✓":"فشل ✕", ok); boolean db=ok&&r!=null&&r.optJSONArray("servers")!=null; a.row("قاعدة البيانات", db?"نجاح ✓":"فشل ✕", db); a.row("الخدمات", ok?"نشطة ✓":"غير متاحة ✕", ok); a.row("المزامنة", db?"جاهزة ✓":"غير جاهزة ✕", db); int c=db?r.optJSONArray("servers").length():0; a.result.setText(ok?"جميع الخدمات الأساسية تعمل • عدد السيرفرات: "+c:"تعذر الاتصال. تحقق من الإنترنت ثم أعد الاختبار."); a.result.setTextColor(ok?0xFF8BF09B:0xFFFF8B7B); }
    /**
     * Each row is a rounded card whose name fills the remaining width (weight 1) beside a
     * wrap-sized value coloured green or red, with a 10 px top margin. createTextView gives every
     * label centered text, padding, and a size in sp.
     */
    private void row(String name,String value,boolean ok){LinearLayout r=new LinearLayout(this);r.setOrientation(LinearLayout.HORIZONTAL);r.setGravity(Gravity.CENTER_VERTICAL);GradientDrawable b=new GradientDrawable();b.setColor(0xC7132235);b.setCornerRadius(22);b.setStroke(2,0xFF8C6A32);r.setBackground(b);TextView n=createTextView(name,16,Color.WHITE);TextView v=createTextView(value,15,ok?0xFF78E68A:0xFFFF7D70);r.addView(n,new LinearLayout.LayoutParams(0,-2,1));r.addView(v,new LinearLayout.LayoutParams(-2,-2));LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(-1,-2);p.setMargins(0,10,0,0);rows.addView(r,p);}    private TextView createTextView(String text,int sp,int color){TextView t=new TextView(this);t.setText(text);t.setTextSize(sp);t.setTextColor(color);t.setPadding(18,16,18,16);t.setGravity(Gravity.CENTER);return t;}
}
