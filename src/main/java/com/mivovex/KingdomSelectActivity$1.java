package com.mivovex;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Reply to set_tribe_once. k is the 0-based choice that was sent.
 */
class KingdomSelectActivity$1 implements SupabaseGameApi.Callback {
    final KingdomSelectActivity owner;
    final int k;

    public KingdomSelectActivity$1(KingdomSelectActivity owner, int k) {
        this.owner = owner;
        this.k = k;
    }

    @Override public void ok(JSONObject r) {
        owner.runOnUiThread(new MultiTargetRunnableDispatcher(this, r, k, 1));
    }

    @Override public void fail(String m) {
        owner.runOnUiThread(new KingdomSelectRunnable(this, 1));
    }

    public static void saveKingdomSelection(KingdomSelectActivity$1 cb, JSONObject r, int k) {
        int serverKingdom=Math.max(0,Math.min(2,r.optInt("kingdom",k+1)-1)); cb.owner.getSharedPreferences(ServerSession.setupSaveKey(),Context.MODE_PRIVATE).edit().putBoolean("kingdom_selected",true).putInt("kingdom",serverKingdom).apply(); TimedUpgradePopup.syncServer(cb.owner, new KingdomSelectRunnable(cb, 0));
    }

    public static void openCityAfterSave(KingdomSelectActivity$1 cb) {
        cb.owner.startActivity(new Intent(cb.owner, ModularCityActivity.class)); cb.owner.finish();
    }

    public static void onSaveFailed(KingdomSelectActivity$1 cb) {
        GameToast.makeText(cb.owner,"تعذر حفظ الاختيار على السيرفر — حاول مجددًا", Toast.LENGTH_LONG).show();
    }
}
