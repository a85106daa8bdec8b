package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for loading the available army counts and the unit names from the server.
 */
class WorldPvpArmyCallback implements SupabaseGameApi.Callback {
   final WorldPvpActivity activity;

   public WorldPvpArmyCallback(WorldPvpActivity activity) {
      this.activity = activity;
   }

   // Entry points used by the runnables posted to the UI thread.
   public static void applyUiResult(WorldPvpArmyCallback callback) {
      callback.onFail();
   }

   public static void handleSuccess(WorldPvpArmyCallback callback, JSONObject response) {
      callback.onOk(response);
   }

   /**
    * Failure hides the loading indicator and clears the loaded flag. Counts and names from an
    * earlier load are left as they were.
    */
   private void onFail() {
      WorldPvpActivity.hideArmyLoading(this.activity);
      WorldPvpActivity.setArmyLoaded(this.activity, false);
      if (WorldPvpActivity.getArmyStatusView(this.activity) != null) {
         WorldPvpActivity.getArmyStatusView(this.activity).setText("تعذر تحميل الجيش من السيرفر");
      }

   }

   private void onOk(JSONObject response) {
      WorldPvpActivity.hideArmyLoading(this.activity);
      // Counts are read from summary.home. If summary or home is missing, the top-level
      // availableArmies is used instead.
      JSONObject section = response.optJSONObject("summary");
      JSONObject home;
      if (section == null) {
         home = null;
      } else {
         home = section.optJSONObject("home");
      }

      Object armies = home;
      if (home == null) {
         armies = response.optJSONObject("availableArmies");
      }

      section = response.optJSONObject("unitRules");
      // This order sets the index into availableArmy and unitNames and matches the four inputs: 0
      // infantry, 1 archers, 2 cavalry, 3 artilleryCannons.
      String[] unitKeys = new String[]{"infantry", "archers", "cavalry", "artilleryCannons"};

      // The loop bound of 4 must match the length of unitKeys.
      for(int i = 0; i < 4; ++i) {
         long count = 0L;
         if (armies != null) {
            // Missing keys read as 0 and negative counts clamp to 0, e.g. -5 becomes 0. With no
            // army object at all, all four counts become 0.
            count = Math.max(0L, ((JSONObject)armies).optLong(unitKeys[i]));
         }

         WorldPvpActivity.getAvailableArmy(this.activity)[i] = count;
         if (section != null) {
            JSONObject rule = section.optJSONObject(unitKeys[i]);
            if (rule != null) {
               // The current name is the default. A name that is blank after trimming keeps the
               // current name.
               String name = rule.optString("name", WorldPvpActivity.getUnitNames(this.activity)[i]).trim();
               if (!name.isEmpty()) {
                  WorldPvpActivity.getUnitNames(this.activity)[i] = name;
               }
            }
         }
      }

      if (WorldPvpActivity.getInfantryInput(this.activity) != null) {
         WorldPvpActivity.getInfantryInput(this.activity).setHint(WorldPvpActivity.getUnitNames(this.activity)[0]);
      }

      if (WorldPvpActivity.getArchersInput(this.activity) != null) {
         WorldPvpActivity.getArchersInput(this.activity).setHint(WorldPvpActivity.getUnitNames(this.activity)[1]);
      }

      if (WorldPvpActivity.getCavalryInput(this.activity) != null) {
         WorldPvpActivity.getCavalryInput(this.activity).setHint(WorldPvpActivity.getUnitNames(this.activity)[2]);
      }

      if (WorldPvpActivity.getArtilleryInput(this.activity) != null) {
         WorldPvpActivity.getArtilleryInput(this.activity).setHint(WorldPvpActivity.getUnitNames(this.activity)[3]);
      }

      // The loaded flag is set only after counts and hints are updated, just before rendering.
      WorldPvpActivity.setArmyLoaded(this.activity, true);
      WorldPvpActivity.renderArmy(this.activity);
   }

   @Override
   public void fail(String error) {
      this.activity.runOnUiThread(new MultiTaskRunnable(10, this));
   }

   @Override
   public void ok(JSONObject response) {
      this.activity.runOnUiThread(new ActivityActionTask(this, 17, response));
   }
}
