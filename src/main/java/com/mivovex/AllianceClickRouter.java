/*
 * Passes a click, together with a captured alliance JSONObject, to a static AllianceActivity
 * handler. Kind 0 opens the edit screen, and any other value runs the cancel-target handler.
 */
package com.mivovex;

import org.json.JSONObject;

// Routes alliance clicks that carry alliance data, chosen by kind.
public final class AllianceClickRouter implements android.view.View.OnClickListener {
    public final int kind;
    public final AllianceActivity activity;
    /**
     * Captured at construction, so the handler sees this object, not data looked up at click time.
     */
    public final JSONObject data;

    public AllianceClickRouter(AllianceActivity activity, JSONObject data, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0: AllianceActivity.openEditAlliance(activity, data, v); break;
            default: AllianceActivity.onCancelTargetClicked(activity, data, v); break;
        }
    }
}
