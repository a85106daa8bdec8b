// Stands for androidx's OnApplyWindowInsetsListener (R8-renamed).
package f0;

import android.view.View;

import viewsupport.WindowInsetsState;

public interface j {
    WindowInsetsState onApplyWindowInsets(View view, WindowInsetsState insets);
}
