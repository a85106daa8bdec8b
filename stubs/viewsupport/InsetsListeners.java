// Stands for androidx ViewCompat.setOnApplyWindowInsetsListener (renamed), over the platform listener.
package viewsupport;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsListeners {
    private InsetsListeners() {}

    public static void attach(View view, OnApplyWindowInsetsListener listener) {
        // Unlike ViewCompat, a null listener is wrapped here rather than cleared.
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets)).toWindowInsets());
    }
}
