package com.mivovex;

import android.widget.Button;

/**
 * Failure of a join request from the public alliance page: the button gets its label back and the
 * dialog offers to send the request again.
 */
class AlliancePublicActivity$2 {
    final AlliancePublicActivity this$0;
    final Button val$button;
    final String val$oldLabel;

    public AlliancePublicActivity$2(AlliancePublicActivity activity, Button button, String oldLabel) {
        this.this$0 = activity;
        this.val$button = button;
        this.val$oldLabel = oldLabel;
    }

    public static void updateButton(AlliancePublicActivity$2 owner, Button button, String error) {
        button.setEnabled(true);
        button.setText(owner.val$oldLabel);
        RoyalDialog.problem(owner.this$0, "تعذر إرسال طلب الانضمام", RoyalDialog.friendlyProblem(error), "إعادة المحاولة", new ResultRouter(0, owner));
    }

    public static void runConfirmedAction(AlliancePublicActivity$2 owner) {
        AlliancePublicActivity.retryJoin(owner.this$0, owner.val$button);
    }
}
