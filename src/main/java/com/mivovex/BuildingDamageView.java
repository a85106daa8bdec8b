/*
 * Shows animated smoke over a building, plus a flame for keys other than the four farm resource
 * keys, when the saved damage data marks this view's key as damaged. The damage JSON is stored in
 * shared preferences under "buildingDamage". sync fetches a server snapshot, and saveDamageState
 * overwrites that entry from it. refresh reads the entry back to set the damaged flag and the
 * visibility, then tells the listener. clearLocal removes one target locally, and onDraw keeps
 * scheduling its next frame for as long as the view is damaged.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.json.JSONObject;

public final class BuildingDamageView extends View {
    public interface StateListener { void changed(boolean damaged); }
    /**
     * Only refresh changes damaged; the listener hears it after each refresh and once on
     * registration.
     */
    private final String key; private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG); private final Path flame = new Path(); private boolean damaged; private StateListener listener;
    public BuildingDamageView(Context c) { this(c, ""); }
    /**
     * Calling refresh here means a new view is GONE unless stored damage already names its key.
     */
    public BuildingDamageView(Context c, String key) { super(c); this.key = key; setLayerType(LAYER_TYPE_SOFTWARE, null); refresh(); }
    private boolean isFarmResource() { return "wheatLevel".equals(key) || "woodLevel".equals(key) || "stoneLevel".equals(key) || "ironLevel".equals(key); }
    private static boolean itemActive(JSONObject row) { return row != null && row.optBoolean("active", true); }
    /**
     * Two stored shapes are accepted: a map {key: {...}}, where an entry counts unless its
     * "active" is false, or a single target such as {"target":"woodLevel"}, which matches key
     * woodLevel because "active" defaults to true.
     */
    private boolean readDamage(JSONObject damage) { if (damage == null) return false; if (itemActive(damage.optJSONObject(key))) return true; return damage.has("target") && key.equals(damage.optString("target", "")) && damage.optBoolean("active", true); }
    /**
     * Any read or parse error leaves found false, so the view hides; invalidating only when
     * damaged starts the onDraw frame loop.
     */
    public void refresh() { boolean found = false; try { String saved = getContext().getSharedPreferences(ServerSession.localSaveKey(), Context.MODE_PRIVATE).getString("buildingDamage", "{}"); found = readDamage(new JSONObject(saved != null ? saved : "{}")); } catch (Exception ignored) {} damaged = found; setVisibility(found ? VISIBLE : GONE); if (listener != null) listener.changed(damaged); if (damaged) postInvalidate(); }
    public void setStateListener(StateListener next) { listener = next; if (listener != null) listener.changed(damaged); }
    public boolean isDamaged() { return damaged; }
    /**
     * The single-target shape is wiped whole only when its target matches, while the map shape
     * loses just that entry; on error the stored value stays as it was.
     */
    public static void clearLocal(Activity a, String target) { try { SharedPreferences p = a.getSharedPreferences(ServerSession.localSaveKey(), Context.MODE_PRIVATE); JSONObject d = new JSONObject(p.getString("buildingDamage", "{}")); if (d.has("target")) { if (target.equals(d.optString("target", ""))) d = new JSONObject(); } else d.remove(target); p.edit().putString("buildingDamage", d.toString()).apply(); } catch (Exception ignored) {} }

    static void saveDamageState(JSONObject result, Activity a, Runnable done) {
        // "_damage" is preferred and "damage" is the fallback; if state, buildings or both objects
        // are absent, "{}" is written, which clears all local damage.
        try { JSONObject state = result.optJSONObject("state"); JSONObject buildings = state == null ? null : state.optJSONObject("buildings"); JSONObject next = buildings == null ? null : buildings.optJSONObject("_damage"); if (next == null && buildings != null) next = buildings.optJSONObject("damage");
            a.getSharedPreferences(ServerSession.localSaveKey(), Context.MODE_PRIVATE).edit().putString("buildingDamage", next != null ? next.toString() : "{}").apply(); } catch (Exception ignored) {}
        // done runs even when the save threw.
        if (done != null) done.run();
    }

    /**
     * done runs on every path (no auth, failure, thrown error), so callers can always chain on it.
     * On success it runs on the UI thread after the save, on failure on the UI thread too.
     */
    public static void sync(Activity a, Runnable done) { ServerSession.ensure(a); if (!ServerSession.hasAuth(a)) { if (done != null) done.run(); return; }
        // done also runs if core throws before the request is made.
        try { SupabaseGameApi.core("snapshot", new JSONObject(), new DamageSnapshotCallback(a, done)); }
        catch (Exception ignored) { if (done != null) done.run(); }
    }

    @Override public void onDraw(Canvas c) {
        // t sweeps from 0 to 1 every 4.2 seconds of wall clock, so 2100 ms into a cycle gives 0.5.
        if (!damaged) return; float w=getWidth(), h=getHeight(); float t=(System.currentTimeMillis() % 4200L)/4200f; boolean farm = isFarmResource();
        String densityKey = farm ? "farmDamageSmokeDensity" : "cityDamageSmokeDensity";
        String sizeKey = farm ? "farmDamageSmokeSizePct" : "cityDamageSmokeSizePct";
        String heightKey = farm ? "farmDamageSmokeHeightPct" : "cityDamageSmokeHeightPct";
        // Farm and city views read separate tuning keys; the percentage values are divided by 100
        // to become scales.
        int smokeCount = ServerUiConfig.i(getContext(), densityKey, farm ? 22 : 30, 6, 50);
        float smokeScale = ServerUiConfig.f(getContext(), sizeKey, farm ? 115f : 130f, 40f, 240f)/100f;
        float smokeHeight = ServerUiConfig.f(getContext(), heightKey, farm ? 80f : 95f, 25f, 180f)/100f;
        // each puff gets a golden-ratio offset so the puffs rise out of step with each other
        for (int i=0;i<smokeCount;i++) { float seed=(0.6180339f*i)%1f; float phase=(t+seed)%1f; float x=(float)Math.sin(i*1.71f+6.283f*phase)*w*0.045f+(seed*0.44f+0.28f)*w; float y=(0.69f-phase*smokeHeight*0.68f)*h; float r=Math.max(5f,(0.055f*phase+0.035f)*w)*smokeScale; int grey=45+(i%4)*9; p.setColor(Color.argb(Math.max(18,(int)((1f-phase)*150f)), grey, grey+4, grey+8)); c.drawCircle(x,y,r,p); }
        // The outer orange shape is drawn first and the inner yellow one on top, with the one Path
        // reset between them.
        if (!isFarmResource()) { float x=w*.5f, y=h*.72f; p.setColor(0xffe05a18); flame.reset(); flame.moveTo(x,y); flame.cubicTo(x-w*.07f,y-h*.07f,x-w*.03f,y-h*.16f,x,y-h*.22f); flame.cubicTo(x+w*.04f,y-h*.15f,x+w*.08f,y-h*.08f,x,y); c.drawPath(flame,p); p.setColor(0xffffc52f); flame.reset(); flame.moveTo(x,y-h*.01f); flame.cubicTo(x-w*.03f,y-h*.06f,x-w*.01f,y-h*.12f,x,y-h*.16f); flame.cubicTo(x+w*.025f,y-h*.10f,x+w*.04f,y-h*.04f,x,y-h*.01f); c.drawPath(flame,p); }
        // Redraws about ten times a second; the loop stops once damaged is false, because onDraw
        // then returns before rescheduling.
        postInvalidateDelayed(100);
    }

    /**
     * Callback of the damage snapshot of BuildingDamageView.sync(). done runs on the UI thread on both
     * paths, because callers refresh views in it.
     */
    static class DamageSnapshotCallback implements SupabaseGameApi.Callback {
        final Activity activity;
        final Runnable done;

        public DamageSnapshotCallback(Activity activity, Runnable done) {
            this.activity = activity;
            this.done = done;
        }

        @Override public void ok(JSONObject result) {
            activity.runOnUiThread(new ActionRunnable2(result, activity, done));
        }

        @Override public void fail(String error) {
            // With a null done, nothing is posted on failure.
            if (done != null) activity.runOnUiThread(done);
        }

        static void saveDamageState(JSONObject result, Activity activity, Runnable done) {
            // Same behaviour as the outer method, including running done after the save.
            BuildingDamageView.saveDamageState(result, activity, done);
        }
    }
}
