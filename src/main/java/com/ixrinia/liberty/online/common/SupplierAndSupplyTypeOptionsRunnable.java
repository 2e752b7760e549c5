/*
 * Builds and shows a single-choice dialog that back and outside taps cannot close, listing each
 * ConsumerAppDTO as "supplier-supplyType". A tapped row goes through
 * SupplierAndSupplyTypeOptionClickListener to the callback. Cancel closes both the dialog and the
 * progress message without calling the callback.
 */
package com.ixrinia.liberty.online.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;

import java.util.Iterator;
import java.util.List;

class SupplierAndSupplyTypeOptionsRunnable implements Runnable
{
    final List list;
    final Activity activity;
    final IAnonymousCallback callback;

    SupplierAndSupplyTypeOptionsRunnable(final List list, final Activity activity, final IAnonymousCallback callback) {
        this.list = list;
        this.activity = activity;
        this.callback = callback;
    }

    public void run() {
        try {
            // There is one label per entry, filled in iteration order so that row n matches
            // list.get(n); e.g. supplierName "North" and supplyType "Gas" give "North-Gas".
            final String[] array = new String[this.list.size()];
            int n = 0;
            final Iterator iterator = this.list.iterator();
            while (iterator.hasNext()) {
                final ConsumerAppDTO consumerAppDTO = (ConsumerAppDTO) iterator.next();
                array[n] = consumerAppDTO.supplierName + "-" + consumerAppDTO.supplyType;
                ++n;
            }
            // Overwrites whatever builder the shared static field in Shared held before.
            Shared.alertDialogBuilder = new AlertDialog.Builder(this.activity);
            Shared.alertDialogBuilder.setTitle(this.activity.getString(R.string.select_supplier));
            // Row 0 starts checked, but nothing is passed on until a row is tapped.
            Shared.alertDialogBuilder.setSingleChoiceItems(array, 0, new SupplierAndSupplyTypeOptionClickListener(this));
            Shared.alertDialogBuilder.setNeutralButton(this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    dialogInterface.dismiss();
                    Shared.dismissProgressMessage(SupplierAndSupplyTypeOptionsRunnable.this.activity);
                }
            });
            final AlertDialog create = Shared.alertDialogBuilder.create();
            // Back and outside taps do not close it, so only a row or Cancel ends the dialog.
            create.setCancelable(false);
            create.show();
            try {
                // An error here is logged and the dialog stays shown.
                create.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        catch (Exception ex2) {
            // A failure while building or showing the dialog is only printed, and the callback is
            // not called.
            ex2.printStackTrace();
        }
    }
}
