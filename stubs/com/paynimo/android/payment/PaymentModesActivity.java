// Stand-in for the Paynimo SDK's PaymentModesActivity (not served by any registry). This is a
// billing stand-in: it takes no payment and finishes with RESULT_CANCELED and no data, as when the
// user leaves the payment page. Only a test may set statusCode (and bankSelectionCode) to what the
// gateway reports for a payment; the screen then finishes with RESULT_OK and the "checkoutData"
// it was given, carrying that status for its transaction and amount.
package com.paynimo.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.paynimo.android.payment.model.Checkout;

public class PaymentModesActivity extends Activity {

    /** Set by tests only; null means the user leaves without paying. */
    public static String statusCode;
    /** Set by tests only: the bank the payment was made through. */
    public static String bankSelectionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Checkout checkout = (Checkout) getIntent().getSerializableExtra("checkoutData");
        if (statusCode != null && checkout != null) {
            checkout.setMerchantResponsePayload(new Checkout.MerchantResponsePayload(checkout.getTransactionIdentifier(),
                    new Checkout.PaymentMethod(bankSelectionCode,
                            new Checkout.PaymentTransaction(statusCode, checkout.getTransactionAmount()))));
            Intent data = new Intent();
            data.putExtra("checkoutData", checkout);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
