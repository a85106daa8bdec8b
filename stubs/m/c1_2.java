// Stand-in for appcompat's obfuscated MenuItemHoverListener.
package m;

import android.view.MenuItem;

import l.i_2;
import l.j;

public interface c1_2 {
    void c(i_2 menu, j item);

    void e(i_2 menu, MenuItem item);
}
