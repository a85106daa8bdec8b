/*
 * Builds the account page in code and routes buttons, dialogs and server replies through static
 * methods that take the activity as their first argument, so the small numbered runnables,
 * listeners and callback classes can reach them. Each callback class here passes its reply through
 * runOnUiThread before it touches a view. The fields profile, busy and quickPick are shared across
 * these paths: profile holds the last profile JSON, busy blocks a second avatar pick during an
 * upload, and quickPick decides whether the page closes after the picker. An avatar upload runs
 * uploadAvatarFor, which encodes the picture on a worker thread, then AvatarUploadTask, which
 * sends it from the main thread, then AvatarUploadCallback, and ends in applyOwnAvatar. Account
 * deletion runs askDeletePhrase, onResultDialogSubmit, DeleteAccountCallback and
 * SignOutAfterDelete, and ends in completeSignOut.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Own account: profile and avatar (pick, upload, delete through AvatarManager and the avatar
 * endpoint), display name, sign-out and account deletion behind a typed phrase. The extra
 * "quick_avatar_pick" opens the image picker at once and closes the page after the upload.
 */
public class AccountSettingsActivity extends Activity {
    /**
     * Request code that onActivityResult matches; results that carry any other code are ignored
     * there.
     */
    static final int PICK_AVATAR = 4107;
    /**
     * Must be typed exactly, after trimming, before the deletion request is sent; the same phrase
     * also goes into the request body under confirm.
     */
    static final String DELETE_PHRASE = "احذف حسابي";
    ImageView avatar;
    TextView nameText, info, status;
    EditText nameInput;
    Button pick, remove, save;
    /**
     * Last profile JSON from the server, null until a load succeeds; avatar edits patch it locally
     * so the picture can be redrawn without a reload.
     */
    JSONObject profile;
    /**
     * busy is set when an avatar upload starts and cleared in applyOwnAvatar; pickAvatarClick does
     * nothing while it is set.
     */
    boolean quickPick, busy;

    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        quickPick = getIntent().getBooleanExtra("quick_avatar_pick", false);
        build();
        // Without stored auth only runnable 8 runs and onCreate returns, so no profile load starts
        // and the quick picker is never posted.
        if (!ServerSession.hasAuth(this)) { new AccountSettingsRunnable(this, 8).run(); return; }
        new AccountSettingsRunnable(this, 5).run();
        // Picking waits for the first layout, so the picker opens over a drawn page.
        avatar.post(new AccountSettingsRunnable(this, 9));
    }

    private void build() {
        ViewGroup page = SocialRoyalUi.page(this);
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = SocialRoyalUi.root(this);
        scroll.addView(root); page.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        root.addView(SocialRoyalUi.title(this, "👤 الحساب"));
        LinearLayout card = SocialRoyalUi.card(this, -11413); card.setGravity(Gravity.CENTER_HORIZONTAL);
        avatar = new ImageView(this); avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(avatar, new LinearLayout.LayoutParams(dp(112), dp(112)));
        // The header starts with the session's display name and is replaced once the server
        // profile arrives.
        nameText = SocialRoyalUi.text(this, ServerSession.displayName(this), 19, WarTheme.accent(this)); nameText.setGravity(Gravity.CENTER); card.addView(nameText);
        info = SocialRoyalUi.text(this, "", 13, WarTheme.secondaryText(this)); info.setGravity(Gravity.CENTER); card.addView(info);
        pick = button("🖼️ تغيير الصورة", true); pick.setOnClickListener(new AccountSettingsClickListener(this, 0)); card.addView(pick, row(50, 8));
        remove = button("حذف الصورة", false); remove.setOnClickListener(new AccountSettingsClickListener(this, 1)); card.addView(remove, row(48, 6));
        root.addView(card);
        LinearLayout nameCard = SocialRoyalUi.card(this, -7219201);
        nameCard.addView(SocialRoyalUi.section(this, "اسم اللاعب"));
        nameInput = new EditText(this); nameInput.setSingleLine(true); nameInput.setInputType(InputType.TYPE_CLASS_TEXT); nameInput.setHint("الاسم الجديد"); RoyalUi.input(nameInput);
        nameCard.addView(nameInput, row(52, 4));
        // Saving a name always asks first; only the dialog's callback with index 2 continues.
        save = button("حفظ الاسم", true); save.setOnClickListener(v -> RoyalDialog.confirm(this, "تغيير الاسم", "سيظهر الاسم الجديد لكل اللاعبين.\nمتابعة؟", "إلغاء", "حفظ", new AccountSettingsCallback(this, 2)));
        nameCard.addView(save, row(50, 6));
        root.addView(nameCard);
        status = SocialRoyalUi.text(this, "", 14, WarTheme.primaryText(this)); status.setGravity(Gravity.CENTER); root.addView(status);
        // Reload reuses runnable 5, the same one onCreate runs for a signed-in user.
        Button reload = button("🔄 تحديث البيانات", false); reload.setOnClickListener(new RunnableClickDispatcher(1, new AccountSettingsRunnable(this, 5))); root.addView(reload, row(50, 8));
        Button out = button("🚪 تسجيل الخروج", false); out.setOnClickListener(v -> RoyalDialog.confirm(this, "تسجيل الخروج", "سيتم تسجيل خروجك من هذا الجهاز.\nمتابعة؟", "إلغاء", "خروج", new AccountSettingsCallback(this, 0))); root.addView(out, row(50, 8));
        // Account deletion opens the typed-phrase dialog rather than a plain confirm.
        Button delete = button("🗑️ حذف الحساب نهائيًا", false); delete.setOnClickListener(v -> askDeletePhrase()); root.addView(delete, row(50, 8));
        Button back = button("رجوع", false); back.setOnClickListener(new RunnableClickDispatcher(1, new AccountSettingsRunnable(this, 3))); root.addView(back, row(50, 14));
        setContentView(page);
        new AccountSettingsRunnable(this, 6).run();
    }

    // ---- profile ----

    static void startLoading(AccountSettingsActivity a) {
        // Requests the profile for the session uid; the reply comes back through
        // AccountSettingsCallback index 1, and the loading text stays until then.
        a.status.setText("جارٍ تحميل ملفك…");
        PlayerProfileManager.load(ServerSession.uid(a), new AccountSettingsCallback(a, 1));
    }

    static void confirmReload(AccountSettingsActivity a) { startLoading(a); }

    static void onGuildLookupDone(AccountSettingsActivity a, JSONObject json, boolean ok, String message) {
        // A reply wrapped as {"profile":{...}} is unwrapped and a bare profile object is used as
        // is; a failed or null reply leaves the previous profile in place.
        if (ok && json != null) a.profile = json.optJSONObject("profile") != null ? json.optJSONObject("profile") : json;
        // Views change only inside the posted runnable on the UI thread: index 0 after a usable
        // reply, index 1 otherwise.
        a.runOnUiThread(new AccountSettingsRunnable(a, ok && json != null ? 0 : 1));
    }

    static void showLoadedProfile(AccountSettingsActivity a) {
        // A reply can arrive after the user has left; a finishing activity is left untouched.
        if (a.isFinishing()) return;
        JSONObject p = a.profile;
        // Falls back from name to nickname to the session display name, so a profile holding only
        // {"nickname":"K"} shows K.
        String name = p.optString("name", p.optString("nickname", ServerSession.displayName(a)));
        a.nameText.setText(name);
        a.info.setText("البريد: " + ServerSession.email(a) + "\nالمعرّف: " + ServerSession.uid(a));
        a.status.setText("");
        // Runnable 4 is the same one applyOwnAvatar runs after an upload.
        new AccountSettingsRunnable(a, 4).run();
    }

    /**
     * Keeps the HUD's cached avatar in step with the profile the server just sent.
     */
    static void refreshAfterLoad(AccountSettingsActivity a) {
        // A null profile counts as having no avatar.
        String url = a.profile == null ? "" : AvatarManager.url(a.profile);
        // A non-empty URL is cached under cached_avatar_url in the save-scoped preferences and
        // drawn; otherwise that key is removed and the default icon shown, so the cached value
        // follows the profile.
        if (url != null && !url.isEmpty()) { a.getSharedPreferences(ServerSession.localSaveKey(), MODE_PRIVATE).edit().putString("cached_avatar_url", url).apply(); AvatarManager.loadSquare(a.avatar, url); }
        else { a.getSharedPreferences(ServerSession.localSaveKey(), MODE_PRIVATE).edit().remove("cached_avatar_url").apply(); a.avatar.setImageResource(R.drawable.ic_game_icon_small); }
        // Delete is offered only while there is an avatar URL to delete.
        a.remove.setEnabled(url != null && !url.isEmpty());
    }

    static void showLoadError(AccountSettingsActivity a) { a.status.setText("تعذر تحميل ملفك — اضغط تحديث للمحاولة مجددًا"); }

    static void showEmptyState(AccountSettingsActivity a) {
        a.status.setText("لم تسجل الدخول بعد. سجّل الدخول لإدارة حسابك.");
        // Disables every action that would send a request for this account.
        a.pick.setEnabled(false); a.remove.setEnabled(false); a.save.setEnabled(false);
        a.avatar.setImageResource(R.drawable.ic_game_icon_small);
    }

    static void applyBlackBackground(AccountSettingsActivity a) { a.avatar.setBackgroundColor(Color.BLACK); }

    /**
     * Goes through pickAvatarClick so the busy guard still applies; a finishing page opens no
     * picker.
     */
    static void finishSetup(AccountSettingsActivity a) { if (a.quickPick && !a.isFinishing()) pickAvatarClick(a, a.pick); }

    /**
     * The clicked view is ignored; only the action runs.
     */
    static void runActionOnClick(View v, Runnable action) { action.run(); }

    // ---- name ----

    static void confirmSave(AccountSettingsActivity a) {
        // Normalisation happens before validation, and the normalised form is what gets sent.
        String name = PlayerNameRules.normalize(a.nameInput.getText().toString());
        String problem = PlayerNameRules.error(name);
        // A non-empty rule message is shown and nothing is sent; null or empty means the name
        // passes.
        if (problem != null && !problem.isEmpty()) { a.status.setText(problem); return; }
        // Save stays disabled until NameSaveCallback or the catch below enables it again, which
        // blocks a double submit.
        a.status.setText("جارٍ حفظ الاسم…"); a.save.setEnabled(false);
        // Sends {"action":"set_name","name":<normalised name>} to the social core endpoint.
        try { JSONObject p = new JSONObject(); p.put("action", "set_name"); p.put("name", name); SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, p, new NameSaveCallback(a)); }
        catch (Exception e) { a.save.setEnabled(true); a.status.setText("تعذر حفظ الاسم"); }
    }

    // ---- avatar ----

    static void pickAvatarClick(AccountSettingsActivity a, View v) {
        // Ignored while an upload is in progress.
        if (a.busy) return;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT); i.setType("image/*"); i.addCategory(Intent.CATEGORY_OPENABLE);
        // When no app can handle the chooser intent, startActivityForResult throws and the status
        // line says so instead.
        try { a.startActivityForResult(Intent.createChooser(i, "اختر صورة"), PICK_AVATAR); }
        catch (Exception e) { a.status.setText("لا يوجد تطبيق لاختيار الصور على هذا الجهاز"); }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_AVATAR) return;
        // A cancelled or empty pick uploads nothing; in quick-pick mode the page also closes, as
        // there is nothing left to do on it.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) { if (quickPick) finish(); return; }
        // The picked URI is posted on the avatar view and handled on a later turn of the main
        // loop.
        avatar.post(new ActivityActionTask(this, 20, data.getData()));
    }

    /**
     * The picture is scaled and encoded off the main thread; the upload starts back on it.
     */
    static void uploadAvatarFor(AccountSettingsActivity a, Uri uri) {
        // busy and the disabled pick button are set before the worker starts, so a second pick
        // cannot overlap this one; the failure paths in AvatarUploadTask and AvatarUploadCallback
        // undo both through applyOwnAvatar.
        a.busy = true; a.pick.setEnabled(false); a.status.setText("جارٍ تجهيز الصورة…");
        // The worker gets the application context, not the activity, for reading and encoding the
        // picture.
        Context app = a.getApplicationContext();
        new Thread(() -> {
            AvatarUploadTask upload = new AvatarUploadTask(a);
            // Any encoding failure leaves image null, which AvatarUploadTask reports as an
            // unreadable picture.
            try { upload.image = AvatarManager.encodeForUpload(app, uri); } catch (Exception e) { upload.image = null; }
            // The holder goes back to the UI thread, where the upload request is sent.
            a.runOnUiThread(new IndexedRunnable(3, upload));
        }).start();
    }

    static void applyOwnAvatar(AccountSettingsActivity a, boolean ok, JSONObject data) {
        // Runs on success and failure alike, and releases the busy guard first.
        a.busy = false; a.pick.setEnabled(true);
        // On failure the caller writes its own status text.
        if (!ok) return;
        a.status.setText(data.optString("message", "تم تحديث صورتك"));
        // An upload can finish before any profile has loaded, so an empty profile is created to
        // hold the URL.
        if (a.profile == null) a.profile = new JSONObject();
        String url = AvatarManager.url(data);
        // The URL is stored only when the reply carried one; otherwise the previous value stays.
        try { if (url != null && !url.isEmpty()) a.profile.put("avatarUrl", url); } catch (Exception ignored) {}
        new AccountSettingsRunnable(a, 4).run();
        // Listeners for profile changes are told through SmartSync.
        SmartSync.emit("profile");
        // Runnable 7 runs 700 ms later on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(new AccountSettingsRunnable(a, 7), 700);
    }

    /**
     * Only quick-pick mode closes the page here.
     */
    static void closeAfterSave(AccountSettingsActivity a) { if (a.quickPick) a.finish(); }

    static void deleteAvatarClick(AccountSettingsActivity a, View v) {
        // Deleting the picture waits for confirmation; the callback with index 3 continues.
        RoyalDialog.confirm(a, "حذف الصورة", "ستعود صورتك إلى الصورة الافتراضية.\nمتابعة؟", "إلغاء", "حذف", new AccountSettingsCallback(a, 3));
    }

    static void confirmReset(AccountSettingsActivity a) {
        // Remove stays disabled while the server works; AvatarDeleteCallback enables it again on
        // failure, and on success refreshAfterLoad leaves it off because the URL is gone.
        a.status.setText("جارٍ حذف الصورة…"); a.remove.setEnabled(false);
        // Sends {"action":"delete"} to the avatar endpoint.
        try { JSONObject p = new JSONObject(); p.put("action", "delete"); SupabaseGameApi.call(BackendConfig.PLAYER_AVATAR_URL, p, new AvatarDeleteCallback(a)); }
        catch (Exception e) { a.status.setText("تعذر حذف الصورة"); }
    }

    // ---- sign-out and deletion ----

    static void confirmSignOut(AccountSettingsActivity a) {
        // Sign-out work runs on a new thread through SignOutCallback, which returns to the UI
        // thread for the rest.
        a.status.setText("جارٍ تسجيل الخروج…");
        new Thread(new SignOutCallback(a)).start();
    }

    static void completeSignOut(AccountSettingsActivity a) {
        // Auth is dropped first, then session data and the auto session; the start page opens only
        // after all three.
        VpsAuth.getInstance().signOut();
        ServerSession.clear(a);
        PlayerEngagementManager.clearAutoSession();
        // NEW_TASK together with CLEAR_TASK removes the task's existing activities, so Back cannot
        // return to a signed-in page.
        Intent i = new Intent(a, LaunchActivity.class); i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        a.startActivity(i);
        a.finish();
    }

    private void askDeletePhrase() {
        // The hint shows the exact phrase to type.
        EditText input = new EditText(this); input.setSingleLine(true); input.setHint(DELETE_PHRASE); RoyalUi.input(input);
        // Both buttons start with null listeners; the positive one is replaced once the dialog is
        // shown.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("حذف الحساب نهائيًا")
                .setMessage("سيتم حذف حسابك وكل قراك وبياناتك ولا يمكن التراجع.\nاكتب «" + DELETE_PHRASE + "» للتأكيد.")
                .setView(input).setNegativeButton("إلغاء", null).setPositiveButton("حذف", null).create();
        // getButton returns the buttons only after show, so the rewiring waits for the show
        // listener.
        dialog.setOnShowListener(new DialogShowListener3(this, dialog, input));
        // Closing the dialog in any way also hides the soft keyboard.
        dialog.setOnDismissListener(new ActivityDismissListener(this, 0));
        dialog.show();
    }

    // The positive button is rewired so a wrong phrase keeps the dialog open.
    static void onDeletePhraseShown(AccountSettingsActivity a, AlertDialog dialog, EditText input, DialogInterface di) {
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A missing button is left as it is, keeping the builder's default dismiss-on-click.
        if (ok != null) ok.setOnClickListener(new MultiArgClickListener(0, a, input, dialog));
    }

    static void onResultDialogSubmit(AccountSettingsActivity a, EditText input, AlertDialog dialog, View v) {
        // Only surrounding spaces are forgiven: the phrase with spaces around it passes, while any
        // change inside it sets an error on the field and the dialog stays open.
        if (!DELETE_PHRASE.equals(input.getText().toString().trim())) { input.setError("اكتب العبارة كما هي"); return; }
        // The dialog closes before the request, so it cannot be submitted twice.
        dialog.dismiss();
        a.status.setText("جارٍ حذف الحساب…");
        // Sends {"confirm": DELETE_PHRASE} to the account-delete endpoint.
        try { JSONObject p = new JSONObject(); p.put("confirm", DELETE_PHRASE); SupabaseGameApi.call(BackendConfig.ACCOUNT_DELETE_URL, p, new DeleteAccountCallback(a)); }
        catch (Exception e) { a.status.setText("تعذر إرسال طلب الحذف"); }
    }

    static void onResultDialogDismissed(AccountSettingsActivity a, DialogInterface di) {
        // Hides the keyboard through the focused view's window token; when nothing has focus,
        // nothing is hidden.
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = a.getCurrentFocus();
        if (imm != null && focus != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    private Button button(String text, boolean primary) { Button b = SocialRoyalUi.button(this, text, primary); b.setAllCaps(false); return b; }
    /**
     * Full-width row that is h dp tall with a top margin of top dp; row(50, 8) gives a 50 dp row 8
     * dp below the previous one.
     */
    private LinearLayout.LayoutParams row(int h, int top) { LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, dp(h)); p.setMargins(0, dp(top), 0, 0); return p; }
    /**
     * Rounds dp to pixels and never returns less than 1: at density 2.0, dp(112) is 112*2+0.5 =
     * 224.5, so 224, and dp(0) gives 1.
     */
    int dp(float v) { return Math.max(1, (int) (v * getResources().getDisplayMetrics().density + .5f)); }

    /**
     * Clears the runtime save and stored auth off the main thread, then leaves for the start page.
     */
    static final class SignOutCallback implements Runnable {
        final AccountSettingsActivity activity;
        SignOutCallback(AccountSettingsActivity activity) { this.activity = activity; }
        @Override public void run() {
            // Runs on the thread started by confirmSignOut, which keeps the runtime clear off the
            // UI thread.
            ServerSession.clearScopedRuntime(activity);
            // The toast and the rest of sign-out continue on the UI thread.
            activity.runOnUiThread(new DispatchRunnable(this, 1, "تم تسجيل الخروج"));
        }
        static void showMessage(SignOutCallback cb, String message) {
            GameToast.makeText(cb.activity, message, 0).show();
            // Sign-out continues through runnable 2, posted after the toast.
            cb.activity.runOnUiThread(new AccountSettingsRunnable(cb.activity, 2));
        }
    }

    /**
     * Avatar delete: the reset picture is shown once the server confirms.
     */
    static final class AvatarDeleteCallback implements SupabaseGameApi.Callback {
        final AccountSettingsActivity activity;
        AvatarDeleteCallback(AccountSettingsActivity activity) { this.activity = activity; }
        /**
         * Both outcomes switch to the UI thread; success hands over to AvatarDeletedTask.
         */
        @Override public void ok(JSONObject data) { activity.runOnUiThread(new IndexedRunnable(1, new AvatarDeletedTask(activity))); }
        @Override public void fail(String message) { activity.runOnUiThread(new DispatchRunnable(this, 2, message)); }
        static void showMessage(AvatarDeleteCallback cb, String message) {
            // Re-enables remove, which confirmReset disabled, and shows a readable reason.
            cb.activity.remove.setEnabled(true);
            cb.activity.status.setText("تعذر حذف الصورة. " + RoyalDialog.friendlyProblem(message));
        }
    }

    /**
     * Avatar upload result.
     */
    static final class AvatarUploadCallback implements SupabaseGameApi.Callback {
        final AccountSettingsActivity activity;
        AvatarUploadCallback(AccountSettingsActivity activity) { this.activity = activity; }
        /**
         * Success goes on through JsonTaskRunner with the reply data and ok set to true.
         */
        @Override public void ok(JSONObject data) { activity.runOnUiThread(new JsonTaskRunner(activity, true, data, 2)); }
        @Override public void fail(String message) { activity.runOnUiThread(new DispatchRunnable(this, 3, message)); }
        static void showMessage(AvatarUploadCallback cb, String message) {
            // Releases the busy guard first; the status is written afterwards because
            // applyOwnAvatar leaves it alone on failure.
            applyOwnAvatar(cb.activity, false, null);
            cb.activity.status.setText("تعذر رفع الصورة. " + RoyalDialog.friendlyProblem(message));
        }
    }

    /**
     * Name-save callback.
     */
    static class NameSaveCallback implements SupabaseGameApi.Callback {
        final AccountSettingsActivity activity;

        public NameSaveCallback(AccountSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void ok(JSONObject data) {
            // The server's message is shown when present, otherwise a default.
            this.activity.runOnUiThread(new NameSaveMessageTask(this, data.optString("message", "تم حفظ الاسم"), 0));
        }

        @Override
        public void fail(String message) {
            this.activity.runOnUiThread(new NameSaveMessageTask(this, message, 1));
        }

        public static void showResultMessage(NameSaveCallback callback, String message) {
            AccountSettingsActivity a = callback.activity;
            a.save.setEnabled(true);
            a.status.setText(message);
            // Clears the input, notifies profile listeners and reloads the profile, so the header
            // shows the name as the server stored it.
            a.nameInput.setText("");
            SmartSync.emit("profile");
            AccountSettingsActivity.startLoading(a);
        }

        public static void showErrorMessage(NameSaveCallback callback, String message) {
            AccountSettingsActivity a = callback.activity;
            a.save.setEnabled(true);
            // A name-taken reply gets a fixed message and other failures go through
            // friendlyProblem; the typed name stays in the input for editing.
            a.status.setText(PlayerNameRules.isTakenError(message) ? "هذا الاسم مستخدم بالفعل، اختر اسمًا آخر" : RoyalDialog.friendlyProblem(message));
        }
    }

    /**
     * Runs once the server has deleted the avatar.
     */
    static class AvatarDeletedTask {
        final AccountSettingsActivity activity;

        public AvatarDeletedTask(AccountSettingsActivity activity) {
            this.activity = activity;
        }

        public static void runPosted(AvatarDeletedTask target) {
            AccountSettingsActivity a = target.activity;
            // Both key spellings are removed from the local profile; refreshAfterLoad then clears
            // the cached URL, shows the default icon and disables remove.
            if (a.profile != null) { a.profile.remove("avatarUrl"); a.profile.remove("avatar_url"); }
            AccountSettingsActivity.refreshAfterLoad(a);
            a.status.setText("تم حذف الصورة");
            SmartSync.emit("profile");
        }
    }

    /**
     * Account-deletion callback. After the server's notice the device is signed out.
     */
    static class DeleteAccountCallback implements SupabaseGameApi.Callback {
        final AccountSettingsActivity activity;

        public DeleteAccountCallback(AccountSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void ok(JSONObject data) {
            // The server's notice, or a default, is shown in the status line and in a dialog
            // before sign-out.
            this.activity.runOnUiThread(new AccountSettingsNoticeRunnable(this, data.optString("message", "تم استلام طلب حذف الحساب"), 0));
        }

        @Override
        public void fail(String message) {
            this.activity.runOnUiThread(new AccountSettingsNoticeRunnable(this, message, 1));
        }

        public static void showNoticeMessage(DeleteAccountCallback callback, String message) {
            AccountSettingsActivity a = callback.activity;
            a.status.setText(message);
            RoyalDialog.info(a, "حذف الحساب", message, "حسنًا");
            // Sign-out is scheduled 1500 ms later on the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(new IndexedRunnable(2, new SignOutAfterDelete(a)), 1500);
        }

        public static void showNoticeError(DeleteAccountCallback callback, String message) {
            // A failed deletion leaves the device signed in.
            callback.activity.status.setText("تعذر حذف الحساب. " + RoyalDialog.friendlyProblem(message));
        }
    }

    /**
     * Signs the device out after the account was deleted.
     */
    static class SignOutAfterDelete {
        final AccountSettingsActivity activity;

        public SignOutAfterDelete(AccountSettingsActivity activity) {
            this.activity = activity;
        }

        public static void runPosted(SignOutAfterDelete target) {
            // When the page is already finishing, sign-out is skipped.
            if (!target.activity.isFinishing()) AccountSettingsActivity.completeSignOut(target.activity);
        }
    }

    /**
     * Holds the encoded picture until it is sent from the main thread.
     */
    static class AvatarUploadTask {
        final AccountSettingsActivity activity;
        /**
         * Encoded picture; null or empty marks a failed encode.
         */
        String image;

        public AvatarUploadTask(AccountSettingsActivity activity) {
            this.activity = activity;
        }

        public static void runPosted(AvatarUploadTask target) {
            AccountSettingsActivity a = target.activity;
            // An unreadable picture releases the busy guard and sends nothing.
            if (target.image == null || target.image.isEmpty()) { AccountSettingsActivity.applyOwnAvatar(a, false, null); a.status.setText("تعذر قراءة الصورة المختارة"); return; }
            a.status.setText("جارٍ رفع الصورة…");
            try {
                // Sends {"action":"upload","image":<encoded picture>} to the avatar endpoint.
                JSONObject p = new JSONObject(); p.put("action", "upload"); p.put("image", target.image);
                SupabaseGameApi.call(BackendConfig.PLAYER_AVATAR_URL, p, new AccountSettingsActivity.AvatarUploadCallback(a));
            } catch (Exception e) { AccountSettingsActivity.applyOwnAvatar(a, false, null); a.status.setText("تعذر رفع الصورة"); }
        }
    }
}
