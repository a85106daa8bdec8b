/*
 * Keeps which village is active as an id and name pair in the same preferences file as the local
 * save. adopt pulls that pair out of a server snapshot, and select stores it. Reads clamp the id
 * at 0, and a missing selection comes back as 0 and an empty name.
 */
package com.mivovex;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/** Active village selection stored in the local save preferences. */
public final class ActiveVillage {
    private static final String ID="active_village_id";
    private static final String NAME="active_village_name";
    private ActiveVillage(){}
    /**
     * ensure runs before localSaveKey so that the key is ready. The application context keeps the
     * preferences independent of any Activity.
     */
    private static SharedPreferences prefs(Context context){ServerSession.ensure(context);return context.getApplicationContext().getSharedPreferences(ServerSession.localSaveKey(),Context.MODE_PRIVATE);}
    /**
     * Ids of 0 or below are ignored. A null name is stored as "".
     */
    public static void select(Context context,long id,String name){if(context==null||id<=0)return;prefs(context).edit().putLong(ID,id).putString(NAME,name==null?"":name.trim()).apply();}
    public static long id(Context context){return context==null?0:Math.max(0,prefs(context).getLong(ID,0));}
    public static String name(Context context){return context==null?"":prefs(context).getString(NAME,"");}
    public static void clear(Context context){if(context!=null)prefs(context).edit().remove(ID).remove(NAME).apply();}
    /**
     * The top-level state is preferred. A village object is used only when its mine flag is true.
     * The id comes from villageId or else id, and the name from villageName, village_name, or
     * name, in that order. If no positive id is found, the current selection is left unchanged.
     */
    public static void adopt(Context context,JSONObject snapshot){if(context==null||snapshot==null)return;JSONObject state=snapshot.optJSONObject("state");if(state==null){JSONObject village=snapshot.optJSONObject("village");if(village!=null&&village.optBoolean("mine",false))state=village;}if(state==null)return;long id=state.optLong("villageId",state.optLong("id",0));if(id>0)select(context,id,state.optString("villageName",state.optString("village_name",state.optString("name",""))));}
}
