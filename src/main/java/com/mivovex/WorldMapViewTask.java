/*
 * Defers work on an InteractiveWorldMapView: kind 0 refreshes its layout and bounds, and any other
 * kind calls postInvalidate, which asks Android to redraw the view on its UI thread.
 */
package com.mivovex;

public final class WorldMapViewTask implements Runnable {
    public final int kind;
    public final InteractiveWorldMapView view;

    public WorldMapViewTask(InteractiveWorldMapView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                InteractiveWorldMapView.refreshLayoutAndBounds(view);
                return;
            default:
                view.postInvalidate();
                return;
        }
    }
}
