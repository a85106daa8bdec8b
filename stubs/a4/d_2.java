// Stands for AdMob's RewardedAdLoadCallback (R8-renamed).
package a4;

public abstract class d_2 {
    public abstract void onAdLoaded(c_2 ad);

    public abstract void onAdFailedToLoad(d3.n_2 error);
}
