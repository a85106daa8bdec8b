// Stands for AdMob's OnUserEarnedRewardListener (R8-renamed).
package d3;

import com.google.android.gms.internal.ads.er;

public interface q_2 {
    void c(er reward);
}
