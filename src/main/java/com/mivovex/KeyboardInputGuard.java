/*
 * Makes editable fields in an activity or dialog window usable with the soft keyboard.
 * installWindow switches the window to adjust-resize, prepares every EditText under the decor
 * view, and adds a global focus listener once per decor view. It then prepares the tree again on
 * the next frame and after 250 ms, to catch fields added later. When focus reaches an EditText,
 * show asks for the keyboard several times and repeatedly scrolls the field into view. Errors from
 * platform calls are swallowed throughout.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import java.util.WeakHashMap;

/**
 * A small universal guard for editable fields.
 * It prepares every EditText, opens the IME when focus arrives, and keeps the
 * focused field visible.
 */
public final class KeyboardInputGuard {
    /**
     * Records which decor views already have the focus listener. Weak keys let a closed window's
     * view be collected, and access is synchronized on the map itself.
     */
    private static final WeakHashMap<View, Boolean> installed = new WeakHashMap<>();
    private KeyboardInputGuard() {}

    /** Install once for a dialog window. */
    public static void install(AlertDialog dialog) {
        if (dialog == null) return;
        installWindow(dialog.getWindow());
    }

    /** Install once for an Activity window; safe to call every time. */
    public static void install(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        installWindow(activity.getWindow());
    }

    private static void installWindow(Window window) {
        if (window == null) return;
        try {
            // SOFT_INPUT_ADJUST_RESIZE helps dialogs/activities keep fields visible.
            window.setSoftInputMode((window.getAttributes().softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Throwable ignored) {}
        final View root = window.getDecorView();
        if (root == null) return;
        // This runs before the installed check, so calling install again still prepares fields
        // added since, even though no second listener is added.
        prepareTree(root);
        final View key = root;
        // The check and the put share one lock, so two threads installing at once still register
        // only one listener.
        synchronized (installed) {
            if (installed.containsKey(key)) return;
            installed.put(key, Boolean.TRUE);
        }
        root.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            public void onGlobalFocusChanged(View oldFocus, View newFocus) { onFocusChanged(oldFocus, newFocus); }
        });
        // The deferred passes cover fields inflated or attached after install returns.
        root.post(new Runnable() { public void run() { prepareTree(key); } });
        root.postDelayed(new Runnable() { public void run() { prepareTree(key); } }, 250L);
    }

    /** Prepare editable fields for manual paste/edit and force the theme text colors. */
    public static void prepare(EditText input) {
        if (input == null) return;
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.setClickable(true);
        input.setCursorVisible(true);
        input.setLongClickable(true);
        try {
            int text = WarTheme.primaryText(input.getContext()), hint = WarTheme.secondaryText(input.getContext());
            input.setTextColor(text); input.setHintTextColor(hint);
            input.setHighlightColor(WarTheme.accent(input.getContext()));
        } catch (Throwable ignored) {}
        try { input.setShowSoftInputOnFocus(true); } catch (Throwable ignored) {}
    }

    /** Prepare every EditText currently inside a tree. Safe to call many times. */
    private static void prepareTree(View root) {
        // Recurses depth-first through every ViewGroup, so nested fields at any depth are
        // prepared.
        if (root instanceof EditText) prepare((EditText) root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) prepareTree(g.getChildAt(i));
        }
    }

    /** Request focus and show keyboard, retrying a few times. */
    public static void show(final EditText input) {
        if (input == null) return;
        prepare(input);
        input.requestFocus();
        final Runnable show = new Runnable() { public void run() { showKeyboardNow(input); } };
        final Runnable keep = new Runnable() { public void run() { keepVisible(input); } };
        // The keyboard request is tried at 0, 90 and 220 ms, and the scroll check at 40, 130, 260
        // and 450 ms. The window has time to resize between attempts.
        input.post(show); input.postDelayed(show, 90L); input.postDelayed(show, 220L);
        input.postDelayed(keep, 40L); input.postDelayed(keep, 130L); input.postDelayed(keep, 260L); input.postDelayed(keep, 450L);
    }

    static void onFocusChanged(View oldFocus, View newFocus) {
        // Fired for any focus change in an installed window. Views that are not EditText are
        // ignored.
        if (newFocus instanceof EditText) { EditText input = (EditText) newFocus; prepare(input); show(input); }
    }
    private static void showKeyboardNow(EditText input) {
        try {
            InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        } catch (Throwable ignored) {}
    }
    private static void keepVisible(EditText input) {
        // Skips fields that are hidden or have already lost focus by the time a delayed pass runs.
        if (input == null || !input.isShown() || !input.hasFocus()) return;
        try {
            int pad = dp(input, 96);
            // The rectangle spans the field plus a 96 dp margin below it, with width and height at
            // least 1 px. For example, a 120 px field at density 2 gives a pad of 192 and a
            // rectangle 312 px tall.
            Rect r = new Rect(0, 0, Math.max(1,input.getWidth()), Math.max(1,input.getHeight()+pad));
            input.requestRectangleOnScreen(r, true);
            // Move a lower field inside its nearest scroll container when it is still hidden.
            View root = input.getRootView(); Rect vis = new Rect(); if (root != null) root.getWindowVisibleDisplayFrame(vis);
            int[] loc = new int[2]; input.getLocationOnScreen(loc); int bottom = loc[1]+input.getHeight();
            View p = input; ScrollView scroll = null;
            // Walks up the parents and stops at the first ScrollView, or ends with scroll still
            // null at the root.
            while (p.getParent() instanceof View) { p = (View)p.getParent(); if (p instanceof ScrollView) { scroll = (ScrollView)p; break; } }
            if (scroll != null) {
                int[] sl = new int[2]; scroll.getLocationOnScreen(sl);
                // The usable bottom is the scroll view's bottom, clipped to the visible frame,
                // which shrinks when the keyboard is shown. For example, a scroll bottom of 1800
                // and a visible bottom of 1100 give sb = 1100. A field bottom of 1000 with a 192
                // px pad then scrolls by 92.
                int sb = sl[1]+scroll.getHeight(); if (vis.height() > 0) sb = Math.min(sb, vis.bottom);
                if (bottom + pad > sb) scroll.smoothScrollBy(0, bottom + pad - sb);
                else if (loc[1] - dp(input,16) < sl[1]) scroll.smoothScrollBy(0, loc[1] - dp(input,16) - sl[1]);
            }
        } catch (Throwable ignored) {}
    }
    /**
     * These package-level forwarders call straight through. The two prepareTree variants run
     * immediately on the caller's thread.
     */
    static void showKeyboard(EditText input) { showKeyboardNow(input); }
    static void keepVisibleLater(EditText input) { keepVisible(input); }
    static void prepareTreeDeferred(View root) { prepareTree(root); }
    static void prepareTreeLater(View root) { prepareTree(root); }
    /**
     * Rounds to the nearest pixel and never returns less than 1. For example, 96 dp at density
     * 2.625 gives 252.
     */
    private static int dp(View v, float dp) { return Math.max(1, (int)(dp * v.getResources().getDisplayMetrics().density + 0.5f)); }
}
