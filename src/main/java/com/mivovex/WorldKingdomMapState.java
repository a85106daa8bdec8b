/*
 * Fetches world-kingdom status by posting action "status" to the backend URL.
 */
package com.mivovex;

import org.json.JSONObject;

/** Loads the current world kingdom status from the server. */
public final class WorldKingdomMapState {
  public interface Callback { void loaded(JSONObject state); }
  private WorldKingdomMapState(){}

  /**
   * The callback gets null when there is no auth, when the call fails, or when building the
   * request throws, so callers must handle null.
   */
  public static void load(final Callback callback) {
    if (!ServerSession.hasAuth()) { callback.loaded(null); return; }
    try {
      SupabaseGameApi.call(BackendConfig.WORLD_KINGDOM_URL, new JSONObject().put("action", "status"), new SupabaseGameApi.Callback() {
        @Override public void ok(JSONObject response) { callback.loaded(response); }
        @Override public void fail(String message) { callback.loaded(null); }
      });
    } catch (Exception ignored) { callback.loaded(null); }
  }
}
