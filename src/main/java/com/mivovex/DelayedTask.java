/*
 * Wraps one of two calls as a Runnable. Each constructor fixes kind and puts values of its own
 * types into the shared Object fields, and run() casts them back before calling. Kind 0 reports a
 * kingdom action result through WorldKingdomActivity.KingdomActionCallback, and kind 1 hands a
 * bitmap and a TextView to RemoteStyleAssets.
 */
package com.mivovex;

import android.graphics.Bitmap;
import android.widget.TextView;

import org.json.JSONObject;

public final class DelayedTask implements Runnable {
    public final int kind;
    /**
     * Holds a KingdomActionCallback for kind 0 or a TextView for kind 1, and payload holds a
     * JSONObject or a Bitmap to match; run() casts by kind, so a mismatch throws
     * ClassCastException.
     */
    public final Object owner;
    public final String key;
    public final int value;
    public final Object payload;

    public DelayedTask(WorldKingdomActivity.KingdomActionCallback owner, String key, int value, JSONObject payload) {
        kind = 0;
        this.owner = owner;
        this.key = key;
        this.value = value;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    WorldKingdomActivity.KingdomActionCallback owner = (WorldKingdomActivity.KingdomActionCallback) this.owner;
                    JSONObject payload = (JSONObject) this.payload;
                    WorldKingdomActivity.KingdomActionCallback.reportOk(owner, key, this.value, payload);
                    return;
                }
            default:
                {
                    TextView owner = (TextView) this.owner;
                    Bitmap payload = (Bitmap) this.payload;
                    int value = this.value;
                    RemoteStyleAssets.deliverCompoundBitmap(key, owner, payload, value);
                    return;
                }
        }
    }

    public DelayedTask(String key, TextView owner, Bitmap payload, int value) {
        kind = 1;
        this.key = key;
        this.owner = owner;
        this.payload = payload;
        this.value = value;
    }
}
