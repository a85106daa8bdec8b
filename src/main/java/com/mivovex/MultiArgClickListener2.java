/*
 * Holds four captured values plus a dialog and, on click, casts them to the types that kind
 * requires and calls one static confirm handler. Kind 0 confirms a partial recall in
 * RallyPointActivity, and any other value confirms a siege target selection.
 */
package com.mivovex;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import org.json.JSONObject;

// Routes dialog confirm clicks with four captured values, chosen by kind.
public final class MultiArgClickListener2 implements android.view.View.OnClickListener {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Typed directly because both handlers take the dialog in the same position, so it needs no
     * cast.
     */
    public final android.app.AlertDialog dialog;
    public final Object fourth;

    public MultiArgClickListener2(Object first, Object second, Object third, android.app.AlertDialog dialog, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.dialog = dialog;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // Kind 0 needs a RallyPointActivity, an EditText array and two JSONObjects, in the
            // order first, second, third, fourth.
            case 0: { RallyPointActivity first = (RallyPointActivity) this.first; EditText[] second = (EditText[]) this.second; JSONObject third = (JSONObject) this.third; JSONObject fourth = (JSONObject) this.fourth; RallyPointActivity.onPartialRecallConfirmed(first, second, third, dialog, fourth, view); break; }
            // Any other kind needs an ArrayList, two Spinners and a SiegeTargetPicker.Callback.
            default: { ArrayList first = (ArrayList) this.first; Spinner second = (Spinner) this.second; Spinner third = (Spinner) this.third; SiegeTargetPicker.Callback fourth = (SiegeTargetPicker.Callback) this.fourth; SiegeTargetPicker.confirmSelection(first, second, third, dialog, fourth, view); break; }
        }
    }
}
