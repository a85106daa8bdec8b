/*
 * Builds the game's modal dialogs (information, confirmation, pick-list and problem) entirely in
 * code, and turns server error codes into player-facing Arabic text. Each public builder makes a
 * card with card(), adds a button row or item buttons, and wraps it in a ScrollView. It then
 * creates the AlertDialog and tags every view in the content tree with that dialog. Only after
 * that does it attach the listeners that need the dialog, register style() and call show().
 * style() defers window styling to a show listener that reaches applyShown() through
 * onDialogShow(). friendlyProblem() stands apart from the dialog code.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

/**
 * صندوق واحد لكل مربعات التأكيد والرسائل والقوائم.
 */
public final class RoyalDialog {
    /**
     * Optional follow-up callback; dismissAndRun and dismissThenRun dismiss the dialog first and
     * then run it, and skip it when null.
     */
    public interface Action { void run(); }
    /**
     * Receives the zero-based position of the picked entry in the labels array given to items().
     */
    public interface ItemAction { void picked(int index); }

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private RoyalDialog() { }

    public static AlertDialog info(Activity activity, String title, String message, String okText) {
        // Passes a null alternate label, so the dialog shows only the OK button; a null or empty
        // okText falls back to the default label inside confirm().
        return confirm(activity, title, message, null, okText, null);
    }

