/*
 * Logs that an uncaught exception reached this handler, then passes the thread and throwable to
 * the wrapped default handler. Anything that handler throws is logged instead of propagating,
 * including the NullPointerException raised when it is null.
 */
package com.galmebex.jinfm.utils;

import android.app.Activity;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Activity activity, Thread.UncaughtExceptionHandler defaultHandler) {
        this.activity = activity;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            Log.e(CrashHandler.class.getName(), "Crash Handler");
            defaultHandler.uncaughtException(thread, error);
        }
        catch (Throwable throwable) {
            Log.e(CrashHandler.class.getName(), "Crash Handler", throwable);
        }
    }
}
