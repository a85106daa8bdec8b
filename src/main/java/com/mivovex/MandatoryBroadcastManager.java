/*
 * Polls a backend endpoint for a pending admin broadcast and shows it as a dialog that only its
 * buttons can close, acknowledging it with the pressed button's decision. Pages call onPageShown
 * or onPage, which throttles polls to one per 1.5 seconds and does nothing while a broadcast
 * dialog is showing; the poll result arrives through BroadcastPollCallback. A push of type
 * "admin_broadcast" resets the throttle and re-polls on the last activity that passed onPage's
 * checks. The shown dialog and that activity are held weakly in static fields, so this state is
 * shared by all activities.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Mandatory admin broadcast: shows a non-cancellable dialog with a close [X]
 * and a continue button. It is polled on every page and on push, and either
 * button acknowledges it.
 */
public final class MandatoryBroadcastManager {
    private static final String URL = BackendConfig.GAME_BROADCAST_URL;
    /**
     * Weak so the dialog does not keep its activity alive. It is cleared on acknowledge and on
     * dismiss, so the next poll is not blocked.
     */
    private static WeakReference<AlertDialog> shown = new WeakReference<>(null);
    /**
     * Wall-clock time of the last poll sent; 0 lets the next onPage poll at once. Because it is
     * shared, a poll on one page also throttles the next page.
     */
    private static long lastPoll = 0L;
    /**
     * Last activity that passed onPage's checks; onPush re-polls on it.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    private MandatoryBroadcastManager() {
    }

    public static void onPageShown(Activity a) { onPage(a); }

    /**
     * Both the network result and any JSON error are discarded, so the dialog closes whether or
     * not the ack reaches the server.
     */
    private static void ack(String broadcastId, String decision) {
        try {
            JSONObject b = new JSONObject();
            b.put("action", "ack");
            b.put("broadcastId", broadcastId);
            b.put("decision", decision);
            SupabaseGameApi.call(URL, b, new SupabaseGameApi.Callback() {
                public void ok(JSONObject d) {
                }
                public void fail(String m) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * The decision is picked by identity comparison with the close button. The weak reference is
     * cleared after dismissing, so a later poll may show the next broadcast.
     */
    public static void onAcknowledgeClick(Button closeButton, String broadcastId, AlertDialog dlg, View v) {
        // The close button acks with "close", any other button with "continue".
        String decision = (v == closeButton) ? "close" : "continue";
        ack(broadcastId, decision);
        dlg.dismiss();
        shown = new WeakReference<AlertDialog>(null);
    }

    public static void onBroadcastDismissed(DialogInterface d) {
        shown = new WeakReference<AlertDialog>(null);
    }

    public static void showBroadcast(Activity a, JSONObject b) { show(a, b); }

    /**
     * Converts dp to pixels, rounded to nearest and never below 1; e.g. 20 dp at density 2.75
     * gives (int)(55 + 0.5) = 55.
     */
    private static int dp(Activity a, float v) {
        return Math.max(1, (int) (v * a.getResources().getDisplayMetrics().density + 0.5f));
    }

    public static void onPage(Activity a) {
        // Pages without a session, and the login, launch and admin screens, never poll.
        if (a == null || a.isFinishing() || !ServerSession.hasAuth(a) || skip(a)) {
            return;
        }
        current = new WeakReference<>(a);
        AlertDialog d = shown.get();
        // An open broadcast blocks further polls, so a second dialog is not stacked on it.
        if (d != null && d.isShowing()) {
            return;
        }
        long now = System.currentTimeMillis();
        // For example, polls at t=10000 and t=11200 differ by 1200 ms, so the second is skipped.
        // lastPoll only moves when a poll is actually sent.
        if (now - lastPoll < 1500L) {
            return;
        }
        lastPoll = now;
        try {
            JSONObject b = new JSONObject();
            b.put("action", "poll");
            SupabaseGameApi.call(URL, b, new BroadcastPollCallback(a));
        } catch (Exception ignored) {
        }
    }

    public static void onPush(JSONObject data) {
        if (data == null) {
            return;
        }
        // Other push types are ignored; a missing type reads as an empty string.
        if (!"admin_broadcast".equals(data.optString("type", ""))) {
            return;
        }
        final Activity a = current.get();
        if (a == null || a.isFinishing() || skip(a)) {
            return;
        }
        try {
            // If the focus check itself throws, the exception is swallowed and the re-poll goes
            // ahead.
            if (!a.hasWindowFocus()) {
                return; // no window focus; left to the next page poll.
            }
        } catch (Throwable ignored) {
        }
        // Reset so the onPage below is not throttled by a recent poll; an open dialog still stops
        // it.
        lastPoll = 0;
        a.runOnUiThread(new Runnable() {
            public void run() {
                onPage(a);
            }
        });
    }

    private static void show(Activity a, JSONObject b) {
        // Checked again at show time, since onPage's check happens before the poll result returns.
        AlertDialog existing = shown.get();
        if (existing != null && existing.isShowing()) {
            return;
        }
        // Missing fields fall back to defaults. The id defaults to an empty string and is still
        // passed on for the ack.
        final String bid = b.optString("id");
        String title = b.optString("title", "رسالة الإدارة");
        String body = b.optString("body", "");
        String cont = b.optString("continueText", "استمرار");

        // Vertical block: top bar, scrolling body, continue button.
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(a, 20), dp(a, 14), dp(a, 20), dp(a, 18));
        WarTheme.applyBlock(root, 0);

        // Top bar: a close [X] beside the centred title.
        LinearLayout bar = new LinearLayout(a);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        final Button closeX = new Button(a);
        closeX.setText("\u00D7"); // multiplication sign, reads as an X
        RoyalUi.button(closeX);
        bar.addView(closeX, new LinearLayout.LayoutParams(dp(a, 54), dp(a, 48)));

        TextView tv = new TextView(a);
        tv.setText(title);
        tv.setTextSize(22);
        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(WarTheme.accent(a));
        bar.addView(tv, new LinearLayout.LayoutParams(0,
                dp(a, 56), 1f));
        root.addView(bar);

        ScrollView sw = new ScrollView(a);
        TextView tb = new TextView(a);
        tb.setText(body);
        tb.setTextSize(17);
        tb.setTextColor(WarTheme.primaryText(a));
        tb.setGravity(Gravity.START);
        tb.setPadding(dp(a, 8), dp(a, 16), dp(a, 8), dp(a, 18));
        sw.addView(tb);
        root.addView(sw, new LinearLayout.LayoutParams(-1, 0, 1f));

        // Continue button across the bottom; a blank text falls back to the default.
        final Button ok = new Button(a);
        // A missing field already got the default from optString; this also catches a blank one,
        // e.g. "  " trims to empty.
        ok.setText(cont.trim().isEmpty() ? "استمرار" : cont);
        RoyalUi.green(ok);
        root.addView(ok, new LinearLayout.LayoutParams(-1, dp(a, 58)));

        // Not cancellable by back or outside taps; only the buttons close it.
        final AlertDialog md = new LocalizedAlertDialogBuilder(a).setView(root).create();
        md.setCancelable(false);
        md.setCanceledOnTouchOutside(false);
        shown = new WeakReference<AlertDialog>(md);
        // Both buttons ack and dismiss.
        View.OnClickListener act = new MultiArgClickListener(5, closeX, bid, md);
        closeX.setOnClickListener(act);
        ok.setOnClickListener(act);
        md.setOnDismissListener(new MandatoryBroadcastDismissListener());
        md.show();

        // Size the window to 92% of the screen width and 72% of its height.
        Window win = md.getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(win.getAttributes());
            lp.width = (int) (a.getResources().getDisplayMetrics().widthPixels * 0.92f);
            lp.height = (int) (a.getResources().getDisplayMetrics().heightPixels * 0.72f);
            win.setAttributes(lp);
        }
    }

    /**
     * The check is by instanceof, so subclasses of these screens are skipped too.
     */
    private static boolean skip(Activity a) {
        return a instanceof LoginActivity || a instanceof LaunchActivity
                || a instanceof AdminLoginActivity || a instanceof AdminPanelActivity
                || a instanceof AdminCommunicationsActivity;
    }
}
