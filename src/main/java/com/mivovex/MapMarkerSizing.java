package com.mivovex;

final class MapMarkerSizing {
    public MapMarkerSizing() {}

    /** Scaled village marker width, capped to a percentage of the bounds width when one is given. */
    public static float villageWidth(float baseWidth, float scale, float boundsWidth, float maxWidthPercent) {
        // A negative product clamps to 0.
        float width = Math.max(0.0F, baseWidth * scale);
        // A percent of 0 or less means no cap. Base 80 at scale 1.5 gives 120; bounds 1000 at 10%
        // caps it to 100.
        return maxWidthPercent > 0.0F ? Math.min(width, boundsWidth * maxWidthPercent / 100.0F) : width;
    }

    /**
     * Wonder marker width: the scaled wonder width, capped by the width and
     * height percentages, expressed relative to the village marker size.
     */
    public static float wonderWidth(float villageBase, float wonderScale, float wonderBase, float wonderPercent,
            float boundsWidth, float boundsHeight, float maxWidthPercent, float maxHeightPercent,
            float heightRatio, float villageScale, float villageMaxPercent) {
        float width = Math.max(0.0F, wonderBase * wonderScale * wonderPercent / 100.0F);
        if (maxWidthPercent > 0.0F) {
            width = Math.min(width, maxWidthPercent * boundsWidth / 100.0F);
        }
        // The height cap is turned into a width through the marker's height ratio.
        float capped = maxHeightPercent > 0.0F
                ? Math.min(width, boundsHeight * maxHeightPercent / 100.0F / Math.max(0.01F, heightRatio))
                : width;
        // Both scales are floored at 0.01, so a zero scale cannot divide by zero. The result is
        // the unscaled village width times the capped wonder width divided by wonderScale.
        return villageWidth(villageBase, villageScale, boundsWidth, villageMaxPercent) / Math.max(0.01F, villageScale)
                * capped / Math.max(0.01F, wonderScale);
    }
}
