/*
 * Builds and shows a non-cancelable single-choice supplier dialog whose rows are the company names
 * of ConsumerAppUserInfo entries. A tapped row goes to the callback through
 * SupplierUserInfoDialogClickListener, while Cancel closes the dialog and dismisses the progress
 * message. The builder goes into the static Shared.alertDialogBuilder, replacing any earlier one.
 */
package com.ixrinia.liberty.online.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

import java.util.List;

// Shows a single-choice supplier picker built from ConsumerAppUserInfo entries
class SupplierUserInfoDialog implements Runnable {
    final List list;
    final Activity activity;
    final IAnonymousCallback callback;
    SupplierUserInfoDialog(List list, Activity activity, IAnonymousCallback callback) {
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
                ConsumerAppUserInfo dto = (ConsumerAppUserInfo) o;
                // Row i shows the company name of list entry i, keeping row and list indexes
                // aligned for the click listener.
                supplier[index] = dto.getCompanyName();
                index++;
            }
            Shared.alertDialogBuilder = new AlertDialog.Builder(activity);
            Shared.alertDialogBuilder.setTitle(activity.getString(R.string.select_supplier));
            Shared.alertDialogBuilder.setSingleChoiceItems(supplier, 0, new SupplierUserInfoDialogClickListener(this));
            //region Neutral Button
            Shared.alertDialogBuilder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Shared.dismissProgressMessage(activity);
                }
            });
            //endregion
            AlertDialog alert = Shared.alertDialogBuilder.create();
            // Only a row tap or Cancel can close the dialog.
            alert.setCancelable(false);
            alert.show();
            try {
                // Buttons exist only once shown; a styling failure is ignored and the dialog stays
                // up.
                Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
                negativeButton.setAllCaps(false);
            } catch (Exception e) {
                // ignore
            }
        } catch (Exception e) {
            // An earlier failure, such as a cast error while building labels, is only printed and
            // no dialog is shown.
            e.printStackTrace();
        }
    }
}
