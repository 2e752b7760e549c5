/*
 * Shows a single-choice dialog that back and outside taps cannot close, listing the company name
 * of each ConsumerAppUserInfo. Tapping a row passes that entry to the callback through
 * SupplierOptionClickListener. Cancel dismisses the dialog and the progress message and skips the
 * callback.
 */
package com.ixrinia.liberty.online.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

import java.util.Iterator;
import java.util.List;

class SupplierOptionsRunnable implements Runnable
{
    final List list;
    final Activity activity;
    final IAnonymousCallback callback;

    SupplierOptionsRunnable(final List list, final Activity activity, final IAnonymousCallback callback) {
        this.list = list;
        this.activity = activity;
        this.callback = callback;
    }

    public void run() {
        try {
            // Labels are filled in iteration order, so label n is the company name of list.get(n),
            // which the click listener relies on.
            final String[] array = new String[this.list.size()];
            int n = 0;
            final Iterator iterator = this.list.iterator();
            while (iterator.hasNext()) {
                array[n] = ((ConsumerAppUserInfo)iterator.next()).getCompanyName();
                ++n;
            }
            Shared.alertDialogBuilder = new AlertDialog.Builder(this.activity);
            Shared.alertDialogBuilder.setTitle(this.activity.getString(R.string.select_supplier));
            // Row 0 starts checked, yet nothing reaches the callback until a row is tapped.
            Shared.alertDialogBuilder.setSingleChoiceItems(array, 0, new SupplierOptionClickListener(this));
            Shared.alertDialogBuilder.setNeutralButton(this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    dialogInterface.dismiss();
                    Shared.dismissProgressMessage(SupplierOptionsRunnable.this.activity);
                }
            });
            final AlertDialog create = Shared.alertDialogBuilder.create();
            // Back and outside taps are ignored, leaving a row or Cancel as the only ways out.
            create.setCancelable(false);
            create.show();
            try {
                // The neutral button is Cancel. A failure here only
                // leaves the caps styling as it is.
                create.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
            }
            catch (Exception ex) {}
        }
        catch (Exception ex2) {
            // A failure while building or showing the dialog is only printed, and the callback is
            // not called.
            ex2.printStackTrace();
        }
    }
}
