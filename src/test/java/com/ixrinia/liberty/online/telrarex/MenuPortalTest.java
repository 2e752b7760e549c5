/*
 * Opens each More-tab screen from a home screen that setUp signs in against an in-process test
 * server, and checks what that screen shows or changes. Most tests use PortalSession.more with a
 * menu label and get back the FragmentContainerActivity hosting that screen; others build a screen
 * straight from an intent. Some tests check state carried between screens. A complaint registered
 * on the help desk shows up in the event list, opening notifications clears home's unread badge,
 * and the fingerprint toggle is written to the shared preferences helper.
 */
package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.biometrics.BiometricManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.zalberel.activtiy.ImageSliderActivity;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.zalberel.utility.TelrarexUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.io.ByteArrayOutputStream;

import server.StandInServer;

/** The screens of the portal's More tab. */
@RunWith(RobolectricTestRunner.class)
public class MenuPortalTest {

    private StandInServer.Handle server;
    private TelrarexDashboardActivity home;

    @Before
    public void setUp() throws Exception {
        server = PortalSession.start();
        home = PortalSession.home(server);
    }

    @After
    public void tearDown() {
        ServerSession.stop(server);
    }

    @Test
    public void helpDeskShowsAddressesAndHelpLine() throws Exception {
        FragmentContainerActivity screen = PortalSession.more(home, "Help desk");
        View root = screen.getWindow().getDecorView();
        // The help desk shows the seed's email address and help line, and its register-complaint
        // button is visible.
        assertEquals("helpdesk@portal.example", PortalSession.text(root, R.id.email_one_copy));
        assertEquals("1912", PortalSession.text(root, R.id.help_line_number));
        assertEquals(View.VISIBLE, root.findViewById(R.id.register_complain).getVisibility());
    }

