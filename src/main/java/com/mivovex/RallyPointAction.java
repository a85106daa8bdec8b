/*
 * Adapts a rally point operation to RoyalDialog.Action so a dialog can run it. Kind 0 recalls the
 * operation, and any other value runs the recall-confirmed handler with the same data.
 */
package com.mivovex;

import org.json.JSONObject;

// RoyalDialog action that runs a rally point operation, chosen by kind.
public final class RallyPointAction implements RoyalDialog.Action {
    /**
     * Any value other than 0 takes the default branch.
     */
    public final int kind;
    public final RallyPointActivity activity;
    public final JSONObject data;

    public RallyPointAction(RallyPointActivity activity, JSONObject data, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: RallyPointActivity.recallOperation(activity, data); break;
            default: RallyPointActivity.onRecallConfirmed(activity, data); break;
        }
    }
}
