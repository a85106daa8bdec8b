/*
 * Receives a loaded Bitmap and hands it to the InteractiveWorldMapView static handler for one
 * texture slot. The slot is picked by the mode captured with the view, so each instance feeds a
 * single slot.
 */
package com.mivovex;

import android.graphics.Bitmap;

public final class InteractiveWorldMapBitmapCallback implements RemoteStyleAssets.BitmapCallback {
    public final int mode;
    /**
     * Map view whose texture slot is filled. It is passed as the first argument to every handler.
     */
    public final InteractiveWorldMapView view;

    public InteractiveWorldMapBitmapCallback(InteractiveWorldMapView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void loaded(Bitmap bitmap) {
        // Modes 0 to 6 each name one slot (cube, simple, cube top, viewport, brick, brick shade,
        // brick base). Mode 7 and any other value are treated as terrain, so a new slot needs its
        // own case before the default.
        switch (mode) {
            case 0:
                InteractiveWorldMapView.onCubeTextureLoaded(view, bitmap);
                return;
            case 1:
                InteractiveWorldMapView.onSimpleTextureLoaded(view, bitmap);
                return;
            case 2:
                InteractiveWorldMapView.onCubeTopTextureLoaded(view, bitmap);
                return;
            case 3:
                InteractiveWorldMapView.onViewportTextureLoaded(view, bitmap);
                return;
            case 4:
                InteractiveWorldMapView.onBrickTextureLoaded(view, bitmap);
                return;
            case 5:
                InteractiveWorldMapView.onBrickShadeTextureLoaded(view, bitmap);
                return;
            case 6:
                InteractiveWorldMapView.onBrickBaseTextureLoaded(view, bitmap);
                return;
            default:
                InteractiveWorldMapView.onTerrainTextureLoaded(view, bitmap);
                return;
        }
    }
}
