/*
 * Supplies the gold granted per ad: load calls the callback at once, on the caller's thread, with
 * DEFAULT_REWARD_GOLD.
 */
package com.mivovex;

public final class RewardedGoldConfig {
    public static final long DEFAULT_REWARD_GOLD = 5;

    public interface Callback { void result(long gold); }

    private RewardedGoldConfig() {}

    /**
     * مكافأة الإعلان الواحد ثابتة في التطبيق (5 ذهب) — لا تُجلب من الإعدادات.
     */
    public static void load(final Callback callback) {
        callback.result(DEFAULT_REWARD_GOLD);
    }
}
