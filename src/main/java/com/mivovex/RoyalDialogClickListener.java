/*
 * Stateless click listener that only passes the clicked view to RoyalDialog.dismissTaggedDialog.
 */
package com.mivovex;

import android.view.View;

public final class RoyalDialogClickListener implements View.OnClickListener {
    public RoyalDialogClickListener() { }
    @Override public final void onClick(View v) { RoyalDialog.dismissTaggedDialog(v); }
}
