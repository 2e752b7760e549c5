package com.ixrinia.liberty.online.common;

import android.content.DialogInterface;

import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

/**
 * Click handler for a supplier row in the Shared$11 dialog.
 */
class Shared$11$1 implements DialogInterface.OnClickListener
{
    final Shared$11 this$0;

    Shared$11$1(final Shared$11 this$0) {
        this.this$0 = this$0;
    }

    public void onClick(final DialogInterface dialogInterface, final int i) {
        // The row index matches the list position because the labels were built in list order.
        dialogInterface.dismiss();
        this.this$0.val$callback.execute((ConsumerAppUserInfo)this.this$0.val$list.get(i));
    }
}
