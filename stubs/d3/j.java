// Stands for AdMob's AdView (R8-renamed). There is no ad network here: a load is never filled, so the view stays empty.
package d3;

import android.content.Context;
import android.widget.FrameLayout;

public final class j extends FrameLayout {
    private i_2 adSize;
    private String adUnitId;

    public j(Context context) {
        super(context);
    }

    public void setAdSize(i_2 adSize) {
        if (this.adSize != null) throw new IllegalStateException("The ad size can only be set once on AdView.");
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        this.adUnitId = adUnitId;
    }

    public void a(h request) {
        if (adSize == null || adUnitId == null) throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        removeAllViews();
    }
}
