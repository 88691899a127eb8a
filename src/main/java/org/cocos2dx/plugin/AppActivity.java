/*
 * onCreate fills PlatformWrapper's static launch fields (deep link, launch type and notification
 * extra) before it constructs the wrapper, so those fields already hold this launch's values when
 * the constructor runs. Permission results go first to the framework and then to PluginWrapper,
 * which hands them to every registered listener.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.plugin.notification.NotifyReceiver;

/**
 * The start: the launcher Activity that the engine's Activity would be. It reads how it was
 * launched, then creates the one PlatformWrapper that the game's calls reach.
 */
public class AppActivity extends Activity {
    public PlatformWrapper platformWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            PlatformWrapper.deepLink = getIntent().getData().toString();
        }
        String extraData = getIntent().getStringExtra(NotifyReceiver.EXTRA_DATA);
        // 1 means the app was opened by tapping a notification: NotifyReceiver always puts
        // EXTRA_DATA on that launch intent, even when it is empty. Any other launch gives 0.
        PlatformWrapper.typeCameFrom = extraData != null ? 1 : 0;
        PlatformWrapper.extraDataNotification = extraData != null ? extraData : "";
        platformWrapper = new PlatformWrapper(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
