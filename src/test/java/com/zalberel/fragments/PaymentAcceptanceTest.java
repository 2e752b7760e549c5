/*
 * Runs BillPayFragment, DebtPayFragment and TelrarexRechargeFragment in a plain AppCompatActivity
 * against a JDK HttpServer that serves the token and customer lookup endpoints. Each test sets
 * flags on the meter JSON, types a number, triggers the lookup and then the payment. It then
 * checks either that TelrarexPaymentOptionsFragment took the screen with the amount and payment
 * type (1 recharge, 2 bill, 3 debt) or which dialog or toast appeared. The lookup counter shows
 * whether a request went out at all.
 */
package com.zalberel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ixrinia.liberty.online.TestHost;
import com.ixrinia.liberty.online.common.Constants;
import com.zalberel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Which meters the bill, debt and recharge screens take a payment for, as the customer lookup
 * reports them: bills for credit meters that allow bill payment, debts for prepaid meters that
 * allow debt payment, recharges for prepaid meters up to 100000.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentAcceptanceTest {
    private HttpServer server;
    /**
     * The one customer the lookup returns; tests add flags to it before the lookup, and setting it
     * to null makes the lookup return an empty list.
     */
    private JsonObject meter;
    /**
     * Counts lookup requests, so waits can tell a new answer from an old one and tests can show
     * that no lookup was sent.
     */
    private final AtomicInteger lookups = new AtomicInteger();
    private AppCompatActivity activity;

    /**
     * PBKDF2 with HMAC-SHA1, a fixed salt and 1000 rounds gives 384 bits, which is 48 bytes: the
     * first 32 are the AES-256 key and the last 16 the IV; the plain text is taken as UTF-16LE and
     * the cipher text is sent as Base64.
     */
    private static String encrypt(String plain, String pass) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(pass.toCharArray(), "Petra Lindholm".getBytes(StandardCharsets.UTF_8), 1000, 384);
        byte[] bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes, 0, 32, "AES"), new IvParameterSpec(bytes, 32, 16));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_16LE)));
    }

    /**
     * Replies 200 with the exact body length and a JSON content type; closing the body stream ends
     * the exchange.
     */
    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void setUp() throws IOException {
        TestHost.start();
        meter = new JsonObject();
        meter.addProperty("consumerno", "K100");
        meter.addProperty("meterno", "M200");
        meter.addProperty("name", "Asha");
        meter.addProperty("metertype", "Single phase");
        meter.addProperty("billamount", "450");
        meter.addProperty("arrearbalance", "300");
        // Port 0 lets the system pick a free port, which is read back for the server property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/authentication/gettoken", exchange ->
                reply(exchange, "{\"data\":{\"accessToken\":\"tok1\",\"tokenType\":\"Bearer\"},\"dataResponse\":{\"returnCode\":0}}"));
        server.createContext("/api/mobile/Consmob/SearchCustomer", exchange -> {
            lookups.incrementAndGet();
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            try {
                // The meter goes out as a one-element array, or an empty one when it is null,
                // encrypted under tok1 inside the data field.
                reply(exchange, "{\"data\":\"" + encrypt(meter == null ? "[]" : "[" + meter + "]", "tok1") + "\",\"dataResponse\":{\"returnCode\":0}}");
            } catch (Exception e) {
                // The handler may throw only IOException, so encryption failures are wrapped in
                // one.
                throw new IOException(e);
            }
        });
        server.start();
        System.setProperty(Constants.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container needs the id online_container because show() replaces the fragment in it
        // and the screens are found by that id.
        container.setId(R.id.online_container);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        System.clearProperty(Constants.SERVER_PROPERTY);
        server.stop(0);
    }

    private void show(Fragment fragment) {
        // commitNow runs the transaction at once, so the fragment's view exists for requireView
        // straight after.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment).commitNow();
    }

    /** Runs the main looper until the condition holds (the lookup answers on OkHttp's thread). */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of about 25 ms, some ten seconds; unlike a failing wait this one just
        // returns, and the final idle runs anything posted after the last check.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.online_container);
    }

    private String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog, or one already dismissed, gives null.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView custom = dialog.findViewById(R.id.dialog_msg);
        // Dialogs with the custom dialog_msg view are read from it; the rest through the shadow's
        // message, where String.valueOf turns a missing message into "null".
        return custom != null ? custom.getText().toString() : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A dialog other than the progress one, which shows while the lookup is on its way. */
    private boolean answered() {
        String text = dialogText();
        // The progress dialog shows while the lookup is on its way, so it does not count as an
        // answer.
        return text != null && !text.equals(activity.getString(R.string.process_please_wait));
    }

    /** Types the number, taps "get details" and waits for the lookup's answer. */
    private void lookUp(Fragment fragment, String number) throws InterruptedException {
        ((TextView) fragment.requireView().findViewById(R.id.input_txt_meter_k_no)).setText(number);
        ((TextInputLayout) fragment.requireView().findViewById(R.id.meter_k_no_input_layout)).getSuffixTextView().performClick();
        // The lookup is done once a request has been made and either an answer dialog shows or the
        // amount field has been filled from the reply.
        await(() -> lookups.get() > 0 && (answered()
                || !((TextView) fragment.requireView().findViewById(R.id.input_bill_debt_amount)).getText().toString().isEmpty()));
    }

    private void pay(Fragment fragment, String amount) {
        ((TextView) fragment.requireView().findViewById(R.id.input_bill_debt_amount)).setText(amount);
        // Idling runs whatever the click posted, such as the fragment change or a dialog.
        fragment.requireView().findViewById(R.id.btn_proceed_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPaymentOptions(String amount, int paymentType) {
        assertTrue(shown() instanceof TelrarexPaymentOptionsFragment);
        // The options screen gets the amount and payment type as its RECHARGE_AMOUNT and
        // PAYMENT_TYPE_VALUE arguments.
        assertEquals(amount, shown().requireArguments().getString("RECHARGE_AMOUNT"));
        assertEquals(paymentType, shown().requireArguments().getInt("PAYMENT_TYPE_VALUE"));
    }

    @Test
    public void billOfACreditMeterGoesToPaymentOptions() throws Exception {
        meter.addProperty("iscreditmeter", 1);
        meter.addProperty("billpaymentallowed", true);
        BillPayFragment fragment = new BillPayFragment();
        show(fragment);

        lookUp(fragment, "K100");
        // The lookup fills the amount field with the meter's billamount of 450.
        assertEquals("450", ((TextView) fragment.requireView().findViewById(R.id.input_bill_debt_amount)).getText().toString());
        pay(fragment, "450");

        // A bill payment is type 2.
        assertPaymentOptions("450", 2);
    }

    @Test
    public void billWithBillPaymentNotAllowedIsRefused() throws Exception {
        meter.addProperty("iscreditmeter", 1);
        meter.addProperty("billpaymentallowed", false);
        BillPayFragment fragment = new BillPayFragment();
        show(fragment);

        lookUp(fragment, "K100");
        // Bill payment not allowed is refused as soon as the lookup answers.
        assertEquals(activity.getString(R.string.msg_correct_option), dialogText());
        pay(fragment, "450");

        // Proceeding after a refused lookup asks for details again, so the refused meter is never
        // paid for.
        assertEquals(activity.getString(R.string.fetchDetails), dialogText());
        assertTrue(shown() instanceof BillPayFragment);
    }

    @Test
    public void billOfZeroIsRefusedEvenAfterALookup() throws Exception {
        meter.addProperty("iscreditmeter", 1);
        meter.addProperty("billpaymentallowed", true);
        BillPayFragment fragment = new BillPayFragment();
        show(fragment);

        lookUp(fragment, "K100");
        pay(fragment, "0");

        // An amount of 0 shows the negative_amount message and the screen stays.
        assertEquals(activity.getString(R.string.negative_amount), dialogText());
        assertTrue(shown() instanceof BillPayFragment);
    }

    /** A lookup that finds nobody, after one that found K100, leaves nothing to pay for. */
    private void lookUpUnknownAfterK100(Fragment fragment) throws InterruptedException {
        lookUp(fragment, "K100");
        // The count before the second lookup, so the wait below needs a new request, not the one
        // for K100.
        int before = lookups.get();
        // From here on the lookup returns an empty list.
        meter = null;
        ((TextView) fragment.requireView().findViewById(R.id.input_txt_meter_k_no)).setText("K999");
        ((TextInputLayout) fragment.requireView().findViewById(R.id.meter_k_no_input_layout)).getSuffixTextView().performClick();
        await(() -> lookups.get() > before && answered());
    }

    @Test
    public void billIsNotPaidWithAnEarlierLookupsDetails() throws Exception {
        meter.addProperty("iscreditmeter", 1);
        meter.addProperty("billpaymentallowed", true);
        BillPayFragment fragment = new BillPayFragment();
        show(fragment);

        lookUpUnknownAfterK100(fragment);
        pay(fragment, "450");

        // The K100 details from the first lookup are not used; the fragment asks to fetch details
        // again.
        assertEquals(activity.getString(R.string.fetchDetails), dialogText());
        assertTrue(shown() instanceof BillPayFragment);
    }

    @Test
    public void debtOfAPrepaidMeterGoesToPaymentOptions() throws Exception {
        meter.addProperty("iscreditmeter", 0);
        meter.addProperty("debtpaymentallowed", true);
        DebtPayFragment fragment = new DebtPayFragment();
        show(fragment);

        lookUp(fragment, "K100");
        pay(fragment, "300");

        // A debt payment is type 3, with the arrear amount of 300.
        assertPaymentOptions("300", 3);
    }

    @Test
    public void debtOfACreditMeterIsRefused() throws Exception {
        meter.addProperty("iscreditmeter", 1);
        meter.addProperty("debtpaymentallowed", true);
        DebtPayFragment fragment = new DebtPayFragment();
        show(fragment);

        lookUp(fragment, "K100");
        assertEquals(activity.getString(R.string.msg_correct_option), dialogText());
        pay(fragment, "300");

        // After the credit meter was refused, proceeding asks for details again and the screen
        // stays.
        assertEquals(activity.getString(R.string.fetchDetails), dialogText());
        assertTrue(shown() instanceof DebtPayFragment);
    }

    @Test
    public void debtIsNotPaidWithAnEarlierLookupsDetails() throws Exception {
        meter.addProperty("iscreditmeter", 0);
        meter.addProperty("debtpaymentallowed", true);
        DebtPayFragment fragment = new DebtPayFragment();
        show(fragment);

        lookUpUnknownAfterK100(fragment);
        pay(fragment, "300");

        assertEquals(activity.getString(R.string.fetchDetails), dialogText());
        assertTrue(shown() instanceof DebtPayFragment);
    }

    /**
     * The pay button both looks up the number and proceeds, so the wait ends on an answer dialog
     * or when the screen changes.
     */
    private void recharge(TelrarexRechargeFragment fragment, String amount) throws InterruptedException {
        ((TextView) fragment.requireView().findViewById(R.id.input_k_number)).setText("K100");
        ((TextView) fragment.requireView().findViewById(R.id.input_amount)).setText(amount);
        fragment.requireView().findViewById(R.id.btn_online_pay).performClick();
        await(() -> lookups.get() > 0 && (answered() || !(shown() instanceof TelrarexRechargeFragment)));
    }

    @Test
    public void rechargeOfAPrepaidMeterGoesToPaymentOptions() throws Exception {
        meter.addProperty("iscreditmeter", 0);
        TelrarexRechargeFragment fragment = new TelrarexRechargeFragment();
        show(fragment);

        recharge(fragment, "750");

        // A recharge is type 1 with the typed amount.
        assertPaymentOptions("750", 1);
    }

    @Test
    public void rechargeOfACreditMeterIsRefused() throws Exception {
        meter.addProperty("iscreditmeter", 1);
        TelrarexRechargeFragment fragment = new TelrarexRechargeFragment();
        show(fragment);

        recharge(fragment, "750");

        // A credit meter is refused for a recharge and the screen stays.
        assertEquals(activity.getString(R.string.msg_correct_option), dialogText());
        assertTrue(shown() instanceof TelrarexRechargeFragment);
    }

    @Test
    public void rechargeOfANumberTheLookupDoesNotFindAsksToTryAgain() throws Exception {
        meter = null;   // no customer has this number
        TelrarexRechargeFragment fragment = new TelrarexRechargeFragment();
        show(fragment);
        ((TextView) fragment.requireView().findViewById(R.id.input_k_number)).setText("K999");
        ((TextView) fragment.requireView().findViewById(R.id.input_amount)).setText("750");

        fragment.requireView().findViewById(R.id.btn_online_pay).performClick();
        // An empty lookup shows a toast rather than a dialog, so the wait watches for the toast.
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.msg_please_try_again), ShadowToast.getTextOfLatestToast());
        // Exactly one lookup was sent and the screen did not change.
        assertEquals(1, lookups.get());
        assertTrue(shown() instanceof TelrarexRechargeFragment);
    }

    @Test
    public void rechargeAboveTheLimitIsRefusedWithoutALookup() {
        meter.addProperty("iscreditmeter", 0);
        TelrarexRechargeFragment fragment = new TelrarexRechargeFragment();
        show(fragment);
        ((TextView) fragment.requireView().findViewById(R.id.input_k_number)).setText("K100");
        ((TextView) fragment.requireView().findViewById(R.id.input_amount)).setText("100000.5");

        // 100000.5 is above the 100000 limit, so the click is refused before any lookup; with no
        // request out, one idle is enough and the lookup count stays at 0.
        fragment.requireView().findViewById(R.id.btn_online_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.amountExceed), dialogText());
        assertEquals(0, lookups.get());
        assertTrue(shown() instanceof TelrarexRechargeFragment);
    }
}
