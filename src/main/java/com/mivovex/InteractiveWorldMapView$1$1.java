package com.mivovex;

import org.json.JSONObject;

class InteractiveWorldMapView$1$1 implements SupabaseGameApi.Callback {
    final InteractiveWorldMapView$1 this$1;
    public InteractiveWorldMapView$1$1(InteractiveWorldMapView$1 outer) { this$1 = outer; }
    /**
     * Posted to the view so the state is applied on its UI thread; errors are dropped silently.
     */
    public void ok(JSONObject response){ this$1.this$0.post(new ActionRunnable(this,15,response)); }
    static void dispatchKingdomState(InteractiveWorldMapView$1$1 callback, JSONObject response){ callback.this$1.this$0.setWorldKingdomState(response); }
    public void fail(String error){}
}
