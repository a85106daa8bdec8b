/*
 * Applies one shared look to Android views, taking colors, drawables, sizes and elevations from
 * WarTheme. decorate styles a whole activity. It sets the navigation bar color and gives the
 * content view a page background, except on the excluded screens. It then walks the view tree once
 * and finally installs KeyboardInputGuard. During the walk, text is passed through
 * ServerUiConfig.textOverride and each button's style is chosen from its final label, so labels
 * must be set before decorate runs. The public stylers can also be called on their own; green,
 * danger, selected and compactButton each start from button and then replace or adjust parts of
 * it.
 */
package com.mivovex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Theme adapter that styles activities, buttons, inputs and text with WarTheme.
 */
public final class RoyalUi {
    private RoyalUi() {}

    /**
     * Converts a dp value to whole pixels, rounding to the nearest and never returning less than
     * 1. For example, 15 dp at density 2.75 gives (int)(41.25 + 0.5) = 41, and 0.1 dp at density 1
     * gives 1 rather than 0.
     */
    private static int dp(View v, float value) {
        float density = v.getResources().getDisplayMetrics().density;
        return Math.max(1, (int) (value * density + 0.5f));
    }

    private static void showKeyboard(EditText edit) {
        KeyboardInputGuard.show(edit);
    }

    /**
     * Runs any focus listener the field had before input() replaced it, so existing focus behavior
     * is kept, and asks for the keyboard only when focus is gained, not when it is lost.
     */
    static void onInputFocusChange(final View.OnFocusChangeListener previous, final EditText edit, View v, boolean hasFocus) {
        if (previous != null) previous.onFocusChange(v, hasFocus);
        if (hasFocus) showKeyboard(edit);
    }

