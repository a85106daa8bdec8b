/*
 * Starts an image load into an ImageView when run, giving RemoteStyleAssets the context, asset
 * name, target view and cache key captured at construction. Mode 0 loads a named image, and any
 * other mode loads a setting image.
 */
package com.mivovex;

import android.content.Context;
import android.widget.ImageView;

public final class ImageLoadRunner implements Runnable {
    public final int mode;

    public final Context context;

    public final String assetName;

    public final ImageView imageView;

    /**
     * Passed through as the last argument of both loader methods.
     */
    public final String cacheKey;

    public ImageLoadRunner(Context context, String assetName, ImageView imageView, String cacheKey, int mode) {
        this.mode = mode;
        this.context = context;
        this.assetName = assetName;
        this.imageView = imageView;
        this.cacheKey = cacheKey;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            RemoteStyleAssets.loadNamedImageAsync(context, assetName, imageView, cacheKey);
            break;
        default:
            RemoteStyleAssets.loadSettingImageAsync(context, assetName, imageView, cacheKey);
            break;
        }
    }
}
