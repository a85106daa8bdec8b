/*
 * Shows a dialog listing players with a name search box and passes the tapped player to a Callback
 * before closing. show builds the views and dialog and wires one render Runnable to both search
 * text changes and the dialog's show event. filterPlayers rebuilds the rows on each render, and
 * onPickerShown sizes the window before drawing the first list.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.internal.ads.bj0;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class RoyalPlayerPicker {
    private RoyalPlayerPicker() {}

    /**
     * Receives one of the JSONObject entries from the list passed to show.
     */
    public interface Callback {
        void picked(JSONObject player);
    }

    public static void show(Activity a, List<JSONObject> players, Callback c) {
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(a, 16), dp(a, 12), dp(a, 16), dp(a, 12));
        root.setBackgroundColor(0xFF071827);

        TextView title = text(a, "اختر لاعبًا من السيرفر ▼", 20, 0xFFFFD36B);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        root.addView(title, new LinearLayout.LayoutParams(-1, dp(a, 52)));

        EditText search = new EditText(a);
        search.setHint("ابحث باسم اللاعب");
        search.setSingleLine(true);
        RoyalUi.input(search);
        root.addView(search, new LinearLayout.LayoutParams(-1, dp(a, 54)));

        ScrollView sv = new ScrollView(a);
        LinearLayout list = new LinearLayout(a);
        list.setOrientation(LinearLayout.VERTICAL);
        sv.addView(list);
        // Zero height with weight 1 gives the scrolling list whatever height remains below the
        // title and search box.
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));

        // The negative button has no listener, so it only closes the dialog.
        AlertDialog dlg = new LocalizedAlertDialogBuilder(a)
                .setView(root)
                .setNegativeButton("إغلاق", null)
                .create();

        // Rebuilds the player list, filtered by the search text
        Runnable render = () -> filterPlayers(search, list, players, a, c, dlg);
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                render.run();
            }
            @Override public void afterTextChanged(Editable s) {
            }
        });
        // The first render waits for the show event, after the window has been sized.
        dlg.setOnShowListener(d -> onPickerShown(dlg, a, render, d));
        dlg.show();
    }

    static void filterPlayers(EditText search, LinearLayout list, List<JSONObject> players, Activity a, Callback c, AlertDialog dlg) {
        {
            // Matching is a substring test on lower-cased text using Locale.ROOT; an empty query
            // keeps every player.
            String q = bj0.n(search).toLowerCase(Locale.ROOT);
            // Every render clears the old rows, so each keystroke rebuilds the whole list.
            list.removeAllViews();
            int count = 0;
            for (JSONObject player : players) {
                // A missing name falls back to the default label, which is then searched like a
                // real name; a missing tribe drops the separator, so name "Ali" without a tribe
                // shows "👤  Ali   ←".
                String name = player.optString("name", "لاعب");
                String ally = player.optString("tribe", "");
                if (!q.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(q)) continue;

                Button row = new Button(a);
                row.setAllCaps(false);
                row.setText("👤  " + name + (ally.isEmpty() ? "" : "  •  " + ally) + "   ←");
                row.setTextSize(15);
                row.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                RoyalUi.button(row);
                row.setOnClickListener(v -> onPlayerPicked(c, player, dlg, v));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dp(a, 56));
                lp.setMargins(0, dp(a, 4), 0, dp(a, 4));
                list.addView(row, lp);
                count++;
            }
            // Also shown when the players list is empty.
            if (count == 0) {
                list.addView(text(a, "لا يوجد لاعب مطابق", 14, 0xFFC7D9E8), new LinearLayout.LayoutParams(-1, dp(a, 60)));
            }
        }
    }

    static void onPlayerPicked(Callback c, JSONObject player, AlertDialog dlg, View v) {
        // The callback runs before the dialog is dismissed.
        c.picked(player);
        dlg.dismiss();
    }

    static void onPickerShown(AlertDialog dlg, Activity a, Runnable render, DialogInterface d) {
        {
            RoyalDialog.applyShown(dlg);
            Window w = dlg.getWindow();
            if (w != null) {
                // The window takes 92% of screen width and 72% of height; on a 1080x2400 display
                // that is 993x1728 pixels after truncation.
                int width = (int) (a.getResources().getDisplayMetrics().widthPixels * 0.92f);
                int height = (int) (a.getResources().getDisplayMetrics().heightPixels * 0.72f);
                w.setLayout(width, height);
            }
            render.run();
        }
    }

    private static TextView text(Activity a, String s, float sp, int color) {
        TextView t = new TextView(a);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        return t;
    }

    /**
     * Same rounding as the navigation bar: nearest pixel, never below 1.
     */
    private static int dp(Activity a, float v) {
        return Math.max(1, (int) (v * a.getResources().getDisplayMetrics().density + .5f));
    }
}
