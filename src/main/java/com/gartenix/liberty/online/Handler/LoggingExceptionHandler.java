package com.gartenix.liberty.online.Handler;

import android.content.Context;

import com.gartenix.liberty.online.Utils.Utility;

/**
 * Installs itself as the default handler for uncaught exceptions. Each one is written to the
 * error file through Utility.LogException, then handed on to the handler that was set before.
 */
public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public LoggingExceptionHandler(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // An activity made again installs a new handler; the chain keeps only the first
        // handler that is not one of ours.
        if (current instanceof LoggingExceptionHandler) {
            current = ((LoggingExceptionHandler) current).previousHandler;
        }
        this.previousHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Utility.LogException(context, throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
