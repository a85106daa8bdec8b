// Stand-in for appcompat's obfuscated CascadingMenuPopup: its handler o and menu infos q.
package l;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    public final Handler o = new Handler(Looper.getMainLooper());
    public final List q = new ArrayList();
}
