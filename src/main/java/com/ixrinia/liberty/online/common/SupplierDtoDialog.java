/*
 * Builds and shows a non-cancelable single-choice dialog listing suppliers from ConsumerAppDTO
 * entries. Picking a row hands the matching entry to the callback through
 * SupplierDtoClickListener, while Cancel closes the dialog and dismisses the progress message. The
 * builder is kept in the static Shared.alertDialogBuilder, replacing any earlier one.
 */
package com.ixrinia.liberty.online.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;

import java.util.List;

// Shows a single-choice supplier picker built from ConsumerAppDTO entries
class SupplierDtoDialog implements Runnable {
    final List list;
    final Activity activity;
    final IAnonymousCallback callback;
    SupplierDtoDialog(List list, Activity activity, IAnonymousCallback callback) {
        this.list = list;
        this.activity = activity;
        this.callback = callback;
    }
    @Override
    public void run() {
        try {

            int index = 0;
            String[] supplier = new String[list.size()];
            for (Object o : list) {
                ConsumerAppDTO dto = (ConsumerAppDTO) o;
                // Label is name and supply type joined by a dash, e.g. name A and type B give
                // "A-B".
                supplier[index] = dto.supplierName + "-" + dto.supplyType;
                index++;
            }
            Shared.alertDialogBuilder = new AlertDialog.Builder(activity);
            Shared.alertDialogBuilder.setTitle(activity.getString(R.string.select_supplier));
            // Row 0 is preselected; tapping any row fires the listener at once, as there is no OK
            // button.
            Shared.alertDialogBuilder.setSingleChoiceItems(supplier, 0, new SupplierDtoClickListener(this));
            //region Neutral Button
            Shared.alertDialogBuilder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Shared.dismissProgressMessage(activity);
                }
            });
            //endregion
            AlertDialog alert = Shared.alertDialogBuilder.create();
            // Back and outside taps cannot close it, so a row or Cancel is the only way out.
            alert.setCancelable(false);
            alert.show();
            try {
                // Buttons exist only after show, so this lookup must follow it; a failure here
                // leaves the dialog shown.
                Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
                negativeButton.setAllCaps(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
