/*
 * Passes only warnings, errors and asserts through, writing them to logcat and appending each one
 * as a timestamped line to a text file in a SUMO folder. Messages of 4000 characters or more are
 * split into line-sized chunks of at most 4000 characters for logcat, while the file gets the
 * whole message on one entry. The file goes into the app's external files directory on Android 11
 * and later and into public Documents otherwise, with no public copy made. A static lock and a
 * static file name are shared by every instance, so writes are serialized and getFileName reports
 * the latest file.
 */
package com.ixrinia.liberty.online.logger;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.common.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class ReleaseTree extends Timber.Tree {

    /**
     * Chunk size for logcat output; longer messages are split below.
     */
    private static final int MAX_LOG_LENGTH = 4000;
    private static final Object mLock = new Object();
    private static String mFileName = "log-"+Constants.LOG_FILE_NAME_FORMAT.format(new Date())+".txt";

    private final SimpleDateFormat mDateFormat =
            new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS", Locale.US);

    public static String getFileName() {
        return mFileName;
    }

    @Override
    protected boolean isLoggable(String tag, int priority) {
        // Only WARN, ERROR and ASSERT pass; everything lower is dropped before any output or file
        // write.
        return (priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO);
    }

    @SuppressLint("LogNotTimber")
    @Override
    protected void log(int priority, String tag, @NonNull String message, Throwable t) {
        try {
            if (isLoggable(tag, priority)) {

                int tflen = message.length();
                // Short messages go out in one call, with ASSERT routed to Log.wtf and all other
                // priorities to Log.println.
                if (tflen < MAX_LOG_LENGTH) {
                    if (priority == Log.ASSERT) {
                        Log.wtf(tag, message);
                    } else {
                        Log.println(priority, tag, message);
                    }
                } else {
                    // Split long messages by line and into chunks of at most MAX_LOG_LENGTH
                    for (int i = 0, ln = tflen; i < ln; i++) {
                        int index = message.indexOf('\n', i);
                        if (index == -1) {
                            index = ln;
                        }
                        // A do-while runs at least once, so an empty line between two newlines is
                        // still printed as an empty chunk.
                        do {
                            int end = Math.min(index, i + MAX_LOG_LENGTH);
                            String sub = message.substring(i, end);
                            if (priority == Log.ASSERT) {
                                Log.wtf(tag, sub);
                            } else {
                                Log.println(priority, tag, sub);
                            }
                            // Moving i to the chunk end lets the next chunk, or the outer loop's
                            // increment, continue from there.
                            i = end;
                        } while (i < index);
                    }
                }


                synchronized (mLock) {
                    // Rebuilt on every logged call, so the file changes whenever the formatted
                    // current time changes.
                    mFileName = "log-"+Constants.LOG_FILE_NAME_FORMAT.format(new Date())+".txt";
                    File directory = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        directory = new File(
                                SumoProgram.getAppContext1.getExternalFilesDir(null)+"/SUMO");
                    } else {
                        directory = new File(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/SUMO");
                    }

                    // Check if dir exists or not
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    File file = new File(directory, mFileName);

                    // Check if log file exists or not
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (Exception e) {
                            e.getMessage();
                            e.getStackTrace();
                        }
                    }

                    BufferedWriter writer = null;
                    try {
                        // Appends one line, "<timestamp> <tag> : <message>", plus " : <throwable
                        // message>" when a throwable is given; the timestamp formatter is only
                        // used under the lock.
                        writer = new BufferedWriter(new FileWriter(file, true));
                        writer.append(mDateFormat.format(new Date()))
                                .append(" ")
                                .append(tag)
                                .append(" : ")
                                .append(message);
                        if (t != null) {
                            writer.append(" : ").append(t.getMessage());
                        }
                        writer.newLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closing flushes the buffered line to the file.
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            // Failures are printed and swallowed, so logging never throws to the caller.
            e.printStackTrace();
        }
    }
}
