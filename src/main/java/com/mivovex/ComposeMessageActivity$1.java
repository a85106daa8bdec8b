package com.mivovex;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback of one ranking page in loadPlayers. page is the page it asked for.
 */
class ComposeMessageActivity$1 implements SupabaseGameApi.Callback {
    final ComposeMessageActivity this$0;
    final int val$page;

    public ComposeMessageActivity$1(ComposeMessageActivity activity, int page) {
        this.this$0 = activity;
        this.val$page = page;
    }

    /**
     * Entries without an id, or with the signed-in player's own id, are skipped, and ids already
     * listed are dropped. Paging continues only after a full page of 20 and stops after page 4, so
     * at most 5 pages (100 entries) are requested.
     */
    public static void runOkHandler(ComposeMessageActivity$1 callback, JSONObject r, int page) {
        ComposeMessageActivity activity = callback.this$0;
        JSONArray a=r.optJSONArray("players");if(a!=null)for(int i=0;i<a.length();i++){JSONObject o=a.optJSONObject(i);if(o==null)continue;String id=o.optString("uid",o.optString("firebase_uid",""));if(id.isEmpty()||id.equals(ServerSession.uid(activity)))continue;boolean seen=false;for(JSONObject ex:ComposeMessageActivity.getOptions(activity))if(id.equals(ex.optString("uid",ex.optString("firebase_uid","")))){seen=true;break;}if(!seen)ComposeMessageActivity.getOptions(activity).add(o);}if(page<4&&a!=null&&a.length()>=20)ComposeMessageActivity.loadPlayers(activity,page+1); else ComposeMessageActivity.finishPlayerLoad(activity);
    }

    /**
     * A failure keeps the players already collected. The status set by finishPlayerLoad is then
     * replaced by a failure or partial-load message.
     */
    public static void runFailHandler(ComposeMessageActivity$1 callback) {
        ComposeMessageActivity activity = callback.this$0;
        ComposeMessageActivity.finishPlayerLoad(activity);ComposeMessageActivity.getStatus(activity).setText(ComposeMessageActivity.getOptions(activity).isEmpty()?"تعذر تحميل لاعبي السيرفر":"تم تحميل بعض اللاعبين • يمكنك المتابعة");
    }

    @Override
    public void ok(JSONObject r) {
        this.this$0.runOnUiThread(new MultiTargetRunnableDispatcher(this, r, this.val$page, 0));
    }

    @Override
    public void fail(String m) {
        this.this$0.runOnUiThread(new IndexedRunnable(11, this));
    }
}
