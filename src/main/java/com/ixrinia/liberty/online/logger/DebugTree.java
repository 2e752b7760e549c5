/*
 * Sends each log call through Timber's debug tree to logcat, then appends it as a timestamped line
 * to a text file in a SUMO folder. On Android 11 and later the file sits in the app's external
 * files directory and is copied in full into the public Documents/SUMO folder after every write.
 * On older versions it is written straight to Documents/SUMO. All instances share one static lock
 * and one static file name, so file writes are serialized across threads and getFileName reports
 * the file most recently written.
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class DebugTree extends Timber.DebugTree {
  /**
   * Static, so every instance and thread uses the same monitor around the shared file name and the
   * file itself.
   */
  private static final Object mLock = new Object();
  /**
   * Holds a name built from the class-load time until the first log call replaces it.
   */
  private static String mFileName = "log-"+Constants.LOG_FILE_NAME_FORMAT.format(new Date())+".txt";

  /**
   * SimpleDateFormat is not thread-safe; it is only used inside the synchronized block below.
   */
  private final SimpleDateFormat mDateFormat =
      new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS", Locale.US);

  /**
   * Returns the latest name assigned by a log call, or the class-load name if nothing has been
   * logged yet.
   */
  public static String getFileName() {
    return mFileName;
  }

  @Override
  protected String createStackElementTag(@NonNull StackTraceElement element) {
    // Adds the caller's line number to the tag Timber derives from the class name, for example
    // "MainActivity - 42".
    return super.createStackElementTag(element) + " - " + element.getLineNumber();
  }

  @Override
  @SuppressLint("LogNotTimber")
  protected void log(int priority, String tag, @NonNull String message, Throwable t) {
    try {
      String manufacturer = Build.MANUFACTURER;
      // On devices from these two manufacturers, verbose, debug and info are raised to ERROR so
      // they appear in logcat; only the logcat call sees the raised priority.
      if ((manufacturer.equals("HUAWEI") || manufacturer.equals("samsung"))
          && (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO)) {
        priority = Log.ERROR;
      }
      super.log(priority, tag, message, t);

      synchronized (mLock) {
        // The name is rebuilt from the current time on each call, so a new file starts whenever
        // the formatted value changes.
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
          // Append mode keeps earlier lines; each call adds exactly one line.
          writer = new BufferedWriter(new FileWriter(file, true));
          // The line reads "<timestamp> <tag> : <message>", with " : <throwable message>" added
          // when a throwable is passed.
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
          // Closing flushes the buffer; without it the appended line could be lost.
          if (writer != null) {
            try {
              writer.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }

        // Copy the log file into the public Documents folder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          String publicPath =
                  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsoluteFile() + "/SUMO/";
          File publicDirectory = new File(publicPath);
          if (!publicDirectory.exists()) {
            // mkdir creates only the last level, relying on the public Documents folder already
            // existing.
            publicDirectory.mkdir();
          }
          try {
            File source = new File(file.getAbsolutePath());
            if (source.exists()) {
              // The target stream is opened without append, so the public copy is overwritten with
              // the whole private file each time.
              try (FileChannel sourceChannel = new FileInputStream(source).getChannel();
                   FileChannel targetChannel =
                           new FileOutputStream(publicDirectory.getPath() + "/" + mFileName).getChannel()) {
                targetChannel.transferFrom(sourceChannel, 0L, sourceChannel.size());
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
      // Any failure is printed and swallowed, so a logging call never throws to its caller.
      e.printStackTrace();
    }
  }
}
