/*
 * Sends server actions to the backend and adapts the JSON reply to a data-plus-flag callback.
 * "list" is the only action allowed without a usable token: it goes to the authenticated endpoint
 * when a token is present and to the public endpoint otherwise. Every other action fails
 * immediately without a token. All failures, including unparseable bodies, give null data and
 * false.
 */
package com.mivovex;

import org.json.JSONObject;

public final class GameServersManager {
    private GameServersManager() {}

    public interface Callback {
        void done(JSONObject data, boolean ok);
    }

    public static void call(String action, JSONObject extra, Callback cb) {
        try {
            JSONObject payload = extra == null ? new JSONObject() : extra;
            payload.put("action", action);

            if ("list".equals(action)) {
                String token = ServerSession.token();
                // A token counts as usable only when it is non-null and at least 32 characters
                // long.
                if (token != null && token.length() >= 32) {
                    post(payload, token, cb);
                } else {
                    postTo(BackendConfig.SERVERS_PUBLIC_URL, payload, null, cb);
                }
                return;
            }

            String token = ServerSession.token();
            if (token == null || token.length() < 32) {
                cb.done(null, false);
                return;
            }

            post(payload, token, cb);
        } catch (Exception e) {
            cb.done(null, false);
        }
    }

    private static void post(JSONObject payload, String token, Callback cb) {
        postTo(BackendConfig.SERVERS_URL, payload, token, cb);
    }

    private static void postTo(String url, JSONObject payload, String token, Callback cb) {
        BackendHttp.postJson(url, payload.toString(), token, new BackendHttp.Callback() {
            @Override
            public void ok(String body) {
                try {
                    JSONObject data = new JSONObject(body);
                    // A missing "ok" counts as success, so {"servers":[]} gives (data, true).
                    // {"ok":false} gives (data, false), and the parsed data is still passed.
                    cb.done(data, data.optBoolean("ok", true));
                } catch (Exception e) {
                    cb.done(null, false);
                }
            }

            @Override
            public void fail(String error) {
                // The error text is dropped; callers see only null and false.
                cb.done(null, false);
            }
        });
    }

}
