/*
 * Hands the ConsumerAppUserInfo at the tapped row index to the owning dialog's callback, then
 * dismisses the dialog, so the callback runs first.
 */
package com.ixrinia.liberty.online.common;

import android.content.DialogInterface;

import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

// Passes the chosen supplier to the dialog's callback
class SupplierUserInfoDialogClickListener implements DialogInterface.OnClickListener{
    private final SupplierUserInfoDialog owner;
    SupplierUserInfoDialogClickListener(SupplierUserInfoDialog owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An entry of another type throws ClassCastException before dismiss is reached.
        owner.callback.execute((ConsumerAppUserInfo) owner.list.get(which));
        dialog.dismiss();
    }
}
