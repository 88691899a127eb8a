/*
 * Static pass-throughs to the Firebase Crashlytics singleton. log adds a line to the next crash
 * report, the set methods attach typed custom keys, and setUserIdentifier tags reports with a user
 * id. Each call fetches getInstance() again, so Firebase must be initialised before the first
 * call.
 */
package org.cocos2dx.plugin.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Hands crash-report logs and keys to the crash-report service. */
public class Crashlytic {
    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void setString(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setBool(String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setDouble(String key, double value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setInt(String key, int value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        FirebaseCrashlytics.getInstance().setUserId(identifier);
    }
}
