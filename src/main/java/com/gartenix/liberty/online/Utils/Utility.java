/*
 * Static helpers for logging exceptions to a file, formatting dates, turning stack traces into
 * text, replacing null strings with defaults and parsing integers leniently. Both LogException
 * overloads end in FileOperation.saveStringData, which writes the timestamped stack trace to
 * "Error.error" on a background thread. The Exception overload prints the trace to the console
 * first.
 */
package com.gartenix.liberty.online.Utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility {
    public static void LogException(Context context, Exception exception) {
        try {
            exception.printStackTrace();
            // The cast makes the compiler pick the Throwable overload, so this call does not
            // recurse into itself.
            LogException(context, (Throwable) exception);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String formatDateTime(Date oDate) {
        return formatDateTime(oDate, "dd MMM yyyy hh:mm:ss a");
    }

    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        // Auto-flush is on, so the StringWriter's buffer holds the whole trace when it is read.
        final PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    public static String nullToReplaceString(String data, String strDefault) {
        return data == null ? strDefault : data;
    }

    public static int tryParse(String data) {
        int nRet = 0;
        try {
            // On any failure the result stays 0, so "0", "abc" and null all return 0.
            nRet = Integer.parseInt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nRet;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(Date oDate, String dateFormat) {
        String dateTime = "";
        try {
            String DateFormat;
            DateFormat = "dd MMM yyyy hh:mm:ss a";
            // A null or blank pattern keeps the default. For example, "  " trims to "" and the
            // default is used, while "yyyy" is used as given. An invalid pattern throws, which is
            // caught, and "" is returned.
            if (!(nullToReplaceString(dateFormat).trim().equals(""))) {
                DateFormat = dateFormat;
            }
            SimpleDateFormat formatter = new SimpleDateFormat(DateFormat, Locale.ENGLISH);
            dateTime = formatter.format(oDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateTime;
    }

    public static String nullToReplaceString(String data) {
        return nullToReplaceString(data, "");
    }

    public static void LogException(Context context, Throwable exception) {
        try {
            FileOperation fOperation = new FileOperation(context);
            // Returns immediately; the write happens later on a new thread.
            fOperation.saveStringData("Error.error", getStackTrace(exception));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
