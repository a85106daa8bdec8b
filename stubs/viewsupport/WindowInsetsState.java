// Stands for androidx's WindowInsetsCompat (renamed), over the platform WindowInsets; impl.insetsOf(types) gives the insets of those types.
package viewsupport;

import android.graphics.Insets;
import android.view.WindowInsets;

import graphicsupport.InsetBox;

public final class WindowInsetsState {
    final WindowInsets insets;
    public final Impl impl;

    WindowInsetsState(WindowInsets insets) {
        this.insets = insets;
        this.impl = new Impl();
    }

    public final class Impl {
        public InsetBox insetsOf(int types) {
            Insets box = insets.getInsets(types);
            return new InsetBox(box.top, box.bottom);
        }
    }
}
