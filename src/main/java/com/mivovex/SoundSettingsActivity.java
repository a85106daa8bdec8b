/*
 * Shows the settings menu: a scrolling right-to-left column of buttons, most of which open a
 * separate settings activity, plus a master mute toggle, a server picker and a back button.
 * onCreate builds the views once. onResume makes sure the server session exists, then refreshes
 * the mute label and the server label, which is why the server button is created with empty text.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

public class SoundSettingsActivity extends Activity {
    private SoundManager sound; private Button mute; private Button server; private LinearLayout root;
    @Override public void onCreate(Bundle s){ super.onCreate(s); sound=SoundManager.get(this); build(); }
    /**
     * The server name is upper-cased with Locale.ROOT, so the label does not depend on the device
     * locale's casing rules.
     */
    @Override public void onResume(){ super.onResume(); ServerSession.ensure(this); refreshMute(); if(server!=null) server.setText("🌍 السيرفرات • الحالي: سيرفر ملوك "+ServerSession.currentServer().toUpperCase(Locale.ROOT)); }
    private void build(){
        FrameLayout page=SocialRoyalUi.page(this);
        ScrollView sc=new ScrollView(this); root=new LinearLayout(this); root.setOrientation(1); root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); root.setPadding(dp(16),dp(20),dp(16),dp(30));
        TextView title=txt("⚙️ الإعدادات",28,WarTheme.accent(this)); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); root.addView(title);
        root.addView(txt("كل جزء في صفحة مستقلة حتى تكون الإعدادات أوضح وأسهل.",14,WarTheme.secondaryText(this)));

        root.addView(action("💬 مراسلة الدعم", GameAssistantActivity.class), row(56,8));
        // The mute button's text is left empty here and filled by refreshMute at the end of build.
        mute=action(""); mute.setOnClickListener(this::toggleMaster); root.addView(mute,row(58,8));
        server=action(""); server.setOnClickListener(this::openServerSelect); root.addView(server,row(56,8));
        root.addView(action("🌐 اللغة", LanguageSettingsActivity.class), row(56,8));
        root.addView(action("🎵 أصوات اللعبة", GameSoundSettingsActivity.class), row(56,8));
        root.addView(action("🎨 شكل اللعبة", AppearanceSettingsActivity.class), row(56,8));
        root.addView(action("🔔 إعدادات الإشعارات", NotificationSettingsActivity.class), row(56,8));
        root.addView(action("🚩 راية المملكة", KingdomBannerSettingsActivity.class), row(56,8));
        root.addView(action("🔒 الخصوصية والبيانات", PrivacySettingsActivity.class), row(56,8));
        root.addView(action("👤 الحساب والصورة وتسجيل الخروج", AccountSettingsActivity.class), row(56,8));
        Button back=action("العودة إلى اللعبة"); back.setOnClickListener(this::finishActivity); root.addView(back,row(54,16));
        sc.addView(root); page.addView(sc,new FrameLayout.LayoutParams(-1,-1)); setContentView(page); refreshMute();
    }

    /**
     * Each menu entry starts its target activity with a plain explicit intent and no extras.
     */
    private Button action(String text, Class<?> target){ Button b=action(text); b.setOnClickListener(v -> startTargetActivity(target, v)); return b; }

    /**
     * setMaster already updates the music volume; refreshMusic is also needed to pause or restart
     * the track, and the label is refreshed last so it shows the new state.
     */
    private void toggleMaster(View view){ sound.setMaster(!sound.master()); sound.refreshMusic(); refreshMute(); }
    
private void openServerSelect(View view){ startActivity(new Intent(this,ServerSelectActivity.class)); }
    
    private void startTargetActivity(Class target, View view){ startActivity(new Intent(this,target)); }
    
private void finishActivity(View view){ finish(); }
    /**
     * These static helpers run the same actions as the matching buttons, for code in this package
     * that holds an activity instance.
     */
    static void onMuteClick(SoundSettingsActivity a, View v){ a.toggleMaster(v); }
    static void onServerClick(SoundSettingsActivity a, View v){ a.openServerSelect(v); }
    static void onBackClick(SoundSettingsActivity a, View v){ a.finishActivity(v); }
    static void launchActivity(SoundSettingsActivity a, Class<?> target, View v){ a.startTargetActivity(target, v); }
    /**
     * The label names the action a tap will take: with sound on it offers muting, and with sound
     * off it offers turning sound back on.
     */
    private void refreshMute(){ if(mute==null)return; mute.setText(sound.master()?"🔇 كتم صوت اللعبة":"🔊 تشغيل صوت اللعبة"); }
    private Button action(String text){ Button b=SocialRoyalUi.button(this,text,true); b.setTextSize(16); b.setAllCaps(false); return b; }
    private TextView txt(String t,int sp,int c){ TextView v=new TextView(this); v.setText(t); v.setTextSize(sp); v.setTextColor(c); v.setGravity(Gravity.CENTER); v.setPadding(dp(10),dp(10),dp(10),dp(10)); return v; }
    /**
     * Each row fills the width with a fixed height and a top margin, both in dp; row(56,8) gives a
     * 56dp-tall button 8dp below the previous one.
     */
    private LinearLayout.LayoutParams row(int h,int m){LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,dp(h));lp.setMargins(0,dp(m),0,0);return lp;}
    /**
     * Uses the same rounding as SocialRoyalUi.dp, with a floor of 1 pixel.
     */
    private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));}
}
