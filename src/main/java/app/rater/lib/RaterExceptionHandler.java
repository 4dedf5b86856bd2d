/*
 * Wraps the handler that was installed before it. On an uncaught exception it first records
 * pref_app_has_crashed in the rate prompt's preferences, then passes the thread and exception on.
 */
package app.rater.lib;

import android.content.Context;

/**
 * Notes a crash for the rate prompt, which is then skipped, and hands the exception on.
 */
public class RaterExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final Context context;

    public RaterExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        this.defaultHandler = defaultHandler;
        // Holds the application context, so the handler keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Uses commit rather than apply, so the flag is on disk before the earlier handler runs,
        // which may end the process.
        AppRater.preferencesOf(context).edit().putBoolean("pref_app_has_crashed", true).commit();
        // With no earlier handler the exception goes no further.
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, throwable);
    }
}
