/*
 * The constructor does all the work. It runs the build check, then the operator-name and package
 * checks only when their flags ask, stopping at the first hit. It stores the answer in the static
 * isEmulator and reports it to the listener before returning. Every check passes its result
 * through found, which logs the reason only when debug is set. Each new detector overwrites the
 * static result.
 */
package org.cocos2dx.plugin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Tells whether the app runs on an emulator, from the build properties and, as asked, the network
 * operator's name and packages that only emulators have. The result is kept in isEmulator.
 */
public class EmulatorDetector {
    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private static final String TAG = "EmulatorDetector";
    private static final String[] MODELS = {"google_sdk", "Emulator", "Android SDK built for x86"};
    private static final String[] HARDWARE = {"goldfish", "ranchu", "vbox86"};
    private static final String[] PRODUCTS = {"sdk", "google_sdk", "sdk_x86", "sdk_gphone_x86", "sdk_gphone64_x86_64", "vbox86p"};
    private static final String[] PACKAGES = {"com.google.android.launcher.layouts.genymotion", "com.bluestacks", "com.bignox.app"};

    public static boolean isEmulator = false;

    private final boolean debug;

    public EmulatorDetector(Context context, boolean debug, boolean checkTelephony, boolean checkPackages,
                            OnEmulatorDetectorListener listener) {
        this.debug = debug;
        // Because of ||, a build-property hit skips the telephony and package queries entirely.
        isEmulator = checkBuild()
                || (checkTelephony && checkOperatorName(context))
                || (checkPackages && checkPackages(context));
        if (listener != null) {
            listener.onResult(isEmulator);
        }
    }

    private boolean checkBuild() {
        // One match is enough. Model entries match as substrings, while hardware and product
        // entries must equal the whole value; every loop still runs to its end.
        boolean found = Build.FINGERPRINT.startsWith("generic")
                || Build.MANUFACTURER.contains("Genymotion");
        for (String model : MODELS) {
            found |= Build.MODEL.contains(model);
        }
        for (String hardware : HARDWARE) {
            found |= Build.HARDWARE.equals(hardware);
        }
        for (String product : PRODUCTS) {
            found |= Build.PRODUCT.equals(product);
        }
        return found("build properties", found);
    }

    private boolean checkOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Matches only the exact operator name "android", ignoring case.
        return found("network operator", "android".equalsIgnoreCase(telephonyManager.getNetworkOperatorName()));
    }

    private boolean checkPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a missing package, so reaching
                // the next line means the package is installed, and the first one found ends the
                // search.
                packageManager.getPackageInfo(packageName, 0);
                return found("package " + packageName, true);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    private boolean found(String what, boolean found) {
        if (debug && found) {
            Log.d(TAG, "emulator found by " + what);
        }
        return found;
    }
}
