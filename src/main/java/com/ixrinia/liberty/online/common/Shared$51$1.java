package com.ixrinia.liberty.online.common;

import android.content.DialogInterface;

import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;

/**
 * Click handler for a supplier row in the Shared$51 dialog.
 */
class Shared$51$1 implements DialogInterface.OnClickListener
{
    final Shared$51 this$0;

    Shared$51$1(final Shared$51 this$0) {
        this.this$0 = this$0;
    }

    public void onClick(final DialogInterface dialogInterface, final int i) {
        // The index maps to the list position because labels were built in list order.
        dialogInterface.dismiss();
        this.this$0.val$callback.execute((ConsumerAppDTO)this.this$0.val$list.get(i));
    }
}
