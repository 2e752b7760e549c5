/*
 * Launches PGWebViewActivity with the intent extras it reads: order id, return and cancel URLs,
 * encrypted value, access code and bill URL. It then feeds onResultPage three gateway result pages
 * and checks the result code and extras each one sets. A final check shows that isReturnUrl
 * matches a return URL whatever its query says.
 */
package com.ixrinia.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The payment page counts as paid only when the gateway's result page says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PGWebViewActivityTest {

    /**
     * setup takes the activity through create, start and resume; each case builds its own activity
     * so the result of one page does not carry into the next.
     */
    private ActivityController<PGWebViewActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PGWebViewActivity.class);
        intent.putExtra("order_id", "ORD-7");
        intent.putExtra("redirect_url", "http://127.0.0.1/pg/return?x=1");
        intent.putExtra("cancel_url", "http://127.0.0.1/pg/cancel");
        // The value holds a space and a plus, characters that URL encoding changes.
        intent.putExtra("enc_val", "a b+c");
        intent.putExtra("access_code", "AC1");
        intent.putExtra("BillUrl", "http://127.0.0.1/pg/bill");
        return Robolectric.buildActivity(PGWebViewActivity.class, intent).setup();
    }

    @Test
    public void resultPageDecidesPaidOrNot() {
        PGWebViewActivity paid = start().get();
        // A Success page with a JSON object gives RESULT_OK, and its bank_ref_no and payment_mode
        // are copied to the bankrefnumber and payment_mode extras next to the order id.
        paid.onResultPage("<head><body>Success {\"bank_ref_no\":\"BR9\",\"payment_mode\":\"UPI\"}</body></head>");
        Intent result = shadowOf(paid).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        assertEquals("Success", result.getStringExtra("INTENT_PAYMENT_STATUS_RESPONSE"));
        assertEquals("ORD-7", result.getStringExtra("order_id"));
        assertEquals("BR9", result.getStringExtra("bankrefnumber"));
        assertEquals("UPI", result.getStringExtra("payment_mode"));

        PGWebViewActivity failed = start().get();
        // With both words on the page, Failure wins.
        failed.onResultPage("<head><body>Failure Success</body></head>");
        assertEquals("Failure", shadowOf(failed).getResultIntent().getStringExtra("INTENT_PAYMENT_STATUS_RESPONSE"));

        PGWebViewActivity aborted = start().get();
        aborted.onResultPage("<head><body>Aborted</body></head>");
        // An Aborted page is reported as Cancelled.
        assertEquals("Cancelled", shadowOf(aborted).getResultIntent().getStringExtra("INTENT_PAYMENT_STATUS_RESPONSE"));

        // The two URLs differ only in their query and still match.
        assertTrue(PGWebViewActivity.isReturnUrl("http://127.0.0.1/pg/return?y=2", "http://127.0.0.1/pg/return?x=1"));
    }
}
