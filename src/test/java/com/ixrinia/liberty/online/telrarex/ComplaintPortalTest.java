/*
 * Drives the portal's help desk against an in-process test server. setUp opens home and then the
 * Help desk screen from the More tab, and each test registers or lists complaints through that
 * screen. Gallery is a content provider registered under the media store's authority, so a picked
 * image's content URI resolves to a single row whose data column holds a file path or null. Its
 * static picture field is read by every query, so a test sets it before the pick happens. tearDown
 * stops the server that setUp started.
 */
package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

/** Complaints from the portal's help desk: register one with a photo, list and track them. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintPortalTest {

    private StandInServer.Handle server;
    /**
     * The Help desk screen that setUp opens from the More tab; every test starts from it.
     */
    private FragmentContainerActivity helpDesk;

    /** The phone's gallery: one picture, by its file path (none for a cloud photo), as the media provider reports it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so a test can set it before Robolectric creates the provider instance. When it is
         * null, query answers with a null data column, which is how a cloud photo with no local
         * file looks.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same answer, whatever URI, projection, selection or order is
            // asked for. The answer is one row with only the DATA column, so a reader asking for a
            // file path gets picture's absolute path or null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture != null ? picture.getAbsolutePath() : null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Fixed type, so any URI this provider answers for reads as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The gallery is read-only here. Inserts return no URI, and deletes and updates report
            // zero rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = PortalSession.start();
        // Each test begins on the portal home with the Help desk screen already open from More.
        helpDesk = PortalSession.more(PortalSession.home(server), "Help desk");
    }

    @After
    public void tearDown() {
        ServerSession.stop(server);
    }

    @Test
    public void registerAComplaintWithAPhoto() throws Exception {
        // An 8 by 8 PNG written to the app's cache directory gives register a real file to attach.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meter.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String confirmation = PortalSession.register(helpDesk, "The display stays blank", picture);
        // The whole confirmation must match: one line naming the complaint, then one line giving
        // its number, e.g. "Complaint CMP12 registered" followed by "Your complaint number is
        // CMP12". The assertion message shows the actual text if it fails.
        assertTrue(confirmation, confirmation.matches("(?s)Complaint CMP\\d+ registered\nYour complaint number is CMP\\d+"));
    }

    @Test
    public void cloudPhotoWithoutAFilePathIsNotAttached() throws Exception {
        PortalSession.complaintForm(helpDesk);
        // With no file behind the picture, the provider reports a null path for whatever image is
        // chosen.
        Gallery.picture = null;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        helpDesk.findViewById(R.id.select_image).performClick();
        // The image button starts a picker for a result. Its intent is taken back so the result is
        // delivered to that same request.
        Intent pick = shadowOf(helpDesk).getNextStartedActivityForResult().intent;
        shadowOf(helpDesk).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        // A null path means nothing is attached, so the image name stays empty.
        assertEquals("", ((TextView) helpDesk.findViewById(R.id.image_name)).getText().toString());
    }

    @Test
    public void listAndTrackComplaints() throws Exception {
        // The greedy pattern strips everything up to the last "is ", so a confirmation ending "is
        // CMP12" leaves just CMP12.
        String number = PortalSession.register(helpDesk, "No supply since morning", null).replaceAll("(?s).*is ", "");
        helpDesk.onBackPressed();
        // The condition is never true, so this wait only gives the back navigation time to settle
        // before the track button is clicked.
        PortalSession.waitFor(() -> false, 5);
        helpDesk.findViewById(R.id.track_status).performClick();
        PortalSession.waitFor(() -> helpDesk.findViewById(R.id.complaint_recycle) != null
                && ((RecyclerView) helpDesk.findViewById(R.id.complaint_recycle)).getAdapter() != null);
        RecyclerView list = helpDesk.findViewById(R.id.complaint_recycle);
        // A measure spec of 0 is UNSPECIFIED. The layout then gives the list a 1000 by 2000 box,
        // so its first row has a child view to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The first row must be the complaint just registered.
        assertEquals(number, ((TextView) list.getChildAt(0).findViewById(R.id.complaint_no_value)).getText().toString());
        list.getChildAt(0).findViewById(R.id.view_more_data).performClick();
        PortalSession.waitFor(() -> helpDesk.findViewById(R.id.complaint_track_recycle) != null
                && ((RecyclerView) helpDesk.findViewById(R.id.complaint_track_recycle)).getAdapter() != null
                && ((RecyclerView) helpDesk.findViewById(R.id.complaint_track_recycle)).getAdapter().getItemCount() > 0);
        // A newly registered complaint shows as Open.
        assertEquals("Open", ((TextView) helpDesk.findViewById(R.id.complaint_status)).getText().toString());
        RecyclerView track = helpDesk.findViewById(R.id.complaint_track_recycle);
        track.measure(0, 0);
        track.layout(0, 0, 1000, 2000);
        // The first tracking entry must carry some date and time text.
        assertTrue(((TextView) track.getChildAt(0).findViewById(R.id.track_date_time)).getText().length() > 0);
    }
}
