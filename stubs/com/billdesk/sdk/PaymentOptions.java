// Stand-in for the BillDesk SDK's PaymentOptions activity (not served by any registry). This is a
// billing stand-in: it takes no payment. It tells the "callback" extra that the transaction was
// cancelled and finishes with RESULT_CANCELED and no data, as when the user leaves the payment
// page without paying. Only a test may set gatewayResponse, to the response message of a payment
// the gateway reports; the screen then hands that message to the callback's paymentStatus.
package com.billdesk.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

public class PaymentOptions extends Activity {

    /** Set by tests only; null means the user leaves without paying. */
    public static String gatewayResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable extra = getIntent().getParcelableExtra("callback");
        LibraryPaymentStatusProtocol callback = extra instanceof LibraryPaymentStatusProtocol
                ? (LibraryPaymentStatusProtocol) extra : null;
        if (gatewayResponse != null && callback != null) {
            callback.paymentStatus(gatewayResponse, this);
            return;
        }
        if (callback != null) {
            callback.cancelTransaction();
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
