/*
 * Holds one snapshot of a player's resources, unit counts, b0–b4 values, resource levels, campaign
 * progress and last report as public mutable fields, and converts it between a plain Map, org.json
 * objects and independent copies. Both readers fill every missing or unusable entry with defaults,
 * so a partial payload still yields a complete state. toJson and toMap write the same flat
 * camelCase keys, which from and the flat branch of fromJson read back. serverUpdatedAt is never
 * written out, so it survives only through copy.
 */
package com.mivovex;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameState {
    public long food;
    public long wood;
    public long stone;
    public long iron;
    public long gold;

    public int infantry;
    public int archers;
    public int cavalry;
    public int artilleryCannons;

    /**
     * A bare new GameState starts these at 1, and both readers also use 1 when the key is absent.
     */
    public int b0 = 1;
    public int b1 = 1;
    public int b2 = 1;
    public int b3 = 1;
    public int b4 = 1;

    public int wheatLevel = 1;
    public int woodLevel = 1;
    public int stoneLevel = 1;
    public int ironLevel = 1;

    public int campaignLevel;
    public int victories;
    public String lastReport;
    /**
     * Set only by fromJson, and left at 0 by from.
     */
    public long serverUpdatedAt;

    /**
     * Reads a flat map such as the one toMap produces, accepting numeric values of any Number
     * type, so Long and Integer entries from toMap restore the same numbers. Counts are narrowed
     * with an int cast, so a stored value above Integer.MAX_VALUE wraps instead of failing.
     */
    public static GameState from(Map<String, Object> data) {
        GameState state = new GameState();
        state.food = numberOr(data, "food", 9500);
        state.wood = numberOr(data, "wood", 7200);
        state.stone = numberOr(data, "stone", 5100);
        state.iron = numberOr(data, "iron", 3200);
        state.gold = numberOr(data, "gold", 3200);
        state.infantry = (int) numberOr(data, "infantry", 80);
        state.archers = (int) numberOr(data, "archers", 45);
        state.cavalry = (int) numberOr(data, "cavalry", 20);
        state.artilleryCannons = (int) numberOr(data, "artilleryCannons", 0);
        state.campaignLevel = (int) numberOr(data, "campaignLevel", 1);
        state.victories = (int) numberOr(data, "victories", 0);
        state.b0 = (int) numberOr(data, "b0", 1);
        state.b1 = (int) numberOr(data, "b1", 1);
        state.b2 = (int) numberOr(data, "b2", 1);
        state.b3 = (int) numberOr(data, "b3", 1);
        state.b4 = (int) numberOr(data, "b4", 1);
        state.wheatLevel = (int) numberOr(data, "wheatLevel", 1);
        state.woodLevel = (int) numberOr(data, "woodLevel", 1);
        state.stoneLevel = (int) numberOr(data, "stoneLevel", 1);
        state.ironLevel = (int) numberOr(data, "ironLevel", 1);
        // Any non-null value, numeric or not, becomes text through String.valueOf, and only an
        // absent or null entry gets the fixed placeholder report.
        Object report = data.get("lastReport");
        state.lastReport = report == null ? "لا توجد معارك سابقة" : String.valueOf(report);
        return state;
    }

    /**
     * Accepts both a nested layout and the flat layout written by toJson. When an "armies" or
     * "buildings" object exists, only its keys are used and the same keys at top level are
     * ignored, so a nested object without "archers" yields 45 even if a top-level "archers" is
     * present.
     */
    public static GameState fromJson(JSONObject state) {
        GameState next = new GameState();
        next.food = state.optLong("food", 9500);
        next.wood = state.optLong("wood", 7200);
        next.stone = state.optLong("stone", 5100);
        next.iron = state.optLong("iron", 3200);
        next.gold = state.optLong("gold", 3200);
        JSONObject armies = state.optJSONObject("armies");
        JSONObject buildings = state.optJSONObject("buildings");
        next.infantry = armies == null ? state.optInt("infantry", 80) : armies.optInt("infantry", 80);
        next.archers = armies == null ? state.optInt("archers", 45) : armies.optInt("archers", 45);
        next.cavalry = armies == null ? state.optInt("cavalry", 20) : armies.optInt("cavalry", 20);
        next.artilleryCannons = armies == null ? state.optInt("artilleryCannons", 0) : armies.optInt("artilleryCannons", 0);
        next.b0 = buildings == null ? state.optInt("b0", 1) : buildings.optInt("b0", 1);
        next.b1 = buildings == null ? state.optInt("b1", 1) : buildings.optInt("b1", 1);
        next.b2 = buildings == null ? state.optInt("b2", 1) : buildings.optInt("b2", 1);
        next.b3 = buildings == null ? state.optInt("b3", 1) : buildings.optInt("b3", 1);
        next.b4 = buildings == null ? state.optInt("b4", 1) : buildings.optInt("b4", 1);
        next.wheatLevel = buildings == null ? state.optInt("wheatLevel", 1) : buildings.optInt("wheatLevel", 1);
        next.woodLevel = buildings == null ? state.optInt("woodLevel", 1) : buildings.optInt("woodLevel", 1);
        next.stoneLevel = buildings == null ? state.optInt("stoneLevel", 1) : buildings.optInt("stoneLevel", 1);
        next.ironLevel = buildings == null ? state.optInt("ironLevel", 1) : buildings.optInt("ironLevel", 1);
        // The snake_case key takes priority, and the camelCase key only supplies the fallback
        // value when campaign_level or last_report is missing.
        next.campaignLevel = state.optInt("campaign_level", state.optInt("campaignLevel", 1));
        next.victories = state.optInt("victories", 0);
        next.lastReport = state.optString("last_report", state.optString("lastReport", "لا توجد معارك سابقة"));
        // Stamps the local time of parsing, not a value from the payload.
        next.serverUpdatedAt = System.currentTimeMillis();
        return next;
    }

    /**
     * Non-numeric values, including numeric strings such as "5", fall back rather than being
     * parsed.
     */
    private static long numberOr(Map<String, Object> data, String key, long fallback) {
        Object value = data.get(key);
        if (value instanceof Number) return ((Number) value).longValue();
        return fallback;
    }

    /**
     * Copies field by field. lastReport is an immutable String, so sharing it keeps the copy
     * independent. A new field must be added here as well as to both readers and both writers.
     */
    public GameState copy() {
        GameState out = new GameState();
        out.food = food;
        out.wood = wood;
        out.stone = stone;
        out.iron = iron;
        out.gold = gold;
        out.infantry = infantry;
        out.archers = archers;
        out.cavalry = cavalry;
        out.artilleryCannons = artilleryCannons;
        out.campaignLevel = campaignLevel;
        out.victories = victories;
        out.b0 = b0;
        out.b1 = b1;
        out.b2 = b2;
        out.b3 = b3;
        out.b4 = b4;
        out.wheatLevel = wheatLevel;
        out.woodLevel = woodLevel;
        out.stoneLevel = stoneLevel;
        out.ironLevel = ironLevel;
        out.lastReport = lastReport;
        out.serverUpdatedAt = serverUpdatedAt;
        return out;
    }

    /**
     * A null lastReport is written as an empty string so the key is always present, and reading it
     * back through fromJson then yields "" rather than the placeholder text.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("food", food);
        json.put("wood", wood);
        json.put("stone", stone);
        json.put("iron", iron);
        json.put("gold", gold);
        json.put("infantry", infantry);
        json.put("archers", archers);
        json.put("cavalry", cavalry);
        json.put("artilleryCannons", artilleryCannons);
        json.put("campaignLevel", campaignLevel);
        json.put("victories", victories);
        json.put("b0", b0);
        json.put("b1", b1);
        json.put("b2", b2);
        json.put("b3", b3);
        json.put("b4", b4);
        json.put("wheatLevel", wheatLevel);
        json.put("woodLevel", woodLevel);
        json.put("stoneLevel", stoneLevel);
        json.put("ironLevel", ironLevel);
        json.put("lastReport", lastReport == null ? "" : lastReport);
        return json;
    }

    /**
     * Resources are boxed as Long and counts as Integer, and from reads both back through Number.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new HashMap<>();
        out.put("food", food);
        out.put("wood", wood);
        out.put("stone", stone);
        out.put("iron", iron);
        out.put("gold", gold);
        out.put("infantry", infantry);
        out.put("archers", archers);
        out.put("cavalry", cavalry);
        out.put("artilleryCannons", artilleryCannons);
        out.put("campaignLevel", campaignLevel);
        out.put("victories", victories);
        out.put("b0", b0);
        out.put("b1", b1);
        out.put("b2", b2);
        out.put("b3", b3);
        out.put("b4", b4);
        out.put("wheatLevel", wheatLevel);
        out.put("woodLevel", woodLevel);
        out.put("stoneLevel", stoneLevel);
        out.put("ironLevel", ironLevel);
        out.put("lastReport", lastReport == null ? "" : lastReport);
        return out;
    }
}
