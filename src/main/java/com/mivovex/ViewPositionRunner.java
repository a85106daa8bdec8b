/*
 * When run, applies four float values and a view to a layout routine on one of the activity
 * classes, or places an image inside a frame. The target is kept as KeyEvent.Callback, a type that
 * both Activity and ImageView implement, and is cast in run to the class the mode expects. The
 * activity constructor suits modes 0, 1 and 3. Mode 2 needs the image constructor, since run casts
 * target to ImageView and view to FrameLayout.
 */
package com.mivovex;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class ViewPositionRunner implements Runnable {
    public final int mode;

    public final KeyEvent.Callback target;

    /**
     * The four floats are passed unchanged, in declaration order, to every handler.
     */
    public final float startX;

    public final float startY;

    public final float endX;

    public final float endY;

    public final View view;

    public ViewPositionRunner(Activity target, float startX, float startY, float endX, float endY, View view, int mode) {
        this.mode = mode;
        this.target = target;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            FarmActivity.layoutPlot(((FarmActivity) target), startX, startY, endX, endY, view);
            break;
        case 1:
            ModularCityActivity.applyRelativeLayout(((ModularCityActivity) target), startX, startY, endX, endY, view);
            break;
        case 2:
            // The only case with a different argument order: the two views come first, then the
            // four floats.
            WorldKingdomFarmActivity.applyPlotTransform(((ImageView) target), ((FrameLayout) view), startX, startY, endX, endY);
            break;
        // Mode 3 and any other value outside 0 to 2 cast target to WorldKingdomFarmActivity.
        default:
            WorldKingdomFarmActivity.layoutCenteredView(((WorldKingdomFarmActivity) target), startX, startY, endX, endY, view);
            break;
        }
    }

    // Mode 2: the target is the image to place inside the given frame.
    public ViewPositionRunner(ImageView target, FrameLayout view, float startX, float startY, float endX, float endY) {
        mode = 2;
        this.target = target;
        this.view = view;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
}
