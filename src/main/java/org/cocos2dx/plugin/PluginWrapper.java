/*
 * Static state that every plug-in reads. userId and gameId start empty, and the tracker tests show
 * userId being set by a login. Listeners are only ever added, and each one receives every
 * permission result in the order it was added.
 */
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** What the plug-ins share: the signed-in user, the portal game, the main thread and the listeners. */
public class PluginWrapper {
    public static String userId = "";
    public static String gameId = "";
    private static final List<PluginListener> listeners = new ArrayList<PluginListener>();

    public static void addListener(PluginListener listener) {
        listeners.add(listener);
    }

    public static void runOnMainThread(Runnable runnable) {
        // The runnable is always posted to the main looper, even from the main thread, so it runs
        // on a later loop pass and never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PluginListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
