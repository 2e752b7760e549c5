/*
 * Appends text entries to log-style files. saveStringData, the public entry point, always goes to
 * the external-storage writer. That writer puts the file in a SumoApp folder under the external
 * storage root, creates the file if needed and appends the text with a date-time prefix. An
 * app-private variant writes through Context.openFileOutput in append mode instead. Every failure
 * is caught and printed, so callers get neither a result nor an exception.
 */
package com.ixrinia.liberty.online.common;

import android.content.Context;
import android.os.Environment;

import com.ixrinia.liberty.online.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class FileOperation {
    /**
     * Read only by the internal writer, which needs it for openFileOutput.
     */
    private final Context context;

    public FileOperation(Context applicationContext) {
        this.context = applicationContext;
    }

    public void saveStringData(String filename, String filecontents) {
        saveStringData_External(filename, filecontents);
    }

    private void saveStringData_Internal(String filename, String filecontents) {
        saveStringData_Internal(filename, filecontents, true);
    }

    private void saveStringData_External(String filename, String filecontents) {
        saveStringData_External(filename, filecontents, true, true);
    }

    /**
     * Appends to the app-private file of that name through MODE_APPEND. With includeDate the text
     * becomes the formatted current time, then " : ", then the text, then
     * Constants.LINE_SEPARATOR.
     */
    private void saveStringData_Internal(String filename, String filecontents, boolean includeDate) {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(filename, Context.MODE_APPEND);
            if (includeDate) {
                filecontents = Utils.formatDateTime(new Date()) + " : " + filecontents + Constants.LINE_SEPARATOR;
            }
            outputStream.write(filecontents.getBytes(StandardCharsets.UTF_8));
            outputStream.close();

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passing false for append truncates the file; the public path always passes true for both
     * flags.
     */
    private void saveStringData_External(String filename, String filecontents, boolean includeDate, boolean append) {
        try {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    "SumoApp");

            // Falls back to a bare file name when the app folder cannot be created
            String path = "";
            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                path = mediaStorageDir.getPath() + "/";
            }
            path += filename;
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }

            if (includeDate) {
                filecontents = Utils.formatDateTime(new Date()) + " : " + filecontents + Constants.LINE_SEPARATOR;
            }

            // With includeDate the text already ends in Constants.LINE_SEPARATOR, and println adds
            // the system line separator after it.
            try (FileWriter fw = new FileWriter(file, append);
                 BufferedWriter bw = new BufferedWriter(fw);
                 PrintWriter out = new PrintWriter(bw)) {
                out.println(filecontents);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
