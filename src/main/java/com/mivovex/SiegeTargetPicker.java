/*
 * Asks PvpWorldManager for the "siege_targets" list, handles the reply on the UI thread, and
 * builds a dialog of spinners from it. pick sends the request, and pickOnUiThread turns a failure
 * or an empty list into a toast. show builds a list of choices and matching labels, then wires the
 * launch button to confirmSelection, which converts the spinner positions into building keys for
 * the callback. Position 0 of the choice list is the "random" entry, and the optional second
 * spinner is offset by one entry for "no second target".
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Building picker shown before a siege attack.
 *
 * Asks the server for the enemy village's buildings (siege_targets), shows them in a
 * centred dialog and hands the chosen building keys to the callback. A second target
 * can be chosen when the artillery level and the number of cannons sent are both at least 20.
 */
public final class SiegeTargetPicker {
    private SiegeTargetPicker() {}

    /**
     * Receives one or two distinct key strings, one of which may be the "random" sentinel.
     */
    public interface Callback { void picked(JSONArray buildingKeys); }

    /** Handles the siege_targets reply on the UI thread. */
    public static void pickOnUiThread(final Activity a, final long cannons, final Callback cb,
            final org.json.JSONObject data, final boolean ok, final String error) {
        // Everything runs inside runOnUiThread, so the toasts and the dialog are built on the UI
        // thread whatever thread the reply arrives on.
        a.runOnUiThread(() -> {
            // Failed or empty replies become a toast through cleanErr, and no dialog or callback
            // follows.
            if (!ok || data == null) { GameToast.makeText(a, cleanErr(error), Toast.LENGTH_LONG).show(); return; }
            JSONArray targets = data.optJSONArray("targets");
            if (targets == null || targets.length() == 0) {
                GameToast.makeText(a, "لا توجد مبانٍ متاحة للاستهداف", Toast.LENGTH_LONG).show(); return;
            }
            show(a, cannons, targets, cb);
        });
    }

    /** Asks the server for the enemy's buildings, then shows the picker dialog. */
    public static void pick(final Activity a, final long cannons, final String targetUid,
            final long targetVillageId, final Callback cb) {
        GameToast.makeText(a, "جارٍ تحميل مباني الخصم…", Toast.LENGTH_SHORT).show();
        try {
            JSONObject p = new JSONObject().put("targetUid", targetUid);
            // The village id is sent only when positive; 0 or a negative value leaves it out of
            // the request.
            if (targetVillageId > 0) p.put("targetVillageId", targetVillageId);
            PvpWorldManager.call("siege_targets", p, (data, ok, error) -> pickOnUiThread(a, cannons, cb, data, ok, error));
        } catch (Exception e) {
            // A failure while building the request only shows a toast; the callback is not
            // invoked.
            GameToast.makeText(a, "تعذر تحميل مباني الخصم", Toast.LENGTH_LONG).show();
        }
    }

