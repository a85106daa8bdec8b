/*
 * Receives server manager results for the server select screen and splits activation results from
 * server list results by mode.
 */
package com.mivovex;

import org.json.JSONObject;

public final class ServerSelectCallback implements GameServersManager.Callback {
    public final int mode;
    public final ServerSelectActivity activity;

    public ServerSelectCallback(ServerSelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void done(JSONObject payload, boolean ok) {
        // Mode 0 posts the activation result and other modes the server list; the payload and ok
        // flag go through unchanged.
        switch (mode) {
            case 0:
                ServerSelectActivity.postActivationResult(activity, payload, ok);
                return;
            default:
                ServerSelectActivity.postServersResult(activity, payload, ok);
                return;
        }
    }
}
