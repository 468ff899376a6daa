/*
 * Stand-in for the Crashlytics crash reporting service, which is not served here: what the app
 * reports is written to the Android log instead.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Exception logged", throwable);
    }
}