    public static AlertDialog confirm(Activity activity, String title, String message,
                                      String alternateText, String okText, final Action alternate) {
        LinearLayout content = card(activity, title, message);

        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        row.setLayoutDirection(RemoteLanguage.rtl(activity) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        Button alt = null;
        // An empty or null alternate label leaves the row with just the OK button, which then
        // spans the full row width through its weight of 1.
        if (alternateText != null && !alternateText.isEmpty()) {
            alt = button(activity, alternateText, true);
            alt.setOnClickListener(new RoyalDialogClickListener());
            row.addView(alt, buttonLp(activity));
        }
        Button ok = button(activity,
                okText == null || okText.isEmpty() ? "حسنًا" : okText,
                false);
        row.addView(ok, buttonLp(activity));
        content.addView(row, new LinearLayout.LayoutParams(-1, dp(activity, 48)));

        // The dialog is created only after the whole content tree exists, because tagging and the
        // OK listener both need the finished AlertDialog instance.
        final AlertDialog dialog = new LocalizedAlertDialogBuilder(activity)
                .setView(wrap(activity, content))
                .create();
        // Tags the row and each of its buttons with the dialog, so a listener holding no dialog
        // reference can still find it through the clicked view's tag.
        bindDialogTag(row, dialog);
        ok.setOnClickListener(new DialogButtonListener(dialog, alternate, 0));
        // Must run before show(), because styling happens in the show listener; registering it
        // later would leave the first display unstyled.
        style(dialog);
        dialog.show();
        return dialog;
    }

    /**
     * labels must be non-null; an empty array yields a card with only the title and the close
     * button.
     */
    public static AlertDialog items(Activity activity, String title, String[] labels, final ItemAction action) {
        LinearLayout content = card(activity, title, null);
        for (int i = 0; i < labels.length; i++) {
            Button item = button(activity, labels[i], false);
            // Each button keeps its own copy of the loop index, so entry 2 reports 2 no matter
            // which button was built last.
            final int picked = i;
            item.setOnClickListener(new IndexedClickListener(picked, 7, action));
            content.addView(item, new LinearLayout.LayoutParams(-1, dp(activity, 48)));
        }
        Button close = button(activity, "إغلاق", true);
        content.addView(close, new LinearLayout.LayoutParams(-1, dp(activity, 46)));
        final AlertDialog dialog = new LocalizedAlertDialogBuilder(activity)
                .setView(wrap(activity, content))
                .create();
        // The item buttons are built before the dialog exists, so tagging the whole content tree
        // afterwards is how onItemClicked later finds the dialog to dismiss.
        bindDialogTag(content, dialog);
        close.setOnClickListener(new DialogClickListener(dialog, 0));
        style(dialog);
        dialog.show();
        return dialog;
    }

    public static AlertDialog problem(Activity activity, String message) {
        return problem(activity, "لا يمكن تنفيذ الأمر", message, null, null);
    }

    public static AlertDialog problem(Activity activity, String title, String message) {
        return problem(activity, title, message, null, null);
    }

    /**
     * The two shorter overloads reach this one with no second button; title and message go through
     * the same card() path as confirm().
     */
    public static AlertDialog problem(Activity activity, String title, String message, String secondAction, final Action onSecond) {
        LinearLayout content = card(activity, title, message);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        row.setLayoutDirection(RemoteLanguage.rtl(activity) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        // Unlike confirm(), OK uses the secondary style here, leaving the optional second action
        // as the highlighted button.
        final Button ok = button(activity, "حسنًا", true);
        row.addView(ok, buttonLp(activity));
        final Button second;
        // trim() makes a whitespace-only label count as absent, so no blank second button appears.
        if (secondAction == null || secondAction.trim().isEmpty()) {
            second = null;
        } else {
            second = button(activity, secondAction, false);
            row.addView(second, buttonLp(activity));
        }
        content.addView(row, new LinearLayout.LayoutParams(-1, dp(activity, 54)));
        final AlertDialog dialog = new LocalizedAlertDialogBuilder(activity)
                .setView(wrap(activity, content))
                .create();
        bindDialogTag(row, dialog);
        ok.setOnClickListener(new DialogClickListener(dialog, 1));
        // The second listener is attached only when the button was created, since second stays
        // null otherwise.
        if (second != null) second.setOnClickListener(new DialogButtonListener(dialog, onSecond, 1));
        style(dialog);
        dialog.show();
        return dialog;
    }

    /**
     * Shared body for every dialog: a vertical themed panel with a heading and, when a message is
     * given, a body text.
     */
    private static LinearLayout card(Activity activity, String title, String message) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(dp(activity, 17), dp(activity, 14), dp(activity, 17), dp(activity, 12));
        WarTheme.applyBlock(content, 0);
        content.setElevation(dp(activity, 8));

        TextView heading = new TextView(activity);
        // A null title falls back to the default game title; both title and message pass through
        // RemoteLanguage.t before display.
        heading.setText(RemoteLanguage.t(activity, title == null ? "ملوك العالم" : title));
        skinTitle(heading);
        // In these layout params, -1 is MATCH_PARENT and -2 is WRAP_CONTENT, here and in the other
        // layout params of this class.
        content.addView(heading, new LinearLayout.LayoutParams(-1, dp(activity, 42)));

        // A null or empty message adds no body view, which is how items() gets a heading-only
        // card.
        if (message != null && !message.isEmpty()) {
            TextView body = new TextView(activity);
            body.setText(RemoteLanguage.t(activity, message));
            body.setTextColor(WarTheme.primaryText(activity));
            body.setTextSize(18);
            body.setGravity(Gravity.CENTER);
            body.setTextDirection(RemoteLanguage.rtl(activity) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            body.setLineSpacing(dp(activity, 2), 1.08f);
            body.setPadding(dp(activity, 6), dp(activity, 8), dp(activity, 6), dp(activity, 12));
            content.addView(body, new LinearLayout.LayoutParams(-1, -2));
        }
        return content;
    }

    /**
     * The ScrollView lets long messages or long item lists scroll inside the dialog instead of
     * growing past the screen.
     */
    private static ScrollView wrap(Activity activity, LinearLayout content) {
        ScrollView scroll = new ScrollView(activity);
        scroll.setFillViewport(false);
        scroll.setPadding(dp(activity, 8), dp(activity, 8), dp(activity, 8), dp(activity, 8));
        scroll.addView(content, new FrameLayout.LayoutParams(-1, -2));
        return scroll;
    }

    /**
     * Returns the same dialog so callers can chain it; it takes effect only if set before show().
     */
    public static AlertDialog style(final AlertDialog dialog) {
        dialog.setOnShowListener(new DialogShowListener(1, dialog));
        return dialog;
    }

    private static void skinTitle(TextView heading) {
        heading.setTextColor(WarTheme.accent(heading.getContext()));
        heading.setTextSize(19);
        heading.setGravity(Gravity.CENTER);
        heading.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        heading.setShadowLayer(3, 0, 1, 0xff000000);
        heading.setTextDirection(RemoteLanguage.rtl(heading.getContext()) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }

    private static void skinButton(Button button, boolean secondary) {
        // Secondary buttons get the RoyalUi.button skin and primary ones the green skin; all caps
        // are switched off afterwards so labels stay as written.
        if (secondary) RoyalUi.button(button); else RoyalUi.green(button);
        button.setAllCaps(false);
    }

    /**
     * Applies window-level styling, which needs a live window, so it runs from the show listener
     * rather than at build time.
     */
    public static void applyShown(final AlertDialog dialog) {
        Window window = dialog.getWindow();
        // Before the dialog is attached there may be no window; in that case nothing is styled.
        if (window == null) return;
        window.setBackgroundDrawable(WarTheme.block(dialog.getContext(), 0));
        window.setDimAmount(0.78f);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        int maxWidth = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
        // The width is a percentage of the screen width: on a 1080 px wide screen at 90, 1080 ×
        // 0.9 gives 972 px, while the height wraps the content.
        int width = (int) (maxWidth * (RemoteStyleLayout.dialogWidthPct(dialog.getContext()) / 100f));
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // The null checks cover dialogs where a standard button is absent; positive gets the
        // primary skin and the other two the secondary skin.
        if (positive != null) skinButton(positive, false);
        if (negative != null) skinButton(negative, true);
        if (neutral != null) skinButton(neutral, true);
        // Restyles the framework's own message view when one exists, for dialogs built with a
        // plain builder message rather than card().
        View message = dialog.findViewById(android.R.id.message);
        if (message instanceof TextView) {
            TextView text = (TextView) message;
            text.setTextColor(WarTheme.primaryText(dialog.getContext()));
            text.setTextSize(18);
            text.setGravity(Gravity.CENTER);
            text.setTextDirection(RemoteLanguage.rtl(dialog.getContext()) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        }
        KeyboardInputGuard.install(dialog);
    }

    /**
     * Entry point for the show listener; it forwards to applyShown() through styleShow.
     */
    public static void onDialogShow(AlertDialog dialog, DialogInterface shown) {
        styleShow(dialog, shown);
    }

    /**
     * Walks the tree depth-first and overwrites any earlier tag on every view with the dialog.
     */
    private static void bindDialogTag(View root, AlertDialog dialog) {
        root.setTag(dialog);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) bindDialogTag(group.getChildAt(i), dialog);
        }
    }

    private static void confirmDismissTagged(View view) {
        // The tag must be null or an AlertDialog; a null tag leaves nothing to dismiss.
        AlertDialog d = (AlertDialog) view.getTag();
        if (d != null) d.dismiss();
    }
    /**
     * Dismisses before running the action, so the action sees the dialog already closed.
     */
    private static void confirmDismissThenRun(AlertDialog d, Action action, View view) { d.dismiss(); if (action != null) action.run(); }
    /**
     * Dismisses the tagged dialog first, then reports the index; either step is skipped when its
     * target is null.
     */
    private static void itemsPick(ItemAction action, int picked, View view) {
        AlertDialog d = (AlertDialog) view.getTag();
        if (d != null) d.dismiss();
        if (action != null) action.picked(picked);
    }
    private static void itemsDismiss(AlertDialog d, View view) { d.dismiss(); }
    private static void problemDismiss(AlertDialog d, View view) { d.dismiss(); }
    private static void problemDismissThenRun(AlertDialog d, Action action, View view) { d.dismiss(); if (action != null) action.run(); }
    private static void styleShow(AlertDialog dialog, DialogInterface shown) { applyShown(dialog); }

    /**
     * Public click-side entry points: dialogs arrive either as an argument, which must be
     * non-null, or from the clicked view's tag.
     */
    public static void dismissTaggedDialog(View view) { confirmDismissTagged(view); }
    public static void dismissDialog(AlertDialog dialog, View view) { itemsDismiss(dialog, view); }
    public static void dismissOnClick(AlertDialog dialog, View view) { problemDismiss(dialog, view); }
    public static void dismissAndRun(AlertDialog dialog, Action action, View view) { confirmDismissThenRun(dialog, action, view); }
    public static void dismissThenRun(AlertDialog dialog, Action action, View view) { problemDismissThenRun(dialog, action, view); }
    public static void onItemClicked(ItemAction action, int index, View view) { itemsPick(action, index, view); }

    private static Button button(Activity activity, String text, boolean secondary) {
        Button b = new Button(activity);
        b.setText(RemoteLanguage.t(activity, text));
        b.setTextSize(15);
        // Text colors are set before skinButton, so secondary and primary buttons keep distinct
        // label colors unless the skin replaces them.
        b.setTextColor(secondary ? 0xffd5e0e9 : 0xffffe39b);
        b.setAllCaps(false);
        // Clearing the minimum height lets the fixed row heights of 42 to 48 dp govern the button
        // instead of the theme's default minimum.
        b.setMinHeight(0);
        b.setPadding(dp(activity, 8), 0, dp(activity, 8), 0);
        skinButton(b, secondary);
        return b;
    }

    private static LinearLayout.LayoutParams buttonLp(Activity activity) {
        // A width of 0 with weight 1 splits the row equally, so two buttons each take half of it
        // minus their 4 dp side margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(activity, 42), 1f);
        lp.setMargins(dp(activity, 4), dp(activity, 3), dp(activity, 4), dp(activity, 3));
        return lp;
    }

    private static int dp(Context context, float value) {
        // Rounds to the nearest pixel with a floor of 1: 17 dp at density 2.625 gives 44.625 +
        // 0.5, which truncates to 45.
        return Math.max(1, (int) (value * context.getResources().getDisplayMetrics().density + 0.5f));
    }

    private static int dp(Activity activity, float value) {
        // The cast selects the Context overload; without it this call would resolve to itself and
        // recurse without end.
        return dp((Context) activity, value);
    }

    private static int dp(View view, float value) {
        return Math.max(1, (int) (value * view.getResources().getDisplayMetrics().density + 0.5f));
    }

    /**
     * Maps a raw server message to a player-facing Arabic explanation by substring tests in a
     * fixed order, so where one code contains another the more specific code must come first.
     */
    public static String friendlyProblem(String serverMessage) {
        // Uppercasing with Locale.US makes the tests case-insensitive whatever the device locale,
        // and a null message becomes empty so that it matches no code.
        String text = serverMessage == null ? "" : serverMessage.toUpperCase(Locale.US);
        // The more specific codes contain "ALREADY_IN_ALLIANCE", so they are checked first.
        if (text.contains("TARGET_ALREADY_IN_ALLIANCE") || text.contains("PLAYER_ALREADY_IN_ALLIANCE")) return "هذا اللاعب عضو بالفعل في تحالف آخر ولا يمكن دعوته الآن.";
        if (text.contains("ALREADY_IN_ALLIANCE")) return "أنت عضو بالفعل في تحالف آخر. يجب مغادرة تحالفك الحالي أولًا إذا أردت الانضمام إلى هذا التحالف.";
        if (text.contains("ALLIANCE_FULL")) return "التحالف مكتمل العدد حاليًا ولا يمكن الانضمام إليه.";
        if (text.contains("REQUEST_EXISTS")) return "لديك طلب انضمام موجود بالفعل لهذا التحالف.";
        if (text.contains("INVITE_EXISTS")) return "تم إرسال دعوة لهذا اللاعب بالفعل وهي ما زالت بانتظار الرد.";
        if (text.contains("LEADER_TRANSFER_REQUIRED")) return "يجب تسليم قيادة التحالف لعضو آخر قبل المغادرة.";
        if (text.contains("MEMBER_NOT_FOUND")) return "اللاعب المطلوب غير موجود ضمن أعضاء هذا التحالف.";
        if (text.contains("NO_PERMISSION")) return "رتبتك الحالية لا تسمح بتنفيذ هذا الأمر.";
        if (text.contains("PLAY_SERVICE_ACCOUNT_NOT_CONFIGURED")) return "الشراء عبر Google Play يحتاج إكمال إعداد التحقق الآمن في السيرفر قبل إضافة الذهب المدفوع.";
        if (text.contains("PURCHASE_ACCOUNT_MISMATCH")) return "عملية الشراء مرتبطة بحساب لعبة آخر ولا يمكن إضافتها لهذا الحساب.";
        if (text.contains("PURCHASE_ALREADY_CLAIMED")) return "عملية الشراء تم اعتمادها لحساب آخر من قبل.";
        if (text.contains("PURCHASE_NOT_COMPLETED")) return "عملية الشراء لم تكتمل في Google Play بعد.";
        if (text.contains("PURCHASE_INVALID") || text.contains("BAD_PURCHASE")) return "تعذر التحقق من عملية الشراء لدى Google Play. لم تتم إضافة أي ذهب.";
        if (text.contains("GOLD_TRANSFERS_DISABLED")) return "تحويل الذهب المشترى متوقف حاليًا على هذا السيرفر.";
        if (text.contains("GOLD_TRANSFER_PLAYER_DISABLED")) return "تحويل الذهب المشترى متوقف لهذا الحساب من لوحة إدارة اللاعبين.";
        // Tested ahead of the generic gold shortage so that purchased-gold transfers get their own
        // explanation.
        if (text.contains("INSUFFICIENT_PURCHASED_GOLD")) return "رصيد الذهب المشترى القابل للتحويل غير كافٍ. الذهب المجاني والمكافآت لا يمكن تحويله.";
        if (text.contains("GOLD_TRANSFER_BELOW_MIN")) return "المبلغ أقل من الحد الأدنى المسموح للتحويل.";
        if (text.contains("GOLD_TRANSFER_ABOVE_MAX")) return "المبلغ أكبر من الحد الأقصى المسموح للتحويل.";
        if (text.contains("GOLD_TRANSFER_DAILY_LIMIT")) return "وصلت إلى الحد اليومي المسموح لتحويل الذهب.";
        if (text.contains("GOLD_TRANSFER_FEE_TOO_HIGH")) return "رسوم التحويل الحالية لا تسمح بإرسال هذا المبلغ.";
        if (text.contains("INSUFFICIENT_GOLD")) return "الذهب غير كافٍ لتنفيذ هذا الأمر.";
        if (text.contains("INSUFFICIENT_RESOURCES") || text.contains("CONTRIBUTIONS_INSUFFICIENT")) return "الموارد غير كافية لتنفيذ هذا الأمر. راجع الرصيد واجمع الموارد الناقصة ثم حاول مرة أخرى.";
        if (text.contains("INSUFFICIENT_TROOPS")) return "عدد القوات المختار أكبر من القوات الموجودة داخل المملكة.";
        if (text.contains("NO_TROOPS")) return "اختر عددًا من القوات أولًا قبل تنفيذ الأمر.";
        if (text.contains("MAX_ACTIVE_MARCHES")) return "وصلت إلى الحد الأقصى للتحركات النشطة. انتظر وصول أو عودة إحدى القوات ثم أرسل حركة جديدة، أو غيّر الحد من لوحة التحكم.";
        if (text.contains("MOVEMENT_NOT_FOUND") || text.contains("REINFORCEMENT_NOT_FOUND")) return "لم تعد هذه الحركة موجودة أو أنها وصلت بالفعل. حدّث نقطة التجمع ثم حاول مرة أخرى.";
        if (text.contains("MESSAGE_BLOCKED")) return "لا يمكن إرسال الرسالة لأن الحظر مفعّل بين الحسابين.";
        if (text.contains("TRAINING_QUEUE_BUSY")) return "هذا النوع من القوات قيد التدريب بالفعل.";
        if (text.contains("BUILDING_QUEUE_BUSY")) return "يوجد مبنى قيد الترقية حاليًا.";
        if (text.contains("RESOURCE_QUEUE_BUSY")) return "يوجد مورد قيد الترقية حاليًا.";
        if (text.contains("BUILD_RUNNING")) return "هناك مستوى يتم بناؤه بالفعل. انتظر انتهاءه أو استخدم الإنهاء الفوري.";
        if (text.contains("SAME_VILLAGE")) return "لا يمكن إرسال تعزيزات من القرية إلى نفسها. اختر قرية أخرى كمصدر أو هدف.";
        if (text.contains("STORAGE_LIMIT")) return "مخزن القرية المستقبلة لا يملك مساحة كافية لهذه الموارد. أرسل كمية أقل أو طوّر المخزن.";
        if (text.contains("SAME_ALLIANCE")) return "لا يمكنك مهاجمة أو استطلاع لاعب موجود معك في نفس التحالف. يمكنك فقط إرسال التعزيزات له.";
        if (text.contains("ATTACKER_PROTECTED")) return "أنت ما زلت تحت الحماية، وخلال مدة الحماية لا يمكنك الهجوم أو الاستطلاع على أي لاعب.";
        if (text.contains("NEWBIE_PROTECTION")) return "هذا اللاعب ما زال تحت الحماية، ولا يمكن مهاجمته أو استطلاعه حتى تنتهي الحماية.";
        if (text.contains("PLAYER_BLOCKED")) return "لا يمكن إرسال رسالة لأن أحد الطرفين حظر الآخر.";
        if (text.contains("MOVEMENT_NOT_FOUND") || text.contains("REINFORCEMENT_NOT_FOUND")) return "هذه الحركة لم تعد موجودة؛ ربما وصلت القوات أو عادت بالفعل. حدّث نقطة التجمع.";
        // The specific not-found codes stay above the bare NOT_FOUND test, which would otherwise
        // catch them all.
        if (text.contains("VILLAGE_NOT_FOUND")) return "القرية المطلوبة لم تعد موجودة أو تعذر تحديدها. حدّث الصفحة وحاول مرة أخرى.";
        if (text.contains("PLAYER_NOT_FOUND")) return "اللاعب المطلوب غير موجود على هذا السيرفر.";
        if (text.contains("NOT_FOUND")) return "العنصر المطلوب لم يعد موجودًا أو تم تحديثه. حدّث الصفحة وحاول مرة أخرى.";
        if (text.contains("SAME_PLAYER") || text.contains("ATTACK_SELF")) return "لا يمكنك مهاجمة مملكتك أو إرسال هذا الأمر إلى نفسك.";
        if (text.contains("SEASON_ENDED")) return "انتهى الموسم ولا يمكن تنفيذ أوامر جديدة الآن.";
        // Matches anywhere in the text, so a message such as "HTTP 401" also counts as an expired
        // session.
        if (text.contains("SESSION") || text.contains("401")) return "انتهت جلسة الدخول. سجّل الدخول من جديد ثم أعد المحاولة.";
        // Uppercasing leaves Arabic unchanged, so the two Arabic fragments match exactly as the
        // server sends them.
        if (text.contains("NETWORK") || text.contains("TIMEOUT") || text.contains("مهلة") || text.contains("الاتصال")) return "تعذر الوصول إلى خادم اللعبة مؤقتًا. حاول مرة أخرى بعد لحظة.";
        if (text.contains("OFFER_CLOSED")) return "هذا العرض لم يعد متاحًا.";
        if (text.contains("SERVER_REQUIRED")) return "تعذر تحديد سيرفر اللعب. أعد فتح الصفحة وحاول مرة أخرى.";
        // Messages matching no code are returned in their original case; only null or blank input
        // gets the generic retry text.
        return serverMessage == null || serverMessage.trim().isEmpty() ? "تعذر تنفيذ الأمر. حاول مرة أخرى." : serverMessage;
    }
}
