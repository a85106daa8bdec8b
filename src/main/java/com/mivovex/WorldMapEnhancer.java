package com.mivovex;

import android.app.Activity;

/** Attaches world-map UI adjustments to the world PvP activity. */
public final class WorldMapEnhancer {
  private WorldMapEnhancer(){}

  /**
   * Only world PvP activities get the village UI adjustments; any other activity is ignored.
   */
  public static void attach(Activity a) {
    if (a instanceof WorldPvpActivity) WorldVillageUiFixer.attach(a);
  }
}
