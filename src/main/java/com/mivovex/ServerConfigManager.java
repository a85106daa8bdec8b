/*
 * Holds cost tiers and server switches in static volatile fields that start with built-in defaults
 * and are overwritten when a "config" call to the game API returns a "meta" object. refresh sends
 * that request, and applyFromSettings copies over whichever keys are present, keeps the current
 * value for any key that is absent, and clamps a few of the numbers. The cost methods then map a
 * duration, a troop count or a resource amount onto those tiers, and the remaining getters expose
 * the switches.
 */
package com.mivovex;

import org.json.JSONObject;

/** Remote economy and server settings, refreshed from the game API. */
public final class ServerConfigManager {
    /**
     * Costs for finishing a timer, one per tier; the number in each name is the tier's upper bound
     * in minutes, as finishTimeCost uses it.
     */
    private static volatile long finish10 = 10;
    private static volatile long finish30 = 25;
    private static volatile long finish60 = 45;
    private static volatile long finish180 = 110;
    private static volatile long finish360 = 190;
    private static volatile long finish720 = 320;
    private static volatile long finish1440 = 500;
    /**
     * Cost per started block of ten troops, one field per troop type; see troopCost.
     */
    private static volatile long troopInf10 = 20;
    private static volatile long troopArch10 = 35;
    private static volatile long troopCav10 = 60;
    /**
     * Resource purchase costs by upper bound of the amount; see resourceCost.
     */
    private static volatile long res1000 = 15;
    private static volatile long res5000 = 60;
    private static volatile long res10000 = 100;
    private static volatile boolean warRoomEnabled = true;
    /**
     * Kept within 1..10 by applyFromSettings.
     */
    private static volatile int warRoomMinutes = 10;
    private static volatile int serverSpeedPct = 100;
    private static volatile long registrationGold = 500;
    private static volatile boolean rewardedAdsEnabled = true;
    private static volatile boolean purchasesEnabled = true;
    private static volatile boolean maintenanceMode = false;
    private static volatile String announcement = "";
    private static volatile long storageBaseCapacity = 30000;

    private ServerConfigManager() {
    }

    /**
     * The done callback runs after a successful reply, after a reported failure, and when building
     * or sending the request throws. Callers can therefore continue either way, with defaults or
     * the last applied values still in place.
     */
    public static void refresh(final Runnable done) {
        try {
            JSONObject body = new JSONObject(); body.put("action", "config");
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, body, new SupabaseGameApi.Callback() {
                @Override public void ok(JSONObject response) {
                    applyFromSettings(response.optJSONObject("meta"));
                    if (done != null) done.run();
                }
                @Override public void fail(String message) { if (done != null) done.run(); }
            });
        } catch (Exception ignored) { if (done != null) done.run(); }
    }

    /**
     * A null meta changes nothing. Because each optX call uses the field's current value as its
     * fallback, a partial object updates only the keys it contains. Only the speed, war-room
     * minutes, registration value and storage capacity are clamped; the cost tiers are stored as
     * received.
     */
    public static void applyFromSettings(JSONObject meta) {
        if (meta == null) return;
        finish10 = meta.optLong("finish10", finish10);
        finish30 = meta.optLong("finish30", finish30);
        finish60 = meta.optLong("finish60", finish60);
        finish180 = meta.optLong("finish180", finish180);
        finish360 = meta.optLong("finish360", finish360);
        finish720 = meta.optLong("finish720", finish720);
        finish1440 = meta.optLong("finish1440", finish1440);
        troopInf10 = meta.optLong("troopInf10", troopInf10);
        troopArch10 = meta.optLong("troopArch10", troopArch10);
        troopCav10 = meta.optLong("troopCav10", troopCav10);
        res1000 = meta.optLong("res1000", res1000);
        res5000 = meta.optLong("res5000", res5000);
        res10000 = meta.optLong("res10000", res10000);
        // For example, 30 becomes 10 and 0 becomes 1.
        warRoomMinutes = Math.max(1, Math.min(10, meta.optInt("warRoomMinutes", warRoomMinutes)));
        serverSpeedPct = Math.max(25, Math.min(1000, meta.optInt("serverSpeedPct", serverSpeedPct)));
        registrationGold = Math.max(0, meta.optLong("registrationGold", registrationGold));
        storageBaseCapacity = Math.max(1000, meta.optLong("storageBaseCapacity", storageBaseCapacity));
        warRoomEnabled = meta.optBoolean("warRoomEnabled", warRoomEnabled);
        rewardedAdsEnabled = meta.optBoolean("rewardedAdsEnabled", rewardedAdsEnabled);
        purchasesEnabled = meta.optBoolean("purchasesEnabled", purchasesEnabled);
        maintenanceMode = meta.optBoolean("maintenanceMode", maintenanceMode);
        announcement = meta.optString("announcement", announcement);
    }

    /**
     * Seconds round up to whole minutes, with a minimum of one, so 0 s costs finish10 and 601 s
     * becomes 11 min, which costs finish30.
     */
    public static long finishTimeCost(long remainingSeconds) {
        long mins = Math.max(1, (remainingSeconds + 59) / 60);
        if (mins <= 10) return finish10;
        if (mins <= 30) return finish30;
        if (mins <= 60) return finish60;
        if (mins <= 180) return finish180;
        if (mins <= 360) return finish360;
        if (mins <= 720) return finish720;
        if (mins <= 1440) return finish1440;
        // This counts 1440-minute periods past the first: 1441..2880 min gives 1, so with defaults
        // the cost is 500 + 1 × max(50, 250) = 750. The total is capped at 5000.
        long extraHours = (mins - 1) / 1440L;
        long extraStep = Math.max(50, finish1440 / 2);
        return Math.min(5000L, finish1440 + extraHours * extraStep);
    }

    /**
     * Type 0 uses troopInf10, type 1 uses troopArch10, and any other value uses troopCav10. The
     * quantity is raised to at least 1 and rounded up to blocks of ten, so 25 archers cost 3 × 35
     * = 105.
     */
    public static long troopCost(int troopType, int quantity) {
        long rate = troopType == 0 ? troopInf10 : troopType == 1 ? troopArch10 : troopCav10;
        return ((Math.max(1, quantity) + 9) / 10) * rate;
    }

    public static long resourceCost(long amount) {
        if (amount <= 0) return 0;
        if (amount <= 1000) return res1000;
        if (amount <= 5000) return res5000;
        if (amount <= 10000) return res10000;
        // Above 10000, blocks of 10000 round up and each costs 90% of res10000 (at least 1),
        // capped at 5000. For example, 25000 gives 3 × 90 = 270, and 10001 already gives 2 × 90 =
        // 180.
        long blocks = (amount + 9999) / 10000L;
        return Math.min(5000L, blocks * Math.max(1L, res10000 * 9 / 10));
    }

    /**
     * The multiplication is done in long.
     */
    public static long warRoomMaxMs() { return warRoomMinutes * 60000L; }
    public static boolean warRoomEnabled() { return warRoomEnabled; }
    public static int warRoomMinutes() { return warRoomMinutes; }
    /**
     * For example, 150 gives 1.5.
     */
    public static double serverSpeed() { return serverSpeedPct / 100.0; }
    public static int serverSpeedPct() { return serverSpeedPct; }
    public static long registrationGold() { return registrationGold; }
    public static boolean rewardedAdsEnabled() { return rewardedAdsEnabled; }
    public static boolean purchasesEnabled() { return purchasesEnabled; }
    public static boolean maintenanceMode() { return maintenanceMode; }
    public static String announcement() { return announcement; }
    public static long storageBaseCapacity() { return storageBaseCapacity; }
}
