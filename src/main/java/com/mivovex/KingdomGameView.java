/*
 * A deprecated view that hides itself with GONE as soon as it is constructed.
 */
package com.mivovex;

import android.content.Context;
import android.view.View;

@Deprecated public final class KingdomGameView extends View {
    public KingdomGameView(Context context){super(context);setVisibility(GONE);}
}
