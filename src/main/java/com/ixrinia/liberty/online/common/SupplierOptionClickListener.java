/*
 * Closes the supplier dialog when a row is tapped. It then hands the entry behind that row, cast
 * to ConsumerAppUserInfo, to the owner's callback.
 */
package com.ixrinia.liberty.online.common;

import android.content.DialogInterface;

import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

/**
 * Click handler for a supplier row in the SupplierOptionsRunnable dialog.
 */
class SupplierOptionClickListener implements DialogInterface.OnClickListener
{
    final SupplierOptionsRunnable owner;

    SupplierOptionClickListener(final SupplierOptionsRunnable owner) {
        this.owner = owner;
    }

    public void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.dismiss();
        // Row labels follow list order, so index i picks list.get(i).
        this.owner.callback.execute((ConsumerAppUserInfo)this.owner.list.get(i));
    }
}
