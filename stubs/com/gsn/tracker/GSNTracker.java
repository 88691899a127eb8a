/*
 * The class keeps no state, so its methods may be called in any order, and none returns anything.
 * initTracker is the only one that dereferences its argument, so a null activity throws
 * NullPointerException there.
 */
package com.gsn.tracker;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the tracking SDK and its server, which can't be had. Each call writes one Logcat
 * line, tag GSNTracker, with the method's name and arguments.
 */
public class GSNTracker {
    private static final String TAG = "GSNTracker";

    private static void log(String name, Object... args) {
        // A call with no arguments still prints brackets, so sendTracking() writes "sendTracking
        // []".
        Log.i(TAG, name + " " + Arrays.toString(args));
    }

    public static void initTracker(Activity activity) {
        log("initTracker", activity.getPackageName());
    }

    public static void setPartnerID(String partnerId) {
        log("setPartnerID", partnerId);
    }

    public static void setAppInfo(String appName, String appVersion) {
        log("setAppInfo", appName, appVersion);
    }

    public static void changeLocalURL(int server) {
        log("changeLocalURL", server);
    }

    public static void sendTracking() {
        log("sendTracking");
    }

    public static void setEnableLog(boolean enable) {
        log("setEnableLog", enable);
    }

    public static void setTimeAliveInterval(int minutes) {
        log("setTimeAliveInterval", minutes);
    }

    public static void login(String accountId, String accountType, String openAccount, String platform) {
        log("login", accountId, accountType, openAccount, platform);
    }

    public static void logLoadStart() {
        log("logLoadStart");
    }

    public static void logLoadSuccess(boolean skipUpdate) {
        log("logLoadSuccess", skipUpdate);
    }

    public static void logUpdateError(String name) {
        log("logUpdateError", name);
    }

    public static void logJSError(String param1, String param2, String param3, String param4) {
        log("logJSError", param1, param2, param3, param4);
    }

    public static void logImageLoadFail(String name) {
        log("logImageLoadFail", name);
    }

    public static void logLoginFail(String param1, String param2, String param3, String param4) {
        log("logLoginFail", param1, param2, param3, param4);
    }

    public static void install(String source) {
        log("install", source);
    }

    public static void activeGame(String gameId, String version) {
        log("activeGame", gameId, version);
    }

    public static void installGame(String source, String partnerId, String version) {
        log("installGame", source, partnerId, version);
    }

    public static void installSourceFB(String source) {
        log("installSourceFB", source);
    }

    public static void installSource(String campaignType) {
        log("installSource", campaignType);
    }

    public static void logScreenView(String screen, String extra) {
        log("logScreenView", screen, extra);
    }

    public static void logGameStep(String stepName, String startOrEnd, String stepStatus, String duration, String extraData) {
        log("logGameStep", stepName, startOrEnd, stepStatus, duration, extraData);
    }

    public static void logCustom(String name, String extra) {
        log("logCustom", name, extra);
    }
}
