/*
 * Host accessors for kingdom permission, id, name, resources and sync.
 */
package com.mivovex;

public interface WorldKingdomHudProvider {
  boolean canManageKingdom();
  int worldKingdomId();
  String worldHudName();
  long[] worldHudResources();
  void requestWorldHudSync();
}
