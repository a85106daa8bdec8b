/*
 * Routes a click on a part of a ThreatAlertBar.BattleWidget to one of four static handlers on that
 * widget class, chosen by mode, and passes the stored widget and the clicked view.
 */
package com.mivovex;

import android.view.View;

public final class BattleWidgetClickListener implements View.OnClickListener {
    public final int mode;

    /**
     * The widget instance the handlers act on; it is set once and never changes.
     */
    public final ThreatAlertBar.BattleWidget widget;

    public BattleWidgetClickListener(ThreatAlertBar.BattleWidget widget, int mode) {
        this.mode = mode;
        this.widget = widget;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            ThreatAlertBar.BattleWidget.onHeaderClick(widget, view);
            break;
        case 1:
            ThreatAlertBar.BattleWidget.onOpenRallyClick(widget, view);
            break;
        case 2:
            ThreatAlertBar.BattleWidget.onCollapseClick(widget, view);
            break;
        // Mode 3 and every value outside 0 to 2 reach the entry handler.
        default:
            ThreatAlertBar.BattleWidget.onEntryClick(widget, view);
            break;
        }
    }
}
