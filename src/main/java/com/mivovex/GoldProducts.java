/*
 * Describes six gold packs through parallel default arrays indexed by slot 0..5, and
 * ServerUiConfig can override most fields under keys built by key. Each lookup by product id first
 * resolves the slot with slot. An unknown or null id yields a generic title, the generic store
 * icon, an empty badge, or zero for amount and price.
 */
package com.mivovex;

import android.content.Context;

import org.json.JSONObject;

public final class GoldProducts {
    private GoldProducts() {}

    private static final String[] DEF_IDS = {
            "gold_500", "gold_3000", "gold_18000", "gold_40000", "gold_90000", "gold_200000"
    };
    private static final long[] DEF_AMOUNTS = {500, 3000, 18000, 40000, 90000, 200000};
    private static final String[] DEF_TITLES = {
            "كيس الذهب", "صندوق الذهب", "خزنة الملك", "كنز المملكة", "خزائن الإمبراطورية", "كنوز الأرض"
    };
    private static final String[] DEF_BADGES = {"", "", "الأكثر طلبًا", "", "", "أعلى قيمة"};
    private static final int[] DEF_USD = {1, 5, 25, 50, 100, 200};
    /**
     * Icons have no config override and must stay in the same order as DEF_IDS.
     */
    private static final int[] ICONS = {
            R.drawable.gold_pack_bag,
            R.drawable.gold_pack_chest,
            R.drawable.gold_pack_vault,
            R.drawable.gold_pack_kingdom,
            R.drawable.gold_pack_empire,
            R.drawable.gold_pack_earth
    };

    public static String[] ids(Context context) {
        String[] out = new String[DEF_IDS.length];
        for (int i = 0; i < out.length; i++) out[i] = ServerUiConfig.s(context, key(i, "ProductId"), DEF_IDS[i]);
        return out;
    }

    public static long amount(Context context, String productId) {
        int slot = slot(context, productId);
        if (slot < 0) return 0L;
        // The default comes from the slot, and 1 and 1,000,000,000 are passed as the bounds.
        return ServerUiConfig.l(context, key(slot, "GoldAmount"), DEF_AMOUNTS[slot], 1L, 1_000_000_000L);
    }

    public static String title(Context context, String productId) {
        int slot = slot(context, productId);
        return slot < 0 ? "باقة الذهب" : ServerUiConfig.s(context, key(slot, "Title"), DEF_TITLES[slot]);
    }

    public static String badge(Context context, String productId) {
        int slot = slot(context, productId);
        if (slot < 0) return "";
        try {
            JSONObject snapshot = ServerUiConfig.snapshot(context);
            String k = key(slot, "Badge");
            // Checks whether the key is present rather than what it holds, so a configured empty
            // string clears a default badge. Any failure while reading the snapshot falls back to
            // the default.
            return snapshot.has(k) ? snapshot.optString(k, "") : DEF_BADGES[slot];
        } catch (Throwable ignored) {
            return DEF_BADGES[slot];
        }
    }

    public static int icon(Context context, String productId) {
        int slot = slot(context, productId);
        return slot >= 0 ? ICONS[slot] : R.drawable.ic_gold_store_3d;
    }

    public static int usdPrice(Context context, String productId) {
        int slot = slot(context, productId);
        if (slot < 0) return 0;
        return ServerUiConfig.i(context, key(slot, "FallbackUsd"), DEF_USD[slot], 0, 100_000);
    }

    /**
     * Slots are 1-based in keys, so slot 0 with "Title" becomes "goldPack1Title".
     */
    private static String key(int slot, String field) {
        return "goldPack" + (slot + 1) + field;
    }

    // Looks up the configured product ids first, then the built-in defaults.
    private static int slot(Context context, String productId) {
        if (productId == null) return -1;
        String[] configured = ids(context);
        for (int i = 0; i < configured.length; i++) if (productId.equals(configured[i])) return i;
        // Matching the built-in ids too means a default id still resolves to its slot after config
        // gives that slot a different product id.
        for (int i = 0; i < DEF_IDS.length; i++) if (productId.equals(DEF_IDS[i])) return i;
        return -1;
    }
}
