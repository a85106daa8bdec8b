/*
 * Thin front for gold prices, whose values come from ServerConfigManager.
 */
package com.mivovex;

public final class GoldEconomy {
    public static final int MAX_INSTANT_TROOPS_PER_TYPE_PER_DAY = 100;

    private GoldEconomy() {}

    /**
     * Milliseconds are truncated to whole seconds, so 1,999 ms is priced as 1 second.
     */
    public static long finishTimeCost(long remainingMillis) {
        return ServerConfigManager.finishTimeCost(remainingMillis / 1000L);
    }

    public static long instantTrainCost(int troop, int amount) {
        return ServerConfigManager.troopCost(troop, amount);
    }

    public static long missingResourceCost(long missing) {
        return ServerConfigManager.resourceCost(missing);
    }
}
