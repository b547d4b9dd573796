package com.pelrotro.divineliturgy.utils;

import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace, then passes it to the default handler that was
 * in place when this one was created. When that default is itself an ExceptionHandler, its own
 * predecessor is taken instead, so installing one again never builds a loop or a growing chain.
 * The process is never ended here; that is left to the handler passed on to.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    private final Thread.UncaughtExceptionHandler previousHandler;

    public ExceptionHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof ExceptionHandler) {
            current = ((ExceptionHandler) current).previousHandler;
        }
        previousHandler = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Log.e(TAG, "Uncaught exception in thread \"" + thread.getName() + "\"", throwable);
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
