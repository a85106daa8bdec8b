package com.mivovex;

import org.json.JSONObject;

class InteractiveWorldMapView$1 implements Runnable {
    final InteractiveWorldMapView this$0;
    public InteractiveWorldMapView$1(InteractiveWorldMapView outer) { this.this$0 = outer; }
    /**
     * Polls every 15000 ms. A failed request still reschedules, and polling stops once the view is
     * no longer attached.
     */
    public void run(){try{JSONObject request=new JSONObject();request.put("action","status");SupabaseGameApi.call(BackendConfig.WORLD_KINGDOM_URL,request,new InteractiveWorldMapView$1$1(this));}catch(Exception ignored){} if(this.this$0.isAttachedToWindow()) this.this$0.postDelayed(this,15000);}
}
