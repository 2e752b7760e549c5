/*
 * Inflates each XML file in the app's layout folder under the app theme and collects every
 * failure, so one run reports all broken layouts at once. A file name with no matching generated
 * layout id stops the test at once, because that lookup sits outside the try.
 */
package com.ixrinia.liberty.online;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of the app's res folder inflates with the app theme, so no screen fails on a
 * view class, attribute or drawable its layout names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLayoutsInflateTest {

    @Test
    public void everyAppLayoutInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The path is relative and resolved against the working directory. listFiles returns null
        // when the folder is not there, and the next assert turns that into a clear failure.
        File[] files = new File("src/main/res/layout").listFiles();
        assertNotNull(files);
        List<String> failures = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            try {
                assertNotNull(inflater.inflate(id, new FrameLayout(context), false));
            } catch (Exception | Error e) {
                failures.add(name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
