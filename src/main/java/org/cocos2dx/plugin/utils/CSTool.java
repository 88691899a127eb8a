package org.cocos2dx.plugin.utils;

import android.content.Intent;

import org.cocos2dx.plugin.PlatformWrapper;

/** Opens another app of the studio: the app itself when installed, else its store page. */
public class CSTool {
    private final PlatformWrapper platform;

    public CSTool(PlatformWrapper platform) {
        this.platform = platform;
    }

    public void startApplication(String packageName) {
        Intent launch = null;
        if (platform.isInstalledApp(packageName) == 1) {
            launch = platform.mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (launch != null) {
            platform.mContext.startActivity(launch);
        } else {
            platform.openURL("market://details?id=" + packageName);
        }
    }
}
