/*
 * Drives real activities under Robolectric to check the UI the screens share: theme colours and
 * backgrounds, the press-in button effect, error and confirm dialogs, toasts, footer tabs,
 * soft-keyboard handling, the new-player guide and hidden system bars. It reuses GameStart's
 * static helpers for signing in, settling, opening screens and reading texts, and adds finders
 * that locate views by shown text, hint or tag. Server replies arrive on background threads, so
 * steps wait with await, openNext or later instead of asserting at once. later also moves the main
 * looper's clock forward so the game's delayed posts run. Each test signs in with its own address.
 */
package com.mivovex;

import static com.mivovex.GameStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shared UI seen on the game's screens: theme, decoration, dialogs, toasts, footer, keyboard, tutorial, bars. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class SharedUiJobsTest {

    /** Signs in and opens a game screen by its intent. */
    static Activity screen(String email, Intent intent) throws Exception {
        signIn(email);
        return open(intent);
    }

    static Intent intent(Class<?> c) { return new Intent(RuntimeEnvironment.getApplication(), c); }

    /** Opens the screen the game starts next, once its answer from the stand-in has come. */
    static Activity openNext() throws Exception {
        Intent next = nextStarted();
        // Polls up to 150 times with a 20 ms settle each time, so about 3 s, because the next
        // screen starts only after a server answer arrives.
        for (int i = 0; next == null && i < 150; i++) { settle(20); next = nextStarted(); }
        assertNotNull(next);
        return open(next);
    }

    /** Settles until the condition holds (network answers come on other threads), at most 5 s. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 250 passes of about 20 ms give the 5 s limit. The loop ends as soon as the condition
        // holds, and the final assert fails the test if time runs out first.
        for (int i = 0; !done.getAsBoolean() && i < 250; i++) settle(20);
        assertTrue(done.getAsBoolean());
    }

    /** Lets the game's delayed posts run: the main looper's clock moves on while network threads answer. */
    static void later(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            // Each step moves the paused looper's clock by 100 ms and runs the posts that have
            // come due; settle then lets the network threads answer in real time. later(300) takes
            // three steps, and 250 also takes three, because the loop rounds up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle(10);
        }
    }

    /**
     * Returns the first visible TextView, in depth-first order, whose text is exactly equal to
     * this text. Buttons match too because they are TextViews.
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = find(((ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
        return null;
    }

    /** Presses the clickable view that shows this text (a label inside a tile presses the tile). */
    static void press(View root, String text) throws Exception {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        assertTrue(text, v.performClick());
        // Gives the click's own posts, and any quick reply, 300 ms to run.
        settle(300);
    }

    static List<String> shown(Activity a) { return texts(a.getWindow().getDecorView(), new ArrayList<>()); }

    static List<String> shown(Dialog d) { return texts(d.getWindow().getDecorView(), new ArrayList<>()); }

    /** The shown dialog that holds this text (waits for it). */
    static Dialog dialogWith(String text) throws InterruptedException {
        // The array slot lets the lambda store the match; if several shown dialogs hold the text,
        // the last one listed wins.
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && shown(d).contains(text)) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    static EditText field(View v) {
        // Unlike find, this returns the first EditText in depth-first order whether it is visible
        // or not.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { EditText f = field(((ViewGroup) v).getChildAt(i)); if (f != null) return f; }
        return null;
    }

    @Test
    public void styleChosenInAppearanceSettingsShowsOnTheNextScreen() throws Exception {
        Activity settings = screen("style19@x.z", intent(SoundSettingsActivity.class));
        Button before = (Button) find(settings.getWindow().getDecorView(), "🌐 اللغة");
        // Before the style change, the language button must not already have the colour checked at
        // the end, or that final check would prove nothing.
        assertNotEquals(-3630, before.getCurrentTextColor());
        press(settings.getWindow().getDecorView(), "🎨 شكل اللعبة");
        Activity appearance = open(nextStarted());
        press(appearance.getWindow().getDecorView(), "حرب رمال الصحراء");
        // 300 ms of looper time lets the choice be stored before WarTheme.current reads it.
        later(300);
        assertEquals(WarTheme.STYLE_DESERT, WarTheme.current(appearance));
        // A fresh screen is opened, so the style has to come from what was stored, not from the
        // screen where it was chosen.
        Activity next = open(intent(SoundSettingsActivity.class));
        Button after = (Button) find(next.getWindow().getDecorView(), "🌐 اللغة");
        assertEquals(-3630, after.getCurrentTextColor()); // the desert palette's text colour
        android.graphics.drawable.Drawable page = next.findViewById(android.R.id.content).getBackground();
        // If the page background is not a LayerDrawable, the cast fails the test with a
        // ClassCastException.
        assertTrue(((android.graphics.drawable.LayerDrawable) page).getDrawable(0) instanceof android.graphics.drawable.BitmapDrawable); // the desert picture
    }

    @Test
    public void pageAndButtonsAreThemedAndButtonsPressIn() throws Exception {
        Activity settings = screen("deco19@x.z", intent(SoundSettingsActivity.class));
        View content = settings.findViewById(android.R.id.content);
        assertNotNull(content.getBackground());
        Button b = (Button) find(content, "🌐 اللغة");
        assertEquals(WarTheme.primaryText(settings), b.getCurrentTextColor());
        assertFalse(b.isSoundEffectsEnabled()); // the theme's press plays the click itself
        // A down event at (5,5), inside the button, starts the press; later lets the scale settle
        // before it is read.
        b.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        later(200);
        // 0.96 is the pressed-in scale, and the scale returns to 1 after the up event.
        assertEquals(0.96f, b.getScaleX(), 0.001f);
        b.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        later(200);
        assertEquals(1f, b.getScaleX(), 0.001f);
    }

    @Test
    public void serverErrorShowsItsOwnTextInAThemedDialog() throws Exception {
        // The peer uid matches no player, and the dialog must show the same text that
        // friendlyProblem gives for PLAYER_NOT_FOUND, not the raw code.
        Activity chat = screen("dlg19@x.z", intent(PrivateChatActivity.class).putExtra("peerUid", "u-gone").putExtra("peerName", "لاعب راحل"));
        // field returns the first EditText under the content view, which here is the message box.
        field(chat.findViewById(android.R.id.content)).setText("مرحبا");
        press(chat.getWindow().getDecorView(), "إرسال");
        Dialog d = dialogWith("اللاعب المطلوب غير موجود على هذا السيرفر.");
        assertTrue(shown(d).contains("تعذر إرسال الرسالة"));
        // The dialog's own OK button has to close it.
        press(d.getWindow().getDecorView(), "حسنًا");
        assertFalse(d.isShowing());
    }

    @Test
    public void confirmDialogCancelsOrGoesOnAndAToastTellsTheResult() throws Exception {
        Activity chat = screen("toast19@x.z", intent(PrivateChatActivity.class).putExtra("peerUid", "u-someone").putExtra("peerName", "لاعب"));
        press(chat.getWindow().getDecorView(), "إبلاغ");
        Dialog d = dialogWith("إبلاغ عن اللاعب");
        press(d.getWindow().getDecorView(), "إلغاء");
        assertFalse(d.isShowing());
        // Half a second lets any toast caused by the cancelled report appear before the test
        // checks that none was shown.
        settle(500);
        assertFalse(ShadowToast.showedToast("تم إرسال البلاغ للإدارة"));
        press(chat.getWindow().getDecorView(), "إبلاغ");
        // The dialog is looked up again because the second press shows a new one.
        press(dialogWith("إبلاغ عن اللاعب").getWindow().getDecorView(), "إرسال البلاغ");
        await(() -> ShadowToast.showedToast("تم إرسال البلاغ للإدارة"));
    }

    @Test
    public void footerTabsOpenTheirPagesAndMarkTheActiveOne() throws Exception {
        Activity city = screen("nav19@x.z", intent(ModularCityActivity.class));
        // Footer tabs are found by tag, so their position in the layout does not matter.
        View farmTab = city.findViewById(android.R.id.content).findViewWithTag(PlayerEngagementManager.TAG_NAV_FARM);
        assertNotNull(farmTab);
        // press searches from the tab itself, so the label it matches belongs to the farm tab.
        press(farmTab, "المزرعة");
        Intent next = nextStarted();
        assertEquals(FarmActivity.class.getName(), next.getComponent().getClassName());
        // With this flag, an existing farm activity is brought to the front instead of a new copy
        // being stacked.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        Activity farm = open(next);
        later(200);
        View content = farm.findViewById(android.R.id.content);
        TextView farmLabel = (TextView) find(content.findViewWithTag(PlayerEngagementManager.TAG_NAV_FARM), "المزرعة");
        TextView cityLabel = (TextView) find(content.findViewWithTag(PlayerEngagementManager.TAG_NAV_CITY), "المملكة");
        // The active tab's label uses the active navText colour, and every other tab uses the
        // inactive one.
        assertEquals(WarTheme.navText(farm, true), farmLabel.getCurrentTextColor());
        assertEquals(WarTheme.navText(farm, false), cityLabel.getCurrentTextColor());
        press(content, "الخريطة");
        assertEquals(WorldPvpActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tooShortAllianceNameIsRefusedAndTheFieldGetsTheKeyboard() throws Exception {
        Activity alliance = screen("keys19@x.z", intent(AllianceActivity.class));
        // Only the adjust bits of softInputMode are compared, so the state bits can hold anything.
        int adjust = alliance.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, adjust);
        EditText name = hinted(alliance.getWindow().getDecorView(), "اسم التحالف");
        // The field must take focus on touch and accept a long press.
        assertTrue(name.isFocusableInTouchMode() && name.isLongClickable());
        InputMethodManager imm = (InputMethodManager) alliance.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden when the screen opens; it must appear only after the refusal
        // below.
        assertFalse(shadowOf(imm).isSoftInputVisible());
        name.setText("ab");
        press(alliance.getWindow().getDecorView(), "إنشاء التحالف");
        // Waits for the refusal dialog, since a two-letter name is below the three-letter minimum
        // that the dialog states.
        dialogWith("اسم التحالف يجب أن يكون 3 أحرف على الأقل.");
        // Looper time lets the delayed focus and keyboard request run.
        later(300);
        assertTrue(name.isFocused());
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void gameScreenHidesTheSystemBarsAndHidesThemAgainWhenTheyComeBack() throws Exception {
        Activity city = screen("bars19@x.z", intent(ModularCityActivity.class));
        View decor = city.getWindow().getDecorView();
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking with these three flags ignores any layout flags the screen may also set.
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        assertEquals(android.graphics.Color.TRANSPARENT, city.getWindow().getStatusBarColor());
        later(2000); // the resume's own delayed passes are over
        decor.setSystemUiVisibility(0);
        // Clearing the flags and sending the change event imitates the bars coming back.
        decor.dispatchSystemUiVisibilityChanged(0);
        later(600);
        // 600 ms after the bars return they are still shown, and by 1500 ms they are hidden again,
        // so the rehide is delayed to a point between those two times.
        assertEquals(0, decor.getSystemUiVisibility() & hidden);
        later(900);
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
    }

    static EditText hinted(View v, String hint) {
        // String.valueOf turns a null hint into the text "null", so a field without a hint is
        // skipped instead of throwing.
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { EditText f = hinted(((ViewGroup) v).getChildAt(i), hint); if (f != null) return f; }
        return null;
    }

    /**
     * Returns null when the guide overlay is not in the content view, which is how the tutorial
     * test tells that the guide is gone.
     */
    static View guide(Activity a) { return a.findViewById(android.R.id.content).findViewWithTag("tutorial_guide_overlay"); }

    @Test
    public void newPlayerTutorialPointsAtTheFooterTabsAndCanBeSkipped() throws Exception {
        // Unlike the other tests, this one creates the account through the login form instead of
        // calling signIn.
        Activity login = open(intent(LoginActivity.class));
        View root = login.getWindow().getDecorView();
        assertNull(root.findViewWithTag(PlayerEngagementManager.TAG_NAV_FARM)); // no footer before the game
        press(root, "إنشاء حساب");
        hinted(root, "اسم الملك داخل اللعبة").setText("ملكالدرس");
        hinted(root, "البريد الإلكتروني").setText("guide19@x.z");
        hinted(root, "كلمة المرور").setText("secret123");
        hinted(root, "تأكيد كلمة المرور").setText("secret123");
        press(root, "إنشاء الحساب وبدء المملكة");
        // After registration the game opens a tribe choice, and choosing a tribe leads to the
        // city.
        Activity tribe = openNext();
        press(tribe.getWindow().getDecorView(), "اختيار القبيلة");
        Activity city = openNext();
        assertTrue(city instanceof ModularCityActivity);
        later(1000);
        List<String> t = shown(city);
        assertTrue(t.toString(), t.contains("الخطوة 1/5") && t.contains("افتح المزرعة"));
        // Any other touch is held, the bottom bar's too: a tap on the statistics tab opens nothing.
        int[] at = new int[2];
        View stats = find(city.findViewById(android.R.id.content), "الإحصائيات");
        // The tap is sent to the decor view at the tab's centre in window coordinates, so the
        // guide overlay can intercept it; performClick would reach the tab directly.
        stats.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            city.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, at[0] + stats.getWidth() / 2f, at[1] + stats.getHeight() / 2f, 0));
        later(300);
        // No started activity means the tap never reached the tab.
        assertNull(nextStarted());
        // The lit tab is the footer's farm tab; tapping it moves the guide on and opens the farm.
        press(city.findViewById(android.R.id.content).findViewWithTag(PlayerEngagementManager.TAG_NAV_FARM), "المزرعة");
        // The guide leaves the city as soon as its step is done.
        assertNull(guide(city));
        Intent toFarm = nextStarted();
        assertEquals(FarmActivity.class.getName(), toFarm.getComponent().getClassName());
        // The controller is kept so that the farm screen can be paused and resumed below.
        ActivityController<FarmActivity> farmPage = Robolectric.buildActivity(FarmActivity.class, toFarm).setup();
        settle(1500);
        Activity farm = farmPage.get();
        later(1000);
        t = shown(farm);
        assertTrue(t.toString(), t.contains("الخطوة 2/5") && t.contains("طوّر القمح"));
        // OK hides this hint only: it comes back on the next resume; skip ends the guide.
        press(guide(farm), "حسنًا");
        assertNull(guide(farm));
        farmPage.pause().resume();
        later(1000);
        assertTrue(shown(farm).contains("الخطوة 2/5"));
        press(guide(farm), "تخطي الشرح");
        assertNull(guide(farm));
        farmPage.pause().resume();
        later(1000);
        assertNull(guide(farm));
    }

    @Test
    public void eachServerErrorCodeGetsItsOwnText() {
        assertEquals("اللاعب المطلوب غير موجود على هذا السيرفر.", RoyalDialog.friendlyProblem("PLAYER_NOT_FOUND"));
        assertEquals("القرية المطلوبة لم تعد موجودة أو تعذر تحديدها. حدّث الصفحة وحاول مرة أخرى.", RoyalDialog.friendlyProblem("VILLAGE_NOT_FOUND"));
        assertEquals("لم تعد هذه الحركة موجودة أو أنها وصلت بالفعل. حدّث نقطة التجمع ثم حاول مرة أخرى.", RoyalDialog.friendlyProblem("MOVEMENT_NOT_FOUND"));
        assertEquals("اللاعب المطلوب غير موجود ضمن أعضاء هذا التحالف.", RoyalDialog.friendlyProblem("MEMBER_NOT_FOUND"));
        assertEquals("العنصر المطلوب لم يعد موجودًا أو تم تحديثه. حدّث الصفحة وحاول مرة أخرى.", RoyalDialog.friendlyProblem("ALLIANCE_NOT_FOUND"));
        // Any other non-blank text that is not a known code passes through unchanged.
        assertEquals("Server said no", RoyalDialog.friendlyProblem("Server said no"));
        // Text made only of spaces counts as blank and gets the generic retry message.
        assertEquals("تعذر تنفيذ الأمر. حاول مرة أخرى.", RoyalDialog.friendlyProblem("  "));
    }
}
