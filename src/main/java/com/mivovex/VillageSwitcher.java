/*
 * Shows a menu for moving between the player's villages, world kingdoms and the world map. show
 * asks the game backend for the list with action "list"; VillageListCallback moves the reply to
 * the UI thread, and onOk renders the menu, while onFail shows a toast and falls back to the map.
 * buildVillageMenu fills four parallel lists whose index 0 is always the world map entry, and
 * handleVillageChoice reads the chosen index from them. Village entries carry kingdom id 0 and
 * kingdom entries carry village id 0, which is how a choice is told apart.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VillageSwitcher {
    private VillageSwitcher() {
    }

    public static void show(Activity activity) {
        // A finishing activity gets no request, so no dialog is built on it later.
        if (activity == null || activity.isFinishing()) return;
        try {
            JSONObject payload = new JSONObject();
            payload.put("action", "list");
            SupabaseGameApi.call(BackendConfig.GAME_EXPANSION_URL, payload, new VillageListCallback(activity));
        } catch (Exception error) {
            // If the request cannot be built or sent, the world map opens in place of the menu.
            showWorldMap(activity);
        }
    }

    public static void onDialogShown(AlertDialog dialog, DialogInterface shown) {
        applyShownDialog(dialog, shown);
    }

    public static void onVillageChosen(
            Activity activity,
            ArrayList<Integer> kingdomIds,
            ArrayList<String> kingdomNames,
            ArrayList<Long> villageIds,
            DialogInterface dialog,
            int index
    ) {
        handleVillageChoice(activity, kingdomIds, kingdomNames, villageIds, dialog, index);
    }

    public static void showWorldMap(Activity activity) {
        openMap(activity);
    }

    public static void renderVillages(Activity activity, JSONObject response) {
        buildVillageMenu(activity, response);
    }

    private static void handleVillageChoice(
            Activity activity,
            ArrayList<Integer> kingdomIds,
            ArrayList<String> kingdomNames,
            ArrayList<Long> ids,
            DialogInterface dialog,
            int index
    ) {
        // Index 0 is the map entry that buildVillageMenu always adds first, and the check also
        // sends any negative index to the map.
        if (index <= 0) {
            openMap(activity);
        } else {
            int worldKingdomId = kingdomIds.get(index);
            String kingdomName = kingdomNames.get(index);
            // A positive kingdom id marks a world kingdom entry, because village entries store 0
            // there.
            if (worldKingdomId > 0) {
                Intent intent = new Intent(activity, WorldKingdomActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("kingdomId", worldKingdomId);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            } else {
                long villageId = ids.get(index);
                // The world kingdom context is cleared before the village is selected, so the next
                // menu marks this village as active instead of a kingdom.
                WorldKingdomContext.clear(activity);
                ActiveVillage.select(activity, villageId, kingdomName);
                GlobalResourceHud.villageChanged(activity);
                SmartSync.emit("map", "army", "rally");
                GameToast.makeText(activity, "القرية النشطة: " + kingdomName, Toast.LENGTH_SHORT).show();
                activity.startActivity(new Intent(activity, ModularCityActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    private static void applyShownDialog(AlertDialog dialog, DialogInterface shown) {
        RoyalDialog.applyShown(dialog);
    }

    private static void openMap(Activity activity) {
        // Already on the map, so no second copy is started.
        if (activity instanceof WorldPvpActivity) {
            return;
        }
        activity.startActivity(new Intent(activity,  WorldPvpActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        activity.overridePendingTransition(0, 0);
    }

    private static void buildVillageMenu(Activity activity, JSONObject response) {
        // A null response or a missing array still yields a menu holding only the map entry.
        JSONArray rows = response == null ? null : response.optJSONArray("villages");
        ArrayList<Long> ids = new ArrayList<>();
        ArrayList<Integer> kingdomIds = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        labels.add("⚔  خريطة العالم والهجمات");
        ids.add(0L);
        kingdomIds.add(0);
        names.add("");
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) continue;
                // The id is taken from "id", with "villageId" as the fallback, and rows without a
                // positive id are skipped.
                long id = row.optLong("id", row.optLong("villageId", 0L));
                if (id <= 0) continue;
                // The name is tried under three keys in turn; a blank result becomes the "#id"
                // form on the next line.
                String name = row.optString("village_name", row.optString("villageName",
                        row.optString("name", "قرية #" + id))).trim();
                if (name.isEmpty()) name = "قرية #" + id;
                boolean capital = row.optBoolean("is_capital", row.optBoolean("isCapital", false));
                long activeVillageId = ActiveVillage.id(activity);
                boolean worldActive = WorldKingdomContext.isActive(activity);
                // The check mark appears only when no world kingdom is active and this id equals
                // the active village; capitals get a castle icon.
                labels.add((!worldActive && id == activeVillageId ? "✓ " : "") + (capital ? "🏰 " : "🏘 ") + name + "  •  #" + id);
                ids.add(id);
                kingdomIds.add(0);
                names.add(name);
            }
        }

        // World kingdoms follow the villages in the list.
        JSONArray kingdoms = response == null ? null : response.optJSONArray("worldKingdoms");
        if (kingdoms != null) {
            for (int i = 0; i < kingdoms.length(); i++) {
                JSONObject row = kingdoms.optJSONObject(i);
                if (row == null) continue;
                // Reads camelCase first and then snake_case; rows without a positive kingdom id
                // are skipped.
                int kingdomId = row.optInt("kingdomId", row.optInt("kingdom_id", 0));
                if (kingdomId <= 0) continue;
                String name = row.optString("kingdomName", row.optString("kingdom_name", "مملكة العالم " + kingdomId));
                int level = row.optInt("level", 0);
                // The mark needs an active world context whose id matches, and the level is shown
                // out of 100.
                labels.add((WorldKingdomContext.isActive(activity) && kingdomId == WorldKingdomContext.id(activity)
                        ? "✓ " : "") + "👑 " + name + "  •  العرش " + level + "/100");
                ids.add(0L);
                kingdomIds.add(kingdomId);
                names.add(name);
            }
        }

        // Each item's position equals its index in the parallel lists passed to the click
        // listener, which lets that index map back to ids and names.
        AlertDialog dialog = new LocalizedAlertDialogBuilder(activity)
                .setTitle("⚔ الهجوم والقرى")
                .setItems(labels.toArray(new String[0]), new AllianceDialogClickListener(activity, kingdomIds, names, ids, 1))
                .setNegativeButton("إغلاق", null)
                .create();
        dialog.setOnShowListener(new DialogShowListener(2, dialog));
        dialog.show();
    }

    /**
     * Callback of the village list request of VillageSwitcher.show().
     */
    static class VillageListCallback implements SupabaseGameApi.Callback {
        final Activity activity;

        public VillageListCallback(Activity activity) {
            this.activity = activity;
        }

        @Override public void ok(JSONObject response) {
            // Both outcomes are posted to the UI thread, since they show dialogs, toasts or
            // activities.
            activity.runOnUiThread(new ReportActionTask(activity, response, 3));
        }

        @Override public void fail(String reason) {
            activity.runOnUiThread(new ActivityActionTask2(activity, 0));
        }

        static void onOk(Activity activity, JSONObject response) {
            VillageSwitcher.renderVillages(activity, response);
        }

        static void onFail(Activity activity) {
            GameToast.makeText(activity, "تعذر تحميل القرى الآن", Toast.LENGTH_SHORT).show();
            VillageSwitcher.showWorldMap(activity);
        }
    }
}
