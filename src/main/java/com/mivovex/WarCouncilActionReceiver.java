/*
 * Handles accept or reject taps on a war council notification. It dismisses the notification,
 * sends the decision with the alliance and invite ids to the backend, and on accept opens the
 * council screen whether the call succeeds, fails or throws. goAsync keeps the broadcast alive
 * until one of those paths calls finish.
 */
package com.mivovex;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class WarCouncilActionReceiver extends BroadcastReceiver {
    public static final String ACTION_ACCEPT = "com.mivovex.WAR_COUNCIL_ACCEPT";
    public static final String ACTION_REJECT = "com.mivovex.WAR_COUNCIL_REJECT";
    @Override public void onReceive(Context context, Intent intent) {
        // Any action other than ACTION_ACCEPT is treated as a rejection, and an id of -1 means no
        // notification is cancelled.
        final boolean accept = ACTION_ACCEPT.equals(intent.getAction()); int id = intent.getIntExtra("notification_id", -1);
        if(id >= 0) { NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); if(manager != null) manager.cancel(id); }
        // Without stored auth nothing is sent and no screen opens, although the notification is
        // already dismissed.
        ServerSession.ensure(context); if(!ServerSession.hasAuth(context)) return;
        // Each id may arrive under a camelCase or a snake_case extra name. goAsync comes before
        // the request so that every path below can finish it.
        final String allianceId = first(intent.getStringExtra("allianceId"), intent.getStringExtra("alliance_id")), inviteId = first(intent.getStringExtra("inviteId"), intent.getStringExtra("invite_id")); final PendingResult pending = goAsync();
        try {
            // The decision and each id are written under several key spellings in the same body.
            // Empty ids are left out.
            JSONObject body = new JSONObject(); body.put("action", accept ? "accept" : "decline"); body.put("response", accept ? "accepted" : "declined"); body.put("decision", accept ? "accept" : "decline"); if(!allianceId.isEmpty()) { body.put("allianceId", allianceId); body.put("alliance_id", allianceId); } if(!inviteId.isEmpty()) { body.put("inviteId", inviteId); body.put("invite_id", inviteId); }
            SupabaseGameApi.call(BackendConfig.VOICE_URL, body, new SupabaseGameApi.Callback(){ @Override public void ok(JSONObject response){ if(accept) openCouncil(context, allianceId, inviteId); pending.finish(); } @Override public void fail(String message){ if(accept) openCouncil(context, allianceId, inviteId); pending.finish(); } });
        } catch(Exception e) { if(accept) openCouncil(context, allianceId, inviteId); pending.finish(); }
    }
    /**
     * Prefers a non-blank first value, trimmed. Otherwise it returns the second value trimmed, or
     * empty for null; for example, a blank first value and " 7 " give "7".
     */
    private static String first(String a, String b){ if(a != null && !a.trim().isEmpty()) return a.trim(); return b == null ? "" : b.trim(); }
    private static void openCouncil(Context context, String allianceId, String inviteId){ Intent intent = new Intent(context, NotificationRouterActivity.class).putExtra("route", "war_council").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); if(!allianceId.isEmpty()) intent.putExtra("allianceId", allianceId); if(!inviteId.isEmpty()) intent.putExtra("inviteId", inviteId); context.startActivity(intent); }
}
