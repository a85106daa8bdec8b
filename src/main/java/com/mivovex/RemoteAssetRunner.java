/*
 * Begins a bitmap load through RemoteStyleAssets when run, passing the captured context, asset
 * text and callback to the loader. Mode 0 uses the plain loader, and any other mode uses the
 * setting loader.
 */
package com.mivovex;

import android.content.Context;

public final class RemoteAssetRunner implements Runnable {
    public final int mode;

    public final Context context;

    public final String text;

    public final RemoteStyleAssets.BitmapCallback callback;

    /**
     * The mode comes before the callback in this constructor's parameter list.
     */
    public RemoteAssetRunner(Context context, String text, int mode, RemoteStyleAssets.BitmapCallback callback) {
        this.mode = mode;
        this.context = context;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            RemoteStyleAssets.loadBitmapAsync(context, text, callback);
            break;
        default:
            RemoteStyleAssets.loadSettingBitmapAsync(context, text, callback);
            break;
        }
    }
}
