package com.mivovex;

import android.app.AlertDialog;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Reply of set_name from the king-name dialog.
 */
class LoginActivity$4 implements SupabaseGameApi.Callback {
    final LoginActivity owner;
    final String name;
    final AlertDialog dialog;
    final EditText edit;
    final Runnable focus;

    public LoginActivity$4(LoginActivity owner, String name, AlertDialog dialog, EditText edit, Runnable focus) {
        this.owner = owner;
        this.name = name;
        this.dialog = dialog;
        this.edit = edit;
        this.focus = focus;
    }

    @Override public void ok(JSONObject r) {
        owner.runOnUiThread(new ActionRunnable2(17, this, name, dialog));
    }

    @Override public void fail(String m) {
        owner.runOnUiThread(new BackgroundLoadTask(dialog, edit, m, focus, 0));
    }

    public static void dispatchOk(LoginActivity$4 cb, String name, AlertDialog dialog) {
        cb.owner.onNameSaved(name, dialog);
    }

    /**
     * The dialog stays open with the button enabled again, and the field shows why.
     */
    public static void dispatchFail(AlertDialog d, EditText e, String m, Runnable f) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);e.setError(PlayerNameRules.isTakenError(m)?"الاسم مستخدم بالفعل":"تعذر حفظ الاسم — حاول مرة أخرى");f.run();
    }
}
