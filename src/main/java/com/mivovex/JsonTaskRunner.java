/*
 * Defers a callback that takes a JSON result or a string together with a boolean, for one of
 * seventeen screens or views chosen by mode. The target is stored as Object and cast in run to the
 * class whose static method handles that mode, so the caller must pass an instance of that class.
 * The payload is a JSONObject in most modes but a String in modes 3, 6 and 7. The handlers also
 * differ in whether the flag comes before or after the payload.
 */
package com.mivovex;

import android.view.KeyEvent;

import org.json.JSONObject;

public final class JsonTaskRunner implements Runnable {
    public final int mode;

    /**
     * Declared as Object, but filled only from the KeyEvent.Callback or ChatPageCallback
     * constructor arguments.
     */
    public final Object target;

    /**
     * Passed to every handler, but its position in the argument list varies by case.
     */
    public final boolean flag;

    /**
     * A JSONObject for most modes and a String for modes 3, 6 and 7; the wrong type throws
     * ClassCastException when run executes.
     */
    public final Object payload;

    /**
     * General constructor: the target must implement KeyEvent.Callback, which Activity and View
     * subclasses do.
     */
    public JsonTaskRunner(KeyEvent.Callback target, boolean flag, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            GlobalResourceHud.IdentityChip.onProfileLoaded(((GlobalResourceHud.IdentityChip) target), flag, ((JSONObject) payload));
            break;
        case 1:
            // In this call the payload comes before the flag.
            PrivateChatActivity.ChatPageCallback.deliverOk(((PrivateChatActivity.ChatPageCallback) target), ((JSONObject) payload), flag);
            break;
        case 2:
            AccountSettingsActivity.applyOwnAvatar(((AccountSettingsActivity) target), flag, ((JSONObject) payload));
            break;
        case 3:
            AdminPanelActivity.applyRole(((AdminPanelActivity) target), flag, ((String) payload));
            break;
        case 4:
            AdminSeasonActivity.handleCallResult(((AdminSeasonActivity) target), ((JSONObject) payload), flag);
            break;
        case 5:
            AdminServersActivity.renderServers(((AdminServersActivity) target), ((JSONObject) payload), flag);
            break;
        case 6:
            AdminStaffActivity.enforceSuperAdmin(((AdminStaffActivity) target), flag, ((String) payload));
            break;
        case 7:
            AdminStatsActivity.handleVerifyDenied(((AdminStatsActivity) target), flag, ((String) payload));
            break;
        case 8:
            HallOfConquerorsActivity.showHistory(((HallOfConquerorsActivity) target), ((JSONObject) payload), flag);
            break;
        case 9:
            KingdomBannerSettingsActivity.showBanner(((KingdomBannerSettingsActivity) target), flag, ((JSONObject) payload));
            break;
        case 10:
            LoginActivity.finishEntryFlow(((LoginActivity) target), ((JSONObject) payload), flag);
            break;
        case 11:
            NotificationSettingsActivity.populateSettings(((NotificationSettingsActivity) target), flag, ((JSONObject) payload));
            break;
        case 12:
            RallyPointActivity.onLoadResult(((RallyPointActivity) target), flag, ((JSONObject) payload));
            break;
        case 13:
            SeasonWinnerActivity.applyLoadedStatus(((SeasonWinnerActivity) target), ((JSONObject) payload), flag);
            break;
        case 14:
            ServerTestActivity.showResults(((ServerTestActivity) target), ((JSONObject) payload), flag);
            break;
        case 15:
            WorldKingdomActivity.onSeasonStatusResult(((WorldKingdomActivity) target), ((JSONObject) payload), flag);
            break;
        // Mode 16 and any other value outside 0 to 15 land here, and the target is cast to
        // WorldPvpActivity.
        default:
            WorldPvpActivity.applyFindOnServerResult(((WorldPvpActivity) target), flag, ((JSONObject) payload));
            break;
        }
    }

    /**
     * Fixes mode 1, so run always takes the ChatPageCallback path; the parameter order is payload
     * then flag, matching deliverOk.
     */
    public JsonTaskRunner(PrivateChatActivity.ChatPageCallback target, JSONObject payload, boolean flag) {
        mode = 1;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }
}
