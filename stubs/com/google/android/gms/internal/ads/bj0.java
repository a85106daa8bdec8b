// Stands for R8-outlined string helpers that landed in AdMob's renamed package: a field's trimmed text, and a prefix followed by a number.
package com.google.android.gms.internal.ads;

import android.widget.TextView;

public final class bj0 {
    private bj0() {}

    public static String n(TextView view) {
        CharSequence text = view == null ? null : view.getText();
        return text == null ? "" : text.toString().trim();
    }

    public static String m(long value, String prefix) {
        return prefix + value;
    }
}
