/*
 * Each setter override translates its text first and then delegates to the platform builder,
 * returning this class so chained calls keep the subclass type. Only the overloads shown here
 * translate; overloads that take resource ids are not overridden and reach the platform builder
 * unchanged.
 */
package com.mivovex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * AlertDialog.Builder drop-in that passes every text it is given through
 * RemoteLanguage before handing it to the platform builder. Custom views are
 * translated through RemoteLanguage as well.
 */
public class LocalizedAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Kept from the constructor argument; every translation and every applyView call uses it.
     */
    private final Context appContext;

    public LocalizedAlertDialogBuilder(Context context) {
        super(context);
        this.appContext = context;
    }

    public LocalizedAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        this.appContext = context;
    }

    /**
     * Null stays null, so a cleared title or message still reaches the platform builder as null.
     * Other text is converted to String, which drops any span styling before translation.
     */
    private CharSequence t(CharSequence s) {
        return s == null ? null : RemoteLanguage.t(appContext, s.toString());
    }

    /**
     * Builds a new array rather than translating in place, so the caller's array is left
     * unchanged. A null array passes through as null, and each null element stays null through t.
     */
    private CharSequence[] tAll(CharSequence[] items) {
        if (items == null) {
            return null;
        }
        CharSequence[] out = new CharSequence[items.length];
        for (int i = 0; i < items.length; i++) {
            out[i] = t(items[i]);
        }
        return out;
    }

    @Override
    public LocalizedAlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        super.setItems(tAll(items), listener);
        return this;
    }

    @Override
    public LocalizedAlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(t(message));
        return this;
    }

    /**
     * The checked-state array and the listener are passed on unchanged. Only the labels are
     * translated, so indices still line up with the caller's items.
     */
    @Override
    public LocalizedAlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                                           DialogInterface.OnMultiChoiceClickListener listener) {
        super.setMultiChoiceItems(tAll(items), checkedItems, listener);
        return this;
    }

    @Override
    public LocalizedAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(t(text), listener);
        return this;
    }

    @Override
    public LocalizedAlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(t(text), listener);
        return this;
    }

    @Override
    public LocalizedAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(t(text), listener);
        return this;
    }

    @Override
    public LocalizedAlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                                            DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(tAll(items), checkedItem, listener);
        return this;
    }

    @Override
    public LocalizedAlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(t(title));
        return this;
    }

    /**
     * applyView runs before the view is attached, so the translated texts are already in place
     * when the dialog is created.
     */
    @Override
    public LocalizedAlertDialogBuilder setView(View view) {
        RemoteLanguage.applyView(appContext, view);
        super.setView(view);
        return this;
    }
}
