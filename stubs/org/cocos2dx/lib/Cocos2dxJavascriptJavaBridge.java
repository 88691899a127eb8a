package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x engine's script bridge, which no registry serves. It writes each
 * script it is given to Logcat, so a run can read what would reach the game's scripts.
 */
public class Cocos2dxJavascriptJavaBridge {
    /**
     * Logs instead of evaluating the script.
     */
    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
