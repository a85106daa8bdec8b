// Stands for AdMob's LoadAdError (R8-renamed).
package d3;

import com.google.android.gms.ads.AdError;

public final class n_2 extends AdError {
    public n_2(int code, String message) {
        super(code, message);
    }
}
