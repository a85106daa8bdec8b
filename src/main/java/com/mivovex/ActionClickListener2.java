/*
 * Routes a view click to one of twenty-two static handlers on other classes, chosen by a mode
 * fixed at construction. Each instance holds two untyped references, target and data, that onClick
 * casts to the types the chosen handler expects and passes on with the clicked view. The general
 * constructor lets callers pair any mode with any objects, so the caller must supply the types
 * that mode's case casts to. The two-argument constructor is a shortcut that fixes mode 18.
 */
package com.mivovex;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the switch case in onClick: values 0 to 20 each have their own case, and every other
     * value falls through to the default handler.
     */
    public final int mode;

    /**
     * Usually the object whose handler runs, cast per mode; in mode 18 it holds the action string
     * instead.
     */
    public final Object target;

    /**
     * The extra handler argument, whose type depends on mode: for example a String in modes 1, 4
     * and 5, a JSONObject in modes 13, 15, 17 and 19, and an Activity in mode 18.
     */
    public final Object data;

    // Mode 18 keeps the activity in data and the string in target.
    public ActionClickListener2(Activity activity, String text) {
        mode = 18;
        data = activity;
        target = text;
    }

    @Override
    public final void onClick(View view) {
        // Each case casts both fields before calling, so a target or data of the wrong type for
        // the mode throws ClassCastException at click time, not at construction.
        switch (mode) {
        case 0:
            ThreatAlertBar.BattleWidget.onIconClick(((ThreatAlertBar.BattleWidget) target), ((Activity) data), view);
            break;
        case 1:
            AdminCommunicationsActivity.stopBroadcast(((AdminCommunicationsActivity) target), ((String) data), view);
            break;
        case 2:
            AllianceActivity.sendChatMessage(((AllianceActivity) target), ((EditText) data), view);
            break;
        case 3:
            AllianceActivity.confirmInvite(((AllianceActivity) target), ((JSONObject[]) data), view);
            break;
        case 4:
            AlliancePublicActivity.onAllianceClick(((AlliancePublicActivity) target), ((String) data), view);
            break;
        case 5:
            GameAssistantActivity.onChipClicked(((GameAssistantActivity) target), ((String) data), view);
            break;
        case 6:
            GoldStoreActivity.onBuyClick(((GoldStoreActivity) target), ((o2.h) data), view);
            break;
        case 7:
            LanguageSettingsActivity.onLocaleClicked(((LanguageSettingsActivity) target), ((String) data), view);
            break;
        case 8:
            // The target for this case must be an ActivityActionTask, while data must be the
            // EditText.
            LoginActivity.onNameFieldClicked(((ActivityActionTask) target), ((EditText) data), view);
            break;
        case 9:
            ModularCityActivity.onMenuButtonClicked(((ModularCityActivity) target), ((View.OnClickListener) data), view);
            break;
        case 10:
            ModularCityActivity.onSideMenuToggleClicked(((ModularCityActivity) target), ((ActivityActionTask) data), view);
            break;
        case 11:
            NotificationSettingsActivity.onTestPushClicked(((NotificationSettingsActivity) target), ((Button) data), view);
            break;
        case 12:
            PlayerProfileActivity.forwardAllianceRelationshipClick(((PlayerProfileActivity) target), ((String) data), view);
            break;
        case 13:
            PlayerProfileActivity.forwardBadgeClick(((PlayerProfileActivity) target), ((JSONObject) data), view);
            break;
        case 14:
            PrivacySettingsActivity.openLink(((PrivacySettingsActivity) target), ((String) data), view);
            break;
        case 15:
            PrivateInboxActivity.openReportDetail(((PrivateInboxActivity) target), ((JSONObject) data), view);
            break;
        case 16:
            PrivateInboxActivity.openPlayerProfile(((PrivateInboxActivity) target), ((String) data), view);
            break;
        case 17:
            RallyPointActivity.onOperationRecallClicked(((RallyPointActivity) target), ((JSONObject) data), view);
            break;
        case 18:
            // Unlike the other cases, the string comes from target and the activity from data,
            // which matches how the two-argument constructor fills the fields.
            RemoteUiController.routeAction(((Activity) data), ((String) target), view);
            break;
        case 19:
            ReportsActivity.openBattleReportFromCard(((ReportsActivity) target), ((JSONObject) data), view);
            break;
        case 20:
            ReportsActivity.runOpenPlayerProfile(((ReportsActivity) target), ((String) data), view);
            break;
        default:
            // Reached for mode 21 and for any other value outside 0 to 20, negatives included;
            // data must be a Class object here.
            SoundSettingsActivity.launchActivity(((SoundSettingsActivity) target), ((Class<?>) data), view);
            break;
        }
    }

    /**
     * General constructor: nothing ties mode to the types of target and data, so a mismatch shows
     * up only when onClick runs.
     */
    public ActionClickListener2(Object target, int mode, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }
}
