/*
 * Trampoline activity that every notification tap opens. It first requires an authenticated
 * session and otherwise sends the user to LaunchActivity; with a session it maps the cleaned route
 * extra to a screen, forwards the known id extras as strings, and finishes itself so it never
 * stays in the back stack.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

public class NotificationRouterActivity extends Activity {

    /**
     * Same normalisation as the sender, so routes match regardless of case or surrounding spaces.
     */
    private String clean(String value) {
        if (value == null) return "";
        return value.trim().toLowerCase(Locale.US);
    }

    /**
     * Unknown or empty routes open ModularCityActivity. Attack routes open the map, which shows its
     * quick reports (open_reports); the other report routes open reports, and "rally" the rally point.
     */
    private Class<?> route(String route) {
        if ("farm".equals(route)) return FarmActivity.class;
        if ("army".equals(route)) return ArmyActivity.class;
        if ("map".equals(route)) return WorldPvpActivity.class;
        if ("rally".equals(route)) return RallyPointActivity.class;
        if ("attack".equals(route) || "attacks".equals(route)) return WorldPvpActivity.class;
        if ("reports".equals(route) || "attack".equals(route) || "attacks".equals(route) || "battle".equals(route)) return ReportsActivity.class;
        if ("alliance".equals(route) || "war_council".equals(route)) return AllianceActivity.class;
        if ("messages".equals(route) || "message".equals(route) || "chat".equals(route)) return PrivateInboxActivity.class;
        if ("events".equals(route) || "tasks".equals(route) || "quests".equals(route)) return MarketActivity.class;

        return ModularCityActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ServerSession.ensure runs before the auth check so the check sees the session state.
        ServerSession.ensure(this);

        if (!ServerSession.hasAuth(this)) {
            Intent login = new Intent(
                    NotificationRouterActivity.this,
                    LaunchActivity.class
            );
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);
            finish();
            return;
        }

        String route = clean(getIntent().getStringExtra("route"));
        Class<?> target = route(route);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target (delivered through
        // onNewIntent) instead of stacking a duplicate.
        Intent intent = new Intent(NotificationRouterActivity.this, target);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        // Report-like routes ask the target to open its reports view.
        if (
                "reports".equals(route) ||
                        "attack".equals(route) ||
                        "attacks".equals(route) ||
                        "battle".equals(route)
        ) {
            intent.putExtra("open_reports", true);
        }

        // copyExtras keeps an id's type, so a numeric id is forwarded as text.
        String playerUid = extra("peerUid");
        if (playerUid != null) intent.putExtra("peerUid", playerUid);

        String reportId = extra("reportId");
        if (reportId != null) intent.putExtra("reportId", reportId);

        String allianceId = extra("allianceId");
        // Accepts either key spelling and always forwards it as "allianceId".
        if (allianceId == null) allianceId = extra("alliance_id");
        if (allianceId != null) intent.putExtra("allianceId", allianceId);

        String inviteId = extra("inviteId");
        if (inviteId != null) intent.putExtra("inviteId", inviteId);
        // The cleaned route is forwarded so the target sees the same value used for routing.
        intent.putExtra("route", route);

        startActivity(intent);
        finish();
    }

    private String extra(String key) {
        // Returns null when the key is missing or there are no extras; any other value is
        // converted with String.valueOf.
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return value == null ? null : String.valueOf(value);
    }
}
