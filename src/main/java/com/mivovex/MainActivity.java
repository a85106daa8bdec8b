package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Entry activity after login / server selection. It validates the joined
 * server, then sends successful entries to the target screen and everything
 * else to the server picker.
 */
public class MainActivity extends Activity {

    /**
     * routed stops route() running twice for one intent. checkingServer stays set while the
     * foreground join is pending, so a new intent cannot start a second join.
     */
    private boolean routed;
    private boolean checkingServer;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServerSession.ensure(this);
        route();
    }

    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Cleared so the new intent is routed again; its extras may pick a different target
        // screen.
        routed = false;
        route();
    }

    private void route() {
        if (routed || isFinishing()) {
            return;
        }
        routed = true;

        if (!ServerSession.hasAuth(this)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        if (checkingServer) {
            return;
        }
        // Set on both branches. It is cleared only by handleRouteResult or by the failure path
        // below.
        checkingServer = true;

        final Class<?> targetClass = targetClassFor(getIntent());
        if (ServerSession.hasJoinedServer(this)) {
            // Already joined on this server: open the target screen at once and
            // revalidate the membership in the background.
            registerAllianceDeviceSilently();
            refreshServerUiConfigSilently();
            joinServerInBackground();
            Intent city = new Intent(this, targetClass);
            city.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(city);
            overridePendingTransition(0, 0);
            finish();
            return;
        }

        try {
            JSONObject b = new JSONObject();
            b.put("serverId", ServerSession.currentServer());
            GameServersManager.call("join", b, new MultiTypeCallback(this, 6, targetClass));
        } catch (Exception e) {
            // The request could not be built, so go straight to the picker instead of waiting for
            // an answer.
            checkingServer = false;
            startActivity(new Intent(this, ServerSelectActivity.class));
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /** Background join; its result only updates the stored joined flag. */
    private void joinServerInBackground() {
        try {
            JSONObject b = new JSONObject();
            b.put("serverId", ServerSession.currentServer());
            GameServersManager.call("join", b, new ResultRouter(16, this));
        } catch (Throwable ignored) { }
    }

    /** Intent extras pick the army or shop screen; the city is the default. */
    private Class<?> targetClassFor(Intent intent) {
        // openArmy is checked first, so when both extras are set the army screen wins.
        if (intent != null && intent.getBooleanExtra("openArmy", false)) {
            return ArmyActivity.class;
        }
        if (intent != null && intent.getBooleanExtra("openShop", false)) {
            return GoldStoreActivity.class;
        }
        return ModularCityActivity.class;
    }

    private void registerAllianceDeviceSilently() {
        try { PushNotifications.registerCurrent(getApplicationContext()); } catch (Throwable ignored) { }
    }

    private void refreshServerUiConfigSilently() {
        try { ServerUiConfig.refreshIfStale(getApplicationContext()); } catch (Throwable ignored) { }
    }

    /** Join result: a joined server opens the target screen, anything else the server picker. */
    public static void handleRouteResult(MainActivity activity, Class<?> target, JSONObject d, boolean ok) {
        // Cleared before the finishing check, so the flag never stays set after an answer.
        activity.checkingServer = false;
        if (activity.isFinishing()) {
            return;
        }
        // Only an explicit joined=true counts. A failed call, a null body or a missing flag all go
        // to the server picker.
        if (ok && d != null && d.optBoolean("joined", false)) {
            // A missing serverId or seasonId keeps the value already stored.
            ServerSession.set(activity, d.optString("serverId", ServerSession.currentServer()),
                    d.optString("seasonId", ServerSession.currentSeason()));
            ServerSession.markJoined(activity, true);
            try { PushNotifications.registerCurrent(activity.getApplicationContext()); } catch (Throwable ignored) { }
            try { ServerUiConfig.refresh(activity.getApplicationContext()); } catch (Throwable ignored) { }
            Intent city = new Intent(activity, target);
            city.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(city);
            activity.overridePendingTransition(0, 0);
            activity.finish();
            return;
        }
        Intent sel = new Intent(activity, ServerSelectActivity.class);
        if (d != null && d.optBoolean("emailActivationRequired", false)) {
            sel.putExtra("activationRequired", true);
        }
        activity.startActivity(sel);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

    public static void postRouteResult(MainActivity activity, Class<?> target, JSONObject d, boolean ok) {
        // Posts the result to the UI thread, since it starts activities.
        activity.runOnUiThread(new NavigationRunnable(activity, ok, d, target, 1));
    }

    /**
     * Result of the background revalidation after the target screen has
     * already been opened: it only stores whether the server is still joined.
     */
    public static void markJoinedFromRoute(MainActivity activity, JSONObject d, boolean ok) {
        // Any failure or missing flag stores "not joined", so the next start goes through the full
        // join.
        if (ok && d != null && d.optBoolean("joined", false)) {
            ServerSession.markJoined(activity.getApplicationContext(), true);
            return;
        }
        ServerSession.markJoined(activity.getApplicationContext(), false);
    }
}
