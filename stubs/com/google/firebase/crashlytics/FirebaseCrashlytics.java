/*
 * Each call only writes a Logcat line tagged FirebaseCrashlytics; the real client keeps it for
 * crash reports.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for the crash-report service, which is not rebuilt here. Each call writes one Logcat
 * line, tag FirebaseCrashlytics.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, "log " + message);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void setCustomKey(String key, boolean value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void setCustomKey(String key, double value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void setCustomKey(String key, int value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }
}
