/*
 * Runs one of two ServerSelectActivity result handlers with the stored data and flag. Kind 0
 * handles an activation result, and any other value handles the loaded servers.
 */
package com.mivovex;

import org.json.JSONObject;

// Runs a server selection result handler, chosen by kind.
public final class ServerSelectResultTask implements Runnable {
    public final int kind;
    public final ServerSelectActivity activity;
    public final boolean flag;
    public final JSONObject data;

    public ServerSelectResultTask(ServerSelectActivity activity, boolean flag, JSONObject data, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Both handlers take data before flag, the reverse of the constructor's order.
            case 0: ServerSelectActivity.onActivationResult(activity, data, flag); break;
            default: ServerSelectActivity.onServersLoaded(activity, data, flag); break;
        }
    }
}
