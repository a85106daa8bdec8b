/*
 * Hands a loaded bitmap to RemoteStyleAssets for display in an ImageView, deferred as a Runnable.
 * Mode 0 takes the named-image path, and any other mode takes the setting-image path.
 */
package com.mivovex;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BitmapImageRunner implements Runnable {
    public final int mode;

    /**
     * Passed first to the delivery method, followed by the image view and the bitmap in that
     * order.
     */
    public final String text;

    public final ImageView imageView;

    public final Bitmap bitmap;

    public BitmapImageRunner(String text, ImageView imageView, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.text = text;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            RemoteStyleAssets.deliverNamedImage(text, imageView, bitmap);
            break;
        default:
            RemoteStyleAssets.deliverSettingImage(text, imageView, bitmap);
            break;
        }
    }
}
