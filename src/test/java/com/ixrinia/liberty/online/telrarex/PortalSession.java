package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.TestHost;
import com.ixrinia.liberty.online.utils.SharedPreferenceHelper;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.aabhasjindal.otptextview.OtpTextView;
import server.StandInServer;

/** What the portal tests share: waiting for the server's answers and signing in through the LT/CT login. */
final class PortalSession {

    private PortalSession() {
    }

    /**
     * Starts the stand-in server and points the program at it, as a fresh app process: the
     * preference helpers keep the context they were first given, here a former test's application,
     * and so do Firebase's app and its token stores.
     */
    static StandInServer.Handle start() throws Exception {
        FirebaseApp.clearInstancesForTest();
        for (Class<?> firebase : new Class<?>[]{FirebaseInstanceId.class, FirebaseMessaging.class}) {
            Field store = firebase.getDeclaredField("store");
            store.setAccessible(true);
            store.set(null, null);
        }
        TestHost.start();
        for (Class<?> helper : new Class<?>[]{TelrarexSharedPreferenceHelper.class, SharedPreferenceHelper.class}) {
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        return ServerSession.serve();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 100);
    }

    /** The same, for at most the given number of rounds of 150 ms. */
    static void waitFor(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen started with a component, waiting for the server's answers; clears the record. */
    static Intent nextScreen() throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); s != null;
                    s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (s.getComponent() != null) {
                    found[0] = s;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The text of the view with this id under root. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the views under root, depth first. */
    static List<String> texts(View root) {
        List<String> texts = new java.util.ArrayList<>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Lays a list out as a screen would, so that its rows exist. */
    static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(position);
    }

    /** Opens the help desk's complaint form and picks a category and its first subcategory. */
    static void complaintForm(FragmentContainerActivity helpDesk) throws Exception {
        helpDesk.findViewById(R.id.register_complain).performClick();
        waitFor(() -> helpDesk.findViewById(R.id.category) != null
                && ((AutoCompleteTextView) helpDesk.findViewById(R.id.category)).getAdapter() != null);
        AutoCompleteTextView category = helpDesk.findViewById(R.id.category);
        category.performCompletion();
        category.getOnItemClickListener().onItemClick(null, null, 1, 1);
        AutoCompleteTextView sub = helpDesk.findViewById(R.id.sub_category);
        waitFor(() -> sub.getAdapter() != null);
        assertEquals("Meter display blank", sub.getAdapter().getItem(0));
        sub.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Registers a complaint on the help desk's form (with the gallery's picture when given); returns the confirmation. */
    static String register(FragmentContainerActivity helpDesk, String description, File picture) throws Exception {
        complaintForm(helpDesk);
        if (picture != null) {
            ComplaintPortalTest.Gallery.picture = picture;
            Robolectric.setupContentProvider(ComplaintPortalTest.Gallery.class, MediaStore.AUTHORITY);
            helpDesk.findViewById(R.id.select_image).performClick();
            Intent pick = shadowOf(helpDesk).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(helpDesk).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            assertEquals(picture.getName(), ((TextView) helpDesk.findViewById(R.id.image_name)).getText().toString());
        }
        ((EditText) helpDesk.findViewById(R.id.description)).setText(description);
        helpDesk.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> lastAlert().contains("complaint number"));
        return lastAlert();
    }

    /** The message of the last alert the program showed (progress messages aside), or "". */
    static String lastAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof android.app.ProgressDialog || !(dialog instanceof android.app.AlertDialog)) {
                continue;
            }
            // The portal's own dialogs show their message in their layout's dialog_msg.
            TextView own = dialog.findViewById(R.id.dialog_msg);
            return own != null ? own.getText().toString() : String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage());
        }
        return "";
    }

    /** Signs in on the LT/CT login with a consumer number and mobile, returns the OTP screen's intent. */
    static Intent signIn(String kNumber, String mobile) throws Exception {
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        ((EditText) login.findViewById(R.id.input_service_point_no)).setText(kNumber);
        ((SumoIntlPhoneInput) login.findViewById(R.id.input_phone)).mPhoneEdit.setText(mobile);
        login.findViewById(R.id.btn_login).performClick();
        return nextScreen();
    }

    /** Taps a tile of the More tab and opens the screen it starts. */
    static FragmentContainerActivity more(TelrarexDashboardActivity home, String title) throws Exception {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_more);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(R.id.menu_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) tile.findViewById(R.id.menu_title)).getText().toString())) {
                tile.findViewById(R.id.menu_button).performClick();
                return open(nextScreen());
            }
        }
        throw new AssertionError("No tile " + title);
    }

    /** Opens a screen the program started and lets it load what it asks the server for. */
    static FragmentContainerActivity open(Intent intent) throws Exception {
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        waitFor(() -> false, 10);
        return screen;
    }

    /** Signs the seed's first consumer (K1001, meter MTR1001) in and opens home. */
    static TelrarexDashboardActivity home(StandInServer.Handle server) throws Exception {
        return home(server, "K1001", "9990001111");
    }

    /** Signs in with the OTP the server sent and opens the home screen it leads to. */
    static TelrarexDashboardActivity home(StandInServer.Handle server, String kNumber, String mobile) throws Exception {
        OTPActivitySumo otpScreen = Robolectric.buildActivity(OTPActivitySumo.class, signIn(kNumber, mobile)).setup().get();
        ((OtpTextView) otpScreen.findViewById(R.id.otp_view)).setOTP(server.lastOtp(mobile));
        otpScreen.findViewById(R.id.btn_verify).performClick();
        Intent next = nextScreen();
        assertEquals(TelrarexDashboardActivity.class.getName(), next.getComponent().getClassName());
        TelrarexDashboardActivity home = Robolectric.buildActivity(TelrarexDashboardActivity.class, next).setup().get();
        TextView meter = home.findViewById(R.id.meter_number_home);
        waitFor(() -> meter.getText().length() > 0);
        // the connection list's selection asks for the details once more: let that answer land too
        waitFor(() -> false, 5);
        return home;
    }
}