    /**
     * Touch listener installed by button(). The motion settings are read again on every event, so
     * a changed setting applies to buttons that are already styled. The percent value is divided
     * by 100, so 96 becomes a 0.96 scale factor.
     */
    static boolean onButtonTouch(View v, MotionEvent event) {
        boolean enabled = ServerUiConfig.b(v.getContext(), "buttonMotionEnabled", true);
        float scale = ServerUiConfig.i(v.getContext(), "buttonPressScalePct", 96, 88, 100) / 100f;
        int duration = ServerUiConfig.i(v.getContext(), "buttonMotionMs", 85, 30, 300);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The click sound plays on every press, even with motion disabled, and any failure in
            // it is swallowed so a sound problem cannot break touch handling.
            try { SoundManager.get(v.getContext()).click(); } catch (Throwable ignored) {}
            if (enabled) v.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
        } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && enabled) {
            // Release and cancel both restore full size, which keeps a drag-off cancel from
            // leaving the button shrunk; the return animation runs 25 ms longer, for example 110
            // ms when the duration is 85.
            v.animate().scaleX(1f).scaleY(1f).setDuration(duration + 25).start();
        }
        // Returning false leaves the event unconsumed, so the button's normal press and click
        // handling still runs after the animation starts.
        return false;
    }

    private static boolean isWorldKingdomPage(Activity activity) {
        return activity instanceof WorldKingdomActivity;
    }

    /**
     * applyPageBackground returns early for these screens and for the world-kingdom screen,
     * leaving their own backgrounds untouched.
     */
    private static boolean isKingdomsScreenPage(Activity activity) {
        return activity instanceof MainActivity
                || activity instanceof ModularCityActivity
                || activity instanceof FarmActivity
                || activity instanceof LoginActivity
                || activity instanceof LaunchActivity;
    }

    private static void applyPageBackground(Activity activity, View content) {
        if (isKingdomsScreenPage(activity) || isWorldKingdomPage(activity)) {
            return;
        }
        // The theme page drawable is set first, and RemoteStyleAssets then gets the chance to
        // apply a named background on top of it.
        content.setBackground(WarTheme.page(activity));
        RemoteStyleAssets.applyNamedBackground(content, "style_page_background");
    }

    /**
     * If the content view is not found, only the navigation bar color and the keyboard guard are
     * applied. The guard is installed after the tree walk has prepared every EditText.
     */
    public static void decorate(Activity activity) {
        activity.getWindow().setNavigationBarColor(WarTheme.navBackground(activity));
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content != null) {
            applyPageBackground(activity, content);
            decorateTree(content);
        }
        KeyboardInputGuard.install(activity);
    }

    /**
     * Depth-first recursive walk over the view and all of its descendants.
     */
    private static void decorateTree(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence raw = tv.getText();
            if (raw != null) {
                String original = raw.toString();
                String persisted = ServerUiConfig.textOverride(view.getContext(), original);
                // setText is called only when the override differs, so unchanged text keeps its
                // original CharSequence, including any styled spans.
                if (!original.equals(persisted)) tv.setText(persisted);
            }
        }
        // Button and EditText are both TextView subclasses, so they are tested before the
        // plain-TextView branch. An exact match on the trimmed label gives the compact style. The
        // danger words are tested before the confirm words, so a label containing both gets
        // danger.
        if (view instanceof Button) {
            Button b = (Button) view;
            String t = String.valueOf(b.getText()).trim();
            if ("الكل".equals(t)) compactButton(b);
            else if (t.contains("هجوم") || t.contains("حذف") || t.contains("رفض")) danger(b);
            else if (t.contains("تأكيد") || t.contains("حفظ") || t.contains("قبول") || t.contains("إنشاء") || t.contains("تأسيس")) green(b);
            else button(b);
        } else if (view instanceof EditText) {
            input((EditText) view);
        } else if (view instanceof TextView && WarTheme.isWar(view.getContext())) {
            TextView tv = (TextView) view;
            if (tv.getCurrentTextColor() == 0xFFFFFFFF || tv.getCurrentTextColor() == 0xFFF4F7FA) tv.setTextColor(WarTheme.primaryText(view.getContext()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) decorateTree(g.getChildAt(i));
        }
    }

    /**
     * Makes a view transparent when its background is a plain ColorDrawable of one of three exact
     * colors, then does the same for every descendant. Other drawables and colors are left alone.
     */
    private static void clearPlainNavy(View v) {
        if (v.getBackground() instanceof ColorDrawable) {
            int c = ((ColorDrawable) v.getBackground()).getColor();
            if (c == 0xFF071426 || c == 0xFF061321 || c == 0xFF0A1723) v.setBackgroundColor(0x00000000);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) clearPlainNavy(g.getChildAt(i));
        }
    }

    /**
     * Text size is 24 sp times the theme font scale. The shadow radius and color depend on war
     * mode, and the current typeface family is kept but made bold.
     */
    public static void title(TextView tv) {
        boolean war = WarTheme.isWar(tv.getContext());
        tv.setTextColor(WarTheme.accent(tv.getContext()));
        tv.setTextSize(24f * WarTheme.fontScale(tv.getContext()));
        tv.setGravity(Gravity.CENTER);
        tv.setShadowLayer(war ? 2.2f : 4f, 0, 2, war ? 0xAA21170F : 0xFF000000);
        tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
    }

    /**
     * Changes only color and shadow; text size and typeface are left as they are.
     */
    public static void text(TextView tv) {
        boolean war = WarTheme.isWar(tv.getContext());
        tv.setTextColor(WarTheme.primaryText(tv.getContext()));
        tv.setShadowLayer(war ? 1.3f : 3f, 0, 1, war ? 0x7721170F : 0x99000000);
    }

    /**
     * Base button style, which replaces the existing background, padding, minimum heights and
     * touch listener. The text color is a single-state ColorStateList, so every state shares one
     * color. System click sounds are turned off because onButtonTouch plays its own.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void button(final Button b) {
        boolean war = WarTheme.isWar(b.getContext());
        b.setTextColor(ColorStateList.valueOf(WarTheme.primaryText(b.getContext())));
        b.setAllCaps(false);
        b.setTextSize(14f * WarTheme.fontScale(b.getContext()));
        b.setGravity(Gravity.CENTER);
        b.setMinHeight(dp(b, 44));
        b.setMinimumHeight(dp(b, 44));
        b.setBackground(WarTheme.button(b.getContext()));
        b.setPadding(dp(b, 15), dp(b, 7), dp(b, 15), dp(b, 7));
        b.setElevation(WarTheme.elevation(b.getContext(), war ? 4f : 7f));
        b.setSoundEffectsEnabled(false);
        b.setOnTouchListener(RoyalUi::onButtonTouch);
    }

    /**
     * Runs the full base style first and then swaps in the success background.
     */
    public static void green(Button b) {
        button(b);
        b.setBackground(WarTheme.successButton(b.getContext()));
    }

    public static void danger(Button b) {
        button(b);
        b.setBackground(WarTheme.dangerButton(b.getContext()));
    }

    public static void selected(Button b) {
        button(b);
        b.setBackground(WarTheme.buttonSelected(b.getContext()));
    }

    /**
     * Starts from the base style, then clears its 44 dp minimums, shrinks text to 11 sp times the
     * font scale, and forces right-to-left layout and text direction.
     */
    public static void compactButton(Button b) {
        button(b);
        b.setAllCaps(false);
        b.setSingleLine(true);
        b.setGravity(Gravity.CENTER);
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        b.setMinHeight(0);
        b.setMinimumHeight(0);
        b.setTextSize(11f * WarTheme.fontScale(b.getContext()));
        b.setPadding(dp(b, 4), 0, dp(b, 4), 0);
        b.setIncludeFontPadding(false);
        b.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        b.setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Makes the field focusable and editable by touch, prepares it with KeyboardInputGuard, then
     * applies the theme colors, background and padding.
     */
    public static void input(EditText e) {
        WarTheme.isWar(e.getContext());
        e.setTextColor(WarTheme.primaryText(e.getContext()));
        e.setHintTextColor(WarTheme.secondaryText(e.getContext()));
        e.setFocusable(true);
        e.setFocusableInTouchMode(true);
        e.setClickable(true);
        e.setCursorVisible(true);
        e.setLongClickable(true);
        e.setSelectAllOnFocus(false);
        KeyboardInputGuard.prepare(e);
        e.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        e.setBackground(WarTheme.input(e.getContext()));
        e.setPadding(dp(e, 14), dp(e, 8), dp(e, 14), dp(e, 8));
        // The earlier listener is captured and wrapped. Calling input again on the same field
        // wraps the earlier wrapper, so the chain grows by one each time.
        final View.OnFocusChangeListener previous = e.getOnFocusChangeListener();
        e.setOnFocusChangeListener((v, hasFocus) -> onInputFocusChange(previous, e, v, hasFocus));
    }

    public static void panel(View v) {
        // Padding here is given in raw pixels, not through dp.
        v.setPadding(18, 16, 18, 16);
        WarTheme.applyBlock(v, 0);
    }

    /**
     * Builds a vertical panel holding a title line. The size is set to 19 after title(), so the
     * theme font scale that title applied does not carry over.
     */
    public static android.widget.LinearLayout section(Activity a, String text) {
        android.widget.LinearLayout box = new android.widget.LinearLayout(a);
        box.setOrientation(android.widget.LinearLayout.VERTICAL);
        panel(box);
        TextView tv = new TextView(a);
        tv.setText(text);
        title(tv);
        tv.setTextSize(19);
        box.addView(tv);
        return box;
    }
}
