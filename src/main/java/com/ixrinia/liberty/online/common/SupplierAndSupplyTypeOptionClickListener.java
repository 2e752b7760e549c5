/*
 * Closes the supplier dialog when a row is tapped. It then hands the entry behind that row, cast
 * to ConsumerAppDTO, to the owner's callback.
 */
package com.ixrinia.liberty.online.common;

import android.content.DialogInterface;

import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;

/**
 * Click handler for a supplier row in the SupplierAndSupplyTypeOptionsRunnable dialog.
 */
class SupplierAndSupplyTypeOptionClickListener implements DialogInterface.OnClickListener
{
    final SupplierAndSupplyTypeOptionsRunnable owner;

    SupplierAndSupplyTypeOptionClickListener(final SupplierAndSupplyTypeOptionsRunnable owner) {
        this.owner = owner;
    }

    public void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.dismiss();
        // Rows follow list order, so tap index i maps to list.get(i).
        this.owner.callback.execute((ConsumerAppDTO)this.owner.list.get(i));
    }
}
