// Stand-in for UMP's internal consent action runner: offers the action to each handler on its executor until one takes it.
package action;

import android.util.Log;

import com.google.android.gms.internal.consent_sdk.h0;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionTask implements Runnable {
    public final String action;
    public final String args;
    public final h0[] handlers;

    public ActionTask(String action, String args, h0[] handlers, int kind, boolean unused) {
        this.action = action;
        this.args = args;
        this.handlers = handlers;
    }

    @Override
    public void run() {
        JSONObject json;
        try {
            json = args == null ? new JSONObject() : new JSONObject(args);
        } catch (JSONException e) {
            Log.d("UserMessagingPlatform", "Action[" + action + "]: failed to parse args: " + args);
            return;
        }
        for (h0 handler : handlers) {
            handler.a_4().execute(() -> handler.b(action, json));
        }
    }
}
