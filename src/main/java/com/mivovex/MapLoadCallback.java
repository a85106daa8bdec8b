package com.mivovex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.json.JSONObject;

// The source is an Activity when used as a data callback and a map view when used as a bitmap callback.
public final class MapLoadCallback implements RemoteStyleAssets.BitmapCallback, GameExpansionManager.Callback {
    public final KeyEvent.Callback source;
    public final int firstArg;
    public final int secondArg;

    public MapLoadCallback(KeyEvent.Callback source, int firstArg, int secondArg) {
        this.source = source;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void done(JSONObject object, boolean ok, String message) {
        // Valid only when source is an Activity; otherwise the cast throws ClassCastException.
        WorldVillageUiFixer.onVillageLoaded((Activity) source, firstArg, secondArg, object, ok, message);
    }

    @Override
    public void loaded(Bitmap bitmap) {
        // Valid only when source is an InteractiveWorldMapView. The two ints reach the handler in
        // constructor order.
        InteractiveWorldMapView.onTileTextureLoaded((InteractiveWorldMapView) source, firstArg, secondArg, bitmap);
    }
}
