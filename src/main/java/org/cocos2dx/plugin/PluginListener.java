/*
 * PluginWrapper.onRequestPermissionsResult calls onRequestPermissionsResult on every listener that
 * was registered through PluginWrapper.addListener.
 */
package org.cocos2dx.plugin;

import android.content.Intent;

/** A plug-in that hears the game Activity's life-cycle and results through PluginWrapper. */
public interface PluginListener {
    void onResume();

    void onPause();

    void onDestroy();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
