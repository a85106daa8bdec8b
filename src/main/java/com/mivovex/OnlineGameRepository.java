/*
 * Loads the player's game state snapshot and reads the server clock through SupabaseGameApi. Each
 * outcome goes to exactly one listener method.
 */
package com.mivovex;

import org.json.JSONObject;

public final class OnlineGameRepository {
  public interface Listener { void onLoaded(GameState state); void onError(String message); }
  public interface TimeListener { void onTime(long serverMillis); void onError(String message); }

  public void loadOrCreate(GameState fallback, Listener listener) {
    SupabaseGameApi.core("snapshot", new JSONObject(), new SupabaseGameApi.Callback() {
      @Override public void ok(JSONObject response) {
        JSONObject state = response.optJSONObject("state");
        // A state object that fails to parse and a missing state give different error messages.
        if (state != null) { try { listener.onLoaded(GameState.fromJson(state)); } catch (Exception e) { listener.onError("تعذر قراءة بيانات اللاعب"); } }
        else listener.onError("تعذر تحميل بيانات اللاعب");
      }
      @Override public void fail(String message) { listener.onError(message); }
    });
  }
  public void saveDebounced(GameState state) { }
  public void flushNow(GameState state) { }
  public void syncServerTime(TimeListener listener) {
    SupabaseGameApi.state("server_time", new JSONObject(), new SupabaseGameApi.Callback() {
      // A missing or non-positive serverMillis counts as an error, so onTime only ever receives a
      // positive value.
      @Override public void ok(JSONObject response) { long t = response.optLong("serverMillis", 0); if (t > 0) listener.onTime(t); else listener.onError("تعذر توثيق الوقت"); }
      @Override public void fail(String message) { listener.onError(message); }
    });
  }
}
