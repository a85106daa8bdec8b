/*
 * Checks whether a building can start its next timed upgrade, and then either starts it or
 * explains why not. The building's level and four resource counts are read from the local save
 * preferences. The check refuses at the maximum level or while an upgrade is already counting
 * down, and compares the stock with a cost that grows linearly with the level. If every resource
 * suffices, the upgrade starts through TimedUpgradePopup.startDirect; otherwise a custom dialog
 * lists each resource. start wraps the same arguments in a TimedUpgradeTask for
 * TimedUpgradePopup.syncServerNow, while startChecked runs the checks at once.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class UpgradePreflight {
    private UpgradePreflight() {
    }

    // Entry points used by the dialog and sync callbacks.
    public static void dismissDialog(AlertDialog dialog, View root) {
        dismissShortage(dialog, root);
    }

    public static void onChoiceDialogShown(AlertDialog dialog, Activity activity, DialogInterface shownDialog) {
        configureShortageWindow(dialog, activity, shownDialog);
    }

    public static void startChecked(
            Activity activity,
            String popupTitle,
            String levelKey,
            int maxLevel,
            TimedUpgradePopup.Listener listener
    ) {
        runChecked(activity, popupTitle, levelKey, maxLevel, listener);
    }

    private static void checkThenStart(
            Activity activity,
            String popupTitle,
            String levelKey,
            int maxLevel,
            TimedUpgradePopup.Listener listener
    ) {
        SharedPreferences prefs = activity.getSharedPreferences(ServerSession.localSaveKey(), Activity.MODE_PRIVATE);
        // A missing key reads as level 1, and a stored negative level is raised to 0, so the level
        // used below is never negative.
        int level = Math.max(0, prefs.getInt(levelKey, 1));
        // Example: with maxLevel 10, a stored level of 10 or higher only shows a toast, and no
        // cost is computed.
        if (level >= maxLevel) {
            GameToast.makeText(activity, "وصل المبنى لأقصى مستوى", Toast.LENGTH_SHORT).show();
            return;
        }
        // A positive remaining time for this key means an upgrade is already running, so a second
        // one is refused.
        if (TimedUpgradePopup.remaining(activity, levelKey) > 0L) {
            GameToast.makeText(activity, "يوجد تطوير جارٍ بالفعل", Toast.LENGTH_SHORT).show();
            return;
        }

        // Index order is food, wood, stone, iron, in both arrays and in the row labels of
        // showShortage; the loop below compares them index by index.
        long[] required = cost(levelKey, level);
        long[] available = new long[]{
                prefs.getLong("food", 0L),
                prefs.getLong("wood", 0L),
                prefs.getLong("stone", 0L),
                prefs.getLong("iron", 0L)
        };
        // A shortfall in any one resource opens the shortage dialog and stops; nothing is deducted
        // on this path.
        for (int i = 0; i < 4; i++) {
            if (available[i] < required[i]) {
                showShortage(activity, popupTitle, level, required, available);
                return;
            }
        }

        TimedUpgradePopup.startDirect(activity, popupTitle, levelKey, maxLevel, listener);
    }

    private static long[] cost(String levelKey, int level) {
        // Level 0 is priced like level 1, because the multiplier is at least 1.
        long next = Math.max(1, level);
        if ("wheatLevel".equals(levelKey)
                || "woodLevel".equals(levelKey)
                || "stoneLevel".equals(levelKey)
                || "ironLevel".equals(levelKey)) {
            // The four resource buildings share this cheaper table; for example, woodLevel at
            // level 3 costs {240, 540, 360, 210}.
            return new long[]{80L * next, 180L * next, 120L * next, 70L * next};
        }
        // Cost for every other building.
        return new long[]{120L * next, 200L * next, 250L * next, 120L * next};
    }

    private static int dp(Activity activity, float value) {
        // Rounds to the nearest pixel and never returns less than 1; for example, 22 dp at density
        // 2.75 gives 60.5 + 0.5, which is 61 px.
        return Math.max(1, (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f));
    }

    private static void dismissShortage(AlertDialog dialog, View ignoredRoot) {
        dialog.dismiss();
    }

    private static void configureShortageWindow(AlertDialog dialog, Activity activity, DialogInterface ignoredShown) {
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the rounded panel that RoyalUi.panel
            // draws on the root layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog takes 90% of the screen width and wraps its height; for example, 1080 px
            // wide gives 972 px.
            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.90f), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private static void runChecked(
            Activity activity,
            String popupTitle,
            String levelKey,
            int maxLevel,
            TimedUpgradePopup.Listener listener
    ) {
        checkThenStart(activity, popupTitle, levelKey, maxLevel, listener);
    }

    private static void showShortage(Activity activity, String title, int level, long[] required, long[] available) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(dp(activity, 22), dp(activity, 18), dp(activity, 22), dp(activity, 16));
        RoyalUi.panel(root);

        root.addView(text(activity, "♛", 27, 0xFFFFD36B),
                new LinearLayout.LayoutParams(-1, dp(activity, 38)));
        TextView heading = text(activity, "الموارد غير كافية", 21, 0xFFFFD36B);
        heading.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        root.addView(heading, new LinearLayout.LayoutParams(-1, dp(activity, 44)));
        // Shows the step being attempted, from the current level to level + 1.
        root.addView(text(activity, title + "  •  المستوى " + level + " ← " + (level + 1),
                        14, 0xFFFFFFFF),
                new LinearLayout.LayoutParams(-1, dp(activity, 38)));

        String[] labels = new String[]{"🌾 القمح", "🪵 الخشب", "🪨 الحجر", "⛓ الحديد"};
        for (int i = 0; i < 4; i++) {
            // Missing is clamped at 0, so a surplus shows a check mark in green, while a deficit
            // shows the missing amount in a reddish colour.
            long missing = Math.max(0L, required[i] - available[i]);
            TextView row = text(activity,
                    labels[i] + "   المطلوب " + required[i]
                            + "   •   لديك " + available[i]
                            + (missing > 0L ? "   •   ناقص " + missing : "   ✓"),
                    13,
                    missing > 0L ? 0xFFFFC3B8 : 0xFFC8F2C8);
            row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            GradientDrawable rowStyle = new GradientDrawable();
            rowStyle.setColor(0x771A3048);
            rowStyle.setCornerRadius(dp(activity, 12));
            row.setBackground(rowStyle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dp(activity, 42));
            params.setMargins(0, dp(activity, 3), 0, dp(activity, 3));
            root.addView(row, params);
        }

        root.addView(text(activity,
                        "اجمع الموارد الناقصة ثم اضغط «ترقية» مرة أخرى.",
                        12.5f, 0xFFFFE29A),
                new LinearLayout.LayoutParams(-1, dp(activity, 46)));

        Button ok = new Button(activity);
        ok.setText("حسنًا");
        RoyalUi.button(ok);
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(-1, dp(activity, 48));
        okParams.setMargins(0, dp(activity, 6), 0, 0);
        root.addView(ok, okParams);

        // The dialog is created before the button listener is set, because that listener needs the
        // dialog instance.
        AlertDialog dialog = new LocalizedAlertDialogBuilder(activity)
                .setView(root)
                .create();
        ok.setOnClickListener(new DialogClickListener(dialog, 2));
        // The show listener receives the activity as well, which the window sizing in
        // configureShortageWindow needs for the display metrics.
        dialog.setOnShowListener(new DialogShowListener2(dialog, activity));
        dialog.show();
    }

    public static void start(
            Activity activity,
            String popupTitle,
            String levelKey,
            int maxLevel,
            TimedUpgradePopup.Listener listener
    ) {
        // Unlike startChecked, this path goes through a server sync call first, and the task
        // object carries every argument onward.
        TimedUpgradePopup.syncServerNow(activity, new TimedUpgradeTask(activity, popupTitle, levelKey, maxLevel, listener));
    }

    private static TextView text(Activity activity, String value, float sp, int color) {
        TextView label = new TextView(activity);
        label.setText(value);
        label.setTextSize(sp);
        label.setTextColor(color);
        label.setGravity(Gravity.CENTER);
        // Every label is centred with 7 dp by 5 dp of padding; callers change the gravity
        // afterwards where they need another alignment.
        label.setPadding(dp(activity, 7), dp(activity, 5), dp(activity, 7), dp(activity, 5));
        return label;
    }
}
