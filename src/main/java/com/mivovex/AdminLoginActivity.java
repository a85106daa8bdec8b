/*
 * Shows a screen with one button that opens BackendConfig.ADMIN_WEB_URL in another app through an
 * ACTION_VIEW intent and one button that closes the screen. Both buttons route taps through
 * AdminLoginClickListener, tagged 0 and 1, to the static handlers below.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdminLoginActivity extends Activity {
    /**
     * LayoutParams(-1,60) sets match-parent width with a fixed height of 60 pixels for each
     * button.
     */
    @Override public void onCreate(Bundle s) { super.onCreate(s);
        LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setGravity(Gravity.CENTER); root.setPadding(28,36,28,36); root.setBackgroundColor(0xFF071426);
        TextView t=new TextView(this); t.setText("لوحة إدارة ملوك العالم\n\nالإدارة المركزية أصبحت على السيرفر مباشرة"); t.setTextColor(Color.WHITE); t.setTextSize(22); t.setGravity(Gravity.CENTER); root.addView(t);
        Button open=new Button(this); open.setText("فتح " + BackendConfig.ADMIN_WEB_URL); open.setOnClickListener(new AdminLoginClickListener(this,0)); root.addView(open,new LinearLayout.LayoutParams(-1,60));
        Button back=new Button(this); back.setText("العودة"); back.setOnClickListener(new AdminLoginClickListener(this,1)); root.addView(back,new LinearLayout.LayoutParams(-1,60)); setContentView(root); }

    // Entry points invoked by AdminLoginClickListener.
    // If no app can handle the link, startActivity throws and the tap does nothing.
    public static void onSubmitClick(AdminLoginActivity a, View v) { try{a.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(BackendConfig.ADMIN_WEB_URL)));}catch(Exception ignored){} }
    /**
     * Finishing returns to whichever activity launched this one.
     */
    public static void onBackClick(AdminLoginActivity a, View v) { a.finish(); }
}
