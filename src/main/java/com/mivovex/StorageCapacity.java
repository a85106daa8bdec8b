/*
 * Maps a level to a storage capacity after clamping it to 1–30: levels 1–5 double from 1,000 to
 * 16,000, levels 6–10 use fixed values, and then steps of 10,000, 11,000 and 12,000 reach 300,000
 * at level 30.
 */
package com.mivovex;

public final class StorageCapacity {
    private StorageCapacity() {}

    public static long forLevel(int level) {
        int l = Math.max(1, Math.min(30, level));
        if (l <= 5) return 1000L << (l - 1);
        if (l == 6) return 25_000L;
        if (l == 7) return 35_000L;
        if (l == 8) return 50_000L;
        if (l == 9) return 65_000L;
        if (l == 10) return 80_000L;
        if (l <= 15) return 80_000L + (l - 10) * 10_000L;
        if (l <= 25) return 130_000L + (l - 15) * 11_000L;
        return Math.min(300_000L, 240_000L + (l - 25) * 12_000L);
    }
}
