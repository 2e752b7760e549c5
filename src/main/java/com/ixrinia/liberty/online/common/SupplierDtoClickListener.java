/*
 * Forwards the tapped row of a supplier picker to its dialog's callback as a ConsumerAppDTO, then
 * closes the dialog.
 */
package com.ixrinia.liberty.online.common;

import android.content.DialogInterface;

import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;

// Passes the chosen supplier to the dialog's callback
class SupplierDtoClickListener implements DialogInterface.OnClickListener{
    private final SupplierDtoDialog owner;
    SupplierDtoClickListener(SupplierDtoDialog owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Row index equals list index, since the labels follow list order.
        owner.callback.execute((ConsumerAppDTO) owner.list.get(which));
        dialog.dismiss();
    }
}