    private static void show(final Activity a, final long cannons, final JSONArray targets, final Callback cb) {
        // usable and labels stay index-aligned, so a spinner position built from labels indexes
        // usable directly.
        final ArrayList<JSONObject> usable = new ArrayList<JSONObject>();
        final ArrayList<String> labels = new ArrayList<String>();
        /* Sentinel entry (key "random"): let the defender pick. */
        try {
            usable.add(new JSONObject().put("key", "random").put("name", "هدف عشوائي").put("level", 0));
            labels.add("هدف عشوائي — تختاره المدافع");
        } catch (Exception ignored) {}
        // If every building has level 0, the dialog still opens, with only the random entry.
        for (int i = 0; i < targets.length(); i++) {
            JSONObject bld = targets.optJSONObject(i);
            if (bld == null || bld.optInt("level", 0) <= 0) continue;   // empty plots are not attackable
            usable.add(bld);
            labels.add(bld.optString("name", "مبنى") + " — المستوى " + bld.optInt("level"));
        }
        // Reached only if even the sentinel could not be added.
        if (usable.isEmpty()) { GameToast.makeText(a, "لا توجد مبانٍ متاحة للاستهداف", Toast.LENGTH_LONG).show(); return; }
        final int artLevel = TimedUpgradePopup.currentLevel(a, "artilleryLevel", 30);
        // Two targets are allowed only when artLevel and cannons are both at least 20. For
        // example, artLevel 25 with 7 cannons gives 1.
        final int maxTargets = (artLevel >= 20 && cannons >= 20L) ? 2 : 1;

        LinearLayout box = new LinearLayout(a); box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(a, 18), dp(a, 16), dp(a, 18), dp(a, 14)); box.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable(); bg.setColor(0xF0102638); bg.setStroke(dp(a, 2), 0xFFFFC857); bg.setCornerRadius(dp(a, 22));
        box.setBackground(bg);
        box.addView(text(a, "اختر المبنى المستهدف", 21, 0xFFFFD36B));
        TextView warn = text(a, "لن يتم الإطلاق قبل اختيار مبنى. يظهر اسمه ومستواه ونتيجة الضربة في التقرير للطرفين.", 13, 0xFFFFFFFF);
        warn.setGravity(Gravity.START); box.addView(warn);
        final Spinner primary = spinner(a, labels);
        box.addView(label(a, "المبنى الأول"));
        box.addView(primary, new LinearLayout.LayoutParams(-1, dp(a, 52)));
        final Spinner secondary;
        if (maxTargets == 2) {
            // Position 0 here is the "no second target" entry, so each building sits one position
            // later than in usable; confirmSelection subtracts 1.
            ArrayList<String> secondLabels = new ArrayList<String>(); secondLabels.add("بدون هدف ثانٍ"); secondLabels.addAll(labels);
            secondary = spinner(a, secondLabels); box.addView(label(a, "مبنى ثانٍ — تنقسم القوة بين الهدفين"));
            box.addView(secondary, new LinearLayout.LayoutParams(-1, dp(a, 52)));
        } else secondary = null;
        // The launch button gets a null listener here and its real listener in the show listener,
        // so a click runs confirmSelection instead of the builder's automatic dismiss.
        final AlertDialog dialog = new LocalizedAlertDialogBuilder(a).setView(box)
                .setNegativeButton("إلغاء", null).setPositiveButton("إطلاق", null).create();
        dialog.setOnShowListener(d -> {
            RoyalDialog.applyShown(dialog);
            // 92% of the screen width, with the height wrapping its content (-2).
            Window w = dialog.getWindow(); if (w != null) w.setLayout((int) (a.getResources().getDisplayMetrics().widthPixels * 0.92f), -2);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> confirmSelection(usable, primary, secondary, dialog, cb, v));
        }); dialog.show();
    }

    /**
     * Example: primary position 2 picks usable[2]. Secondary position 3 maps to usable[2] too, so
     * the duplicate is dropped and one key remains. Secondary position 1 maps to the random
     * sentinel, which can be sent alongside a building.
     */
    static void confirmSelection(ArrayList<JSONObject> usable, Spinner primary, Spinner secondary, AlertDialog dialog, Callback cb, View v) {
        JSONArray keys = new JSONArray(); keys.put(usable.get(primary.getSelectedItemPosition()).optString("key"));
        if (secondary != null && secondary.getSelectedItemPosition() > 0) {
            String second = usable.get(secondary.getSelectedItemPosition() - 1).optString("key");
            if (!second.equals(keys.optString(0))) keys.put(second);
        }
        // The dialog is dismissed before the callback runs, so it is closed before the caller acts
        // on the keys.
        dialog.dismiss(); cb.picked(keys);
    }

    private static Spinner spinner(Activity a, List<String> labels) {
        Spinner s = new Spinner(a); s.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_spinner_dropdown_item, labels) {
            // Only the closed spinner view is restyled (white, centred, 15sp); dropdown rows keep
            // the default layout.
            @Override public View getView(int p, View cv, ViewGroup par) { TextView t = (TextView) super.getView(p, cv, par); t.setTextColor(0xFFFFFFFF); t.setTextSize(15); t.setGravity(Gravity.CENTER); return t; }});
        GradientDrawable bg = new GradientDrawable(); bg.setColor(0xEE10283D); bg.setStroke(dp(a, 1), 0xFF8BA1B5); bg.setCornerRadius(dp(a, 13)); s.setBackground(bg); return s;
    }

    private static String cleanErr(String e) {
        // Only a VILLAGE_MISSING error gets its own message; any other or null error maps to the
        // generic load-failure text.
        if (e != null && e.contains("VILLAGE_MISSING")) return "تعذر العثور على قرية الخصم";
        return "تعذر تحميل مباني الخصم";
    }

    /**
     * Converts dp to pixels, rounding half up with a floor of 1 px, so small sizes never collapse
     * to zero.
     */
    private static int dp(Activity a, float v) { return Math.max(1, (int) (v * a.getResources().getDisplayMetrics().density + .5f)); }
    /**
     * Centred text with 6 dp padding on every side; label reuses it at 13sp in gold and aligns it
     * to the start.
     */
    private static TextView text(Activity a, String value, float size, int color) { TextView t = new TextView(a); t.setText(value); t.setTextSize(size); t.setTextColor(color); t.setGravity(Gravity.CENTER); t.setPadding(dp(a, 6), dp(a, 6), dp(a, 6), dp(a, 6)); return t; }
    private static TextView label(Activity a, String value) { TextView t = text(a, value, 13, 0xFFFFD36B); t.setGravity(Gravity.START); return t; }
}
