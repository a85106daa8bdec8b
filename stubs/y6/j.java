// Stand-in for an obfuscated voice SDK helper built from a Context.
package y6;

import android.content.Context;

public final class j {
    public final Context a;

    public j(Context context) {
        this.a = context;
    }
}
