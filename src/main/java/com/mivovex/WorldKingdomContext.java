/*
 * Keeps the player's active world kingdom in the session's SharedPreferences file: id, name, a
 * manage flag, four resource amounts, two capacities and a generation counter. clear() wipes these
 * values and advances the generation, while enter() writes only if the caller's expected
 * generation still matches. A caller should therefore read generation() before its async work and
 * pass that value to enter(). updateFromStatus() refreshes the name, resources and capacities from
 * a server status, or clears everything when the status says the active kingdom can no longer be
 * managed.
 */
package com.mivovex;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/** Locally stored world-kingdom context. */
public final class WorldKingdomContext {
  private static final String ID="active_world_kingdom_id", NAME="active_world_kingdom_name", MANAGE="active_world_kingdom_manage";
  private static final String FOOD="active_world_kingdom_food", WOOD="active_world_kingdom_wood", STONE="active_world_kingdom_stone", IRON="active_world_kingdom_iron", STORE="active_world_kingdom_store";
  private static final String GRANARY="active_world_kingdom_granary";
  private static final String EPOCH="active_world_kingdom_epoch";
  private WorldKingdomContext(){}
  public static void clear(Context c){
    if(c==null)return;
    SharedPreferences p=prefs(c);
    // A negative stored value counts as 0, so a stored 4 becomes 5.
    long next=Math.max(0L,p.getLong(EPOCH,0L))+1L;
    // Advancing the generation makes enter() calls from the previous context fail.
    p.edit().remove(ID).remove(NAME).remove(MANAGE)
      .remove(FOOD).remove(WOOD).remove(STONE).remove(IRON).remove(STORE).remove(GRANARY)
      .putLong(EPOCH,next).apply();
  }
  public static boolean enter(Context c,int kingdomId,String kingdomName,long expectedEpoch){
    if(c==null||kingdomId<=0)return false;
    SharedPreferences p=prefs(c);
    // Both sides are clamped to 0, so a negative expected value matches an unset counter.
    if(Math.max(0L,p.getLong(EPOCH,0L))!=Math.max(0L,expectedEpoch))return false;
    p.edit().putInt(ID,kingdomId).putBoolean(MANAGE,true).putString(NAME,kingdomName==null?"":kingdomName.trim()).apply();
    return true;
  }
  public static long generation(Context c){return c==null?0L:Math.max(0L,prefs(c).getLong(EPOCH,0L));}
  public static int id(Context c){ return c==null?0:Math.max(0,prefs(c).getInt(ID,0)); }
  public static boolean isActive(Context c){ return c!=null&&id(c)>0&&prefs(c).getBoolean(MANAGE,false); }
  public static String name(Context c){ return c==null?"":prefs(c).getString(NAME,""); }
  public static long[] resources(Context c){
    if(c==null)return new long[]{0,0,0,0,0,0};
    SharedPreferences p=prefs(c);
    // The six values are food, wood, stone, iron, storage capacity and granary capacity; granary
    // falls back to the stored storage capacity when unset.
    return new long[]{Math.max(0,p.getLong(FOOD,0)),Math.max(0,p.getLong(WOOD,0)),Math.max(0,p.getLong(STONE,0)),Math.max(0,p.getLong(IRON,0)),Math.max(0,p.getLong(STORE,0)),Math.max(0,p.getLong(GRANARY,p.getLong(STORE,0)))};
  }
  public static void updateFromStatus(Context c,JSONObject s){
    if(c==null||s==null)return;
    int id=id(c);
    int statusId=Math.max(0,s.optInt("kingdomId",id));
    // A missing canManage falls back to isOwner and then to false; a status without kingdomId
    // defaults to the stored id and so clears the active kingdom.
    if(!s.optBoolean("canManage",s.optBoolean("isOwner",false))){
      if(statusId>0&&statusId==id)clear(c);
      return;
    }
    // Writes only for an active kingdom whose id matches the status.
    if(!isActive(c)||id<=0||statusId<=0||statusId!=id)return;
    String nm=s.optString("kingdomName",name(c));
    JSONObject v=s.optJSONObject("village");
    JSONObject r=v==null?null:v.optJSONObject("resources");
    SharedPreferences.Editor e=prefs(c).edit().putString(NAME,nm==null?"":nm.trim());
    if(r!=null)e.putLong(FOOD,Math.max(0,r.optLong("food",0))).putLong(WOOD,Math.max(0,r.optLong("wood",0))).putLong(STONE,Math.max(0,r.optLong("stone",0))).putLong(IRON,Math.max(0,r.optLong("iron",0)));
    if(v!=null){
      long s0=Math.max(0,v.optLong("storageCapacity",0));
      // Granary capacity defaults to the storage capacity.
      long g0=Math.max(0,v.optLong("granaryCapacity",s0));
      e.putLong(STORE,s0).putLong(GRANARY,g0);
    }
    e.apply();
  }
  /**
   * Storage is scoped to the session key that ServerSession.ensure sets up.
   */
  private static SharedPreferences prefs(Context c){ServerSession.ensure(c);return c.getApplicationContext().getSharedPreferences(ServerSession.localSaveKey(), Context.MODE_PRIVATE);}
}
