// Stands for androidx ViewCompat.setOnApplyWindowInsetsListener (renamed), over the platform listener.
package viewsupport;

import android.view.View;

public final class InsetsListeners {
    private InsetsListeners() {}

    public static void attach(View view, f0.j listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.onApplyWindowInsets(v, new WindowInsetsState(insets)).insets);
    }
}
