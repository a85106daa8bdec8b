/*
 * Deferred avatar styling for an image view. Kind 0 calls the square variant and any other kind
 * calls the circle variant, each given the view and the stored text.
 */
package com.mivovex;

import android.widget.ImageView;

public final class AvatarRunnable implements Runnable {
    public final int kind;
    public final ImageView view;
    public final String text;

    public AvatarRunnable(ImageView view, String text, int kind) {
        this.kind = kind;
        this.view = view;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: AvatarManager.setSquareIfTagged(view, text); break;
            default: AvatarManager.setCircleIfTagged(view, text); break;
        }
    }
}
