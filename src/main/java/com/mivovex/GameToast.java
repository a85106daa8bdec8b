/*
 * Wraps Toast.makeText so each message first passes through RemoteLanguage.t before it is shown.
 */
package com.mivovex;

import android.content.Context;
import android.widget.Toast;

public final class GameToast {
    private GameToast() {}

    public static Toast makeText(Context context, CharSequence message, int duration) {
        String out = RemoteLanguage.t(context, message == null ? "" : message.toString());
        return Toast.makeText(context, out, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        CharSequence raw;
        try {
            raw = context.getText(resId);
        } catch (Throwable ignored) {
            // If the resource text can't be read, the platform builds the toast from the id
            // directly, with no translation.
            return Toast.makeText(context, resId, duration);
        }
        return makeText(context, raw, duration);
    }
}
