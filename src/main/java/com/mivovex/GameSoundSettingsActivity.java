/*
 * Builds a scrolling right-to-left settings screen for game sound. It has a master switch, a
 * switch and a 0–100 volume slider for each sound channel key, a test button and a back button.
 * Every control writes straight to the shared SoundManager and then calls refreshMusic, so music
 * playback follows the new setting at once. Music starts on create and resume and pauses on pause,
 * tying playback to the screen's visibility.
 */
package com.mivovex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class GameSoundSettingsActivity extends Activity {
    private LinearLayout root;
    private SoundManager sound;

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        sound = SoundManager.get(this);
        sound.startMusic();
        build();
    }

    @Override public void onResume() {
        super.onResume();
        sound.startMusic();
    }

    @Override public void onPause() {
        super.onPause();
        sound.pauseMusic();
    }

    private void build() {
        ViewGroup shell = SocialRoyalUi.page(this);
        ScrollView scroll = new ScrollView(this);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Right-to-left layout keeps the Arabic labels and switches aligned.
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        root.setPadding(dp(16), dp(20), dp(16), dp(30));

        root.addView(title("🎵 أصوات اللعبة", 28));

        Switch master = new Switch(this);
        master.setText("تشغيل جميع أصوات اللعبة");
        master.setTextColor(WarTheme.primaryText(this));
        master.setTextSize(18);
        master.setPadding(dp(12), dp(14), dp(12), dp(14));
        master.setChecked(sound.master());
        // The master setting is stored first, then refreshMusic applies it to the music that is
        // currently playing.
        master.setOnCheckedChangeListener(new CompoundButtonCheckDispatcher(this, 1));
        root.addView(master);

        // Each key string names a channel in SoundManager, and the label beside it is display text
        // only.
        addControl("لحن ملوك العالم", "music");
        addControl("أصوات الضغط والأزرار", "click");
        addControl("أصوات الهجوم والمعركة", "attack");
        addControl("الضربة القوية / Critical", "critical");
        addControl("أصوات النصر والهزيمة", "result");
        addControl("الرسائل الصوتية الخاصة", "voice");

        Button test = btn("تجربة الأصوات");
        test.setOnClickListener(new GameSoundClickRouter(this, 0));
        root.addView(test, row(52, 10));

        Button back = btn("العودة إلى الإعدادات");
        back.setOnClickListener(new GameSoundClickRouter(this, 1));
        root.addView(back, row(52, 10));

        scroll.addView(root);
        shell.addView(scroll, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(shell);
    }

    /**
     * Adds one panel per channel. The switch, the percentage label and the slider all start from
     * the stored values for the given key.
     */
    private void addControl(String label, String key) {
        LinearLayout box = new LinearLayout(this);
        // 1 is LinearLayout.VERTICAL, which stacks the switch, label and slider.
        box.setOrientation(1);
        box.setPadding(dp(14), dp(12), dp(14), dp(12));
        RoyalUi.panel(box);

        Switch s = new Switch(this);
        s.setText(label);
        s.setTextColor(WarTheme.primaryText(this));
        s.setTextSize(16);
        s.setChecked(sound.enabled(key));
        s.setOnCheckedChangeListener(new CheckedChangeRouter(this, key, 0));
        box.addView(s);

        TextView value = title("مستوى الصوت: " + sound.volume(key) + "%", 14);
        value.setGravity(Gravity.START);
        box.addView(value);

        SeekBar bar = new SeekBar(this);
        bar.setMax(100);
        // The initial progress is set before the listener is attached, so opening the screen
        // doesn't write the stored volume back.
        bar.setProgress(sound.volume(key));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each slider step saves the volume, updates the label and refreshes music, so the
                // effect is heard while dragging.
                sound.setVolume(key, progress);
                value.setText("مستوى الصوت: " + progress + "%");
                sound.refreshMusic();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { if ("click".equals(key)) sound.click(); }
        });
        box.addView(bar);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dp(8), 0, 0);
        root.addView(box, params);
    }

    static void forwardSetMaster(GameSoundSettingsActivity a, android.widget.CompoundButton b, boolean checked) {
        a.sound.setMaster(checked);
        a.sound.refreshMusic();
    }

    static void forwardSetEnabled(GameSoundSettingsActivity a, String key, android.widget.CompoundButton b, boolean checked) {
        a.sound.setEnabled(key, checked);
        a.sound.refreshMusic();
    }

    static void forwardTestSounds(GameSoundSettingsActivity a, View v) {
        a.sound.click();
        // The camp sound plays 220 ms after the click sound, so the two are heard one after
        // the other.
        new Handler().postDelayed(() -> a.sound.camp(), 220);
    }

    static void forwardBack(GameSoundSettingsActivity a, View v) {
        a.finish();
    }

    private TextView title(String text, int size) {
        TextView t = new TextView(this);
        t.setText(text);
        t.setTextSize(size);
        // Sizes of 24 and above use the accent color: the page title (28) is accented, while the
        // volume labels (14) use primary text.
        t.setTextColor(size >= 24 ? WarTheme.accent(this) : WarTheme.primaryText(this));
        t.setGravity(Gravity.CENTER);
        t.setPadding(dp(8), dp(10), dp(8), dp(10));
        return t;
    }

    private Button btn(String text) {
        Button button = SocialRoyalUi.button(this, text, true);
        button.setAllCaps(false);
        return button;
    }

    /**
     * Builds full-width params with a fixed height of h dp and a top margin of top dp, used for
     * the two buttons.
     */
    private LinearLayout.LayoutParams row(int h, int top) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(h));
        params.setMargins(0, dp(top), 0, 0);
        return params;
    }

    private int dp(float value) {
        // Converts dp to pixels with rounding and a floor of 1; for example, 16 dp at density 2.75
        // gives 44.5, which truncates to 44, and 0.2 dp at density 1 gives 0, which is raised to
        // 1.
        return Math.max(1, (int)(value * getResources().getDisplayMetrics().density + .5f));
    }
}
