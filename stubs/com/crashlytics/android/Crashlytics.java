/** Stand-in for Crashlytics: a reported exception goes to the log. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        // Only logs, unlike Crashlytics, which uploads a non-fatal report.
        Log.e("Crashlytics", "logException", throwable);
    }
}
