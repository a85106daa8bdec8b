// Stands for androidx WindowCompat.setDecorFitsSystemWindows (renamed), on API 30+.
package windowsupport;

import android.view.Window;

public final class DecorFit {
    private DecorFit() {}

    public static void apply(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
