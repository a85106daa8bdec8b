/*
 * Delivers a bitmap to a RemoteStyleAssets.BitmapCallback when run, so the hand-off happens later,
 * wherever the Runnable is posted. Mode 0 uses the plain delivery method and any other mode uses
 * the setting variant.
 */
package com.mivovex;

import android.graphics.Bitmap;

public final class CallbackDeliverTask implements Runnable {
    public final int mode;

    public final RemoteStyleAssets.BitmapCallback callback;

    public final Bitmap bitmap;

    public CallbackDeliverTask(RemoteStyleAssets.BitmapCallback callback, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            RemoteStyleAssets.deliverBitmap(callback, bitmap);
            break;
        // Non-zero modes go through the setting variant.
        default:
            RemoteStyleAssets.deliverSettingBitmap(callback, bitmap);
            break;
        }
    }
}
