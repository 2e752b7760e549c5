// Stand-in for the BillDesk SDK's LibraryPaymentStatusProtocol (not served by any registry): the
// callback the payment screen reports to, handed to it as the "callback" extra.
package com.billdesk.sdk;

import android.app.Activity;

public interface LibraryPaymentStatusProtocol {

    /** The gateway's response message for a completed payment, with the payment screen. */
    void paymentStatus(String status, Activity context);

    void tryAgain();

    void cancelTransaction();

    void onError(Exception exception);
}