    @Test
    public void meterAndConnectionHistory() throws Exception {
        FragmentContainerActivity screen = PortalSession.more(home, "History");
        ViewPager pages = screen.findViewById(R.id.pager);
        // instantiateItem yields the fragment for page 0, and that fragment's view holds the meter
        // history list.
        View meters = ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).getView();
        assertTrue(PortalSession.texts(PortalSession.row(meters.findViewById(R.id.list_recycler_view), 0)).contains("MTR1001"));
        // Moving to page 1 and then waiting gives the connection history time to load before its
        // fragment is read.
        pages.setCurrentItem(1);
        PortalSession.waitFor(() -> false, 10);
        View connections = ((Fragment) pages.getAdapter().instantiateItem(pages, 1)).getView();
        assertTrue(PortalSession.texts(PortalSession.row(connections.findViewById(R.id.list_recycler_view), 0)).contains("Connected"));
    }

    @Test
    public void meterReadingPhotosShowAsImages() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG, Base64 encoded, is the single photo handed to the slider under
        // image_slider_key.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // As a history row's "(view)" opens it, with the row's photos.
        Intent view = new Intent(home, ImageSliderActivity.class)
                .putExtra("image_slider_key", new String[]{Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)});
        ViewPager pages = Robolectric.buildActivity(ImageSliderActivity.class, view).setup().get().findViewById(R.id.image_pager);
        // The first page must be an ImageView decoded from those bytes; a bitmap width of 8 shows
        // the picture came through intact.
        View page = (View) pages.getAdapter().instantiateItem(pages, 0);
        assertTrue(page instanceof ImageView);
        assertEquals(8, ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void eventsListTheMetersEvents() throws Exception {
        FragmentContainerActivity helpDesk = PortalSession.more(home, "Help desk");
        // Registering a complaint first creates an event. The help desk is then finished before
        // the Alert screen opens.
        String number = PortalSession.register(helpDesk, "No supply", null).replaceAll("(?s).*is ", "");
        helpDesk.finish();
        FragmentContainerActivity screen = PortalSession.more(home, "Alert");
        RecyclerView events = screen.findViewById(R.id.event_recycler_view);
        // The newest event names the complaint number taken from the confirmation.
        assertTrue(PortalSession.texts(PortalSession.row(events, 0)).contains("Complaint " + number + " logged"));
        // Back from a screen pushed over the list: the list is made again and loads once more.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.online_container, new Fragment())
                .addToBackStack(null).commit();
        // Putting an empty fragment on the back stack removes the list view. The wait confirms it
        // is gone before going back.
        PortalSession.waitFor(() -> screen.findViewById(R.id.event_recycler_view) == null);
        // Back pops the empty fragment. The list and its adapter must return, and they must show
        // the same event again.
        screen.onBackPressed();
        PortalSession.waitFor(() -> screen.findViewById(R.id.event_recycler_view) != null
                && ((RecyclerView) screen.findViewById(R.id.event_recycler_view)).getAdapter() != null);
        RecyclerView again = screen.findViewById(R.id.event_recycler_view);
        assertTrue(PortalSession.texts(PortalSession.row(again, 0)).contains("Complaint " + number + " logged"));
    }

    @Test
    public void preferencesShowTheLanguageAndBillByEmail() throws Exception {
        FragmentContainerActivity screen = PortalSession.more(home, "Preferences");
        // Preferences reflect the seed: English is selected and bill by email is off.
        assertEquals(R.id.lang_eng, ((RadioGroup) screen.findViewById(R.id.radio_lang)).getCheckedRadioButtonId());
        assertEquals(R.id.email_no, ((RadioGroup) screen.findViewById(R.id.radio_email)).getCheckedRadioButtonId());
    }

    @Test
    public void fingerprintLoginOnAndOff() throws Exception {
        FragmentContainerActivity screen = PortalSession.more(home, "Fingerprint login");
        // Fingerprint login starts off, so the button offers Enable.
        assertEquals("Enable", PortalSession.text(screen.getWindow().getDecorView(), R.id.btn_touchId));
        // The shadow biometric manager is set to report a strong sensor that can authenticate, so
        // the app can show its prompt.
        ShadowBiometricManager sensor = Shadow.extract(screen.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(true);
        sensor.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // Each pass taps the button and authenticates. The first pass turns login on, so the
        // button reads Disable and the flag is true; the second turns it off, so the button reads
        // Enable and the flag is false.
        for (String label : new String[]{"Disable", "Enable"}) {
            screen.findViewById(R.id.btn_touchId).performClick();
            PortalSession.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
            // The user touches the sensor.
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            PortalSession.waitFor(() -> label.equals(PortalSession.text(screen.getWindow().getDecorView(), R.id.btn_touchId)));
            assertEquals(label, PortalSession.text(screen.getWindow().getDecorView(), R.id.btn_touchId));
            // TOUCH_ID_FLAG is true exactly when the button offers Disable.
            assertEquals("Disable".equals(label), TelrarexSharedPreferenceHelper.getInstance(home).getValueBoolean("TOUCH_ID_FLAG"));
        }
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        FragmentContainerActivity screen = PortalSession.more(home, "About");
        // About shows "ver.: " followed by the version name the utility reads for this build.
        assertEquals("ver.: " + TelrarexUtils.getAppVersionName(screen), PortalSession.text(screen.getWindow().getDecorView(), R.id.versionid));
    }

    @Test
    public void notificationsListReadAndMarkedRead() throws Exception {
        home.findViewById(R.id.bellIcon).performClick();
        // The bell starts the notifications screen, and open builds that screen from the started
        // intent.
        FragmentContainerActivity screen = PortalSession.open(PortalSession.nextScreen());
        RecyclerView list = screen.findViewById(R.id.list_recycler_view);
        View first = PortalSession.row(list, 0);
        assertTrue(PortalSession.texts(first).contains("Low balance"));
        // Tapping the first notification shows its full text as an alert.
        first.performClick();
        PortalSession.waitFor(() -> PortalSession.lastAlert().length() > 0);
        assertEquals("Your balance is low, please recharge.", PortalSession.lastAlert());
        // Opening the list marked it read: home asks for the unread count again and gets none.
        screen.finish();
        // A new home screen asks again for the unread count. With every notification read, the
        // badge is hidden.
        TelrarexDashboardActivity again = PortalSession.home(server);
        PortalSession.waitFor(() -> again.findViewById(R.id.notificationNumber).getVisibility() == View.GONE);
        assertEquals(View.GONE, again.findViewById(R.id.notificationNumber).getVisibility());
    }

    @Test
    public void notificationsTurnedStillLeaveWithOneBack() throws Exception {
        home.findViewById(R.id.bellIcon).performClick();
        // The controller keeps hold of the activity, so recreate can rebuild it from its saved
        // state.
        ActivityController<FragmentContainerActivity> turned =
                Robolectric.buildActivity(FragmentContainerActivity.class, PortalSession.nextScreen()).setup();
        // The user turns the phone: the screen is made again from its saved state.
        turned.recreate();
        FragmentContainerActivity screen = turned.get();
        // After recreation the title is still the notifications title and exactly one back-stack
        // entry exists. So a single back press must finish the screen.
        assertEquals(screen.getString(R.string.menu_title_notification), screen.getSupportActionBar().getTitle().toString());
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

}
