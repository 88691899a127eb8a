/*
 * Exercises PlatformWrapper's utility calls on a launched AppActivity. Crash-report keys and logs
 * are checked through the Logcat lines that the stub FirebaseCrashlytics writes and
 * AppActivityTest.logs collects. Starting another app, or its store page, is checked through the
 * package-manager and started-activity shadows. Emulator detection is checked through the static
 * EmulatorDetector.isEmulator, which every EmulatorDetector construction writes and
 * platformWrapper.isEmulator reports.
 */
package org.cocos2dx.plugin.utils;

import static org.cocos2dx.plugin.AppActivityTest.launch;
import static org.cocos2dx.plugin.AppActivityTest.launcherIntent;
import static org.cocos2dx.plugin.AppActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.cocos2dx.plugin.AppActivity;
import org.cocos2dx.plugin.PlatformWrapper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void crashKeysAndLogsReachCrashReports() throws Exception {
        PlatformWrapper platform = launch(launcherIntent()).platformWrapper;
        platform.crashlyticsLog("scene loaded");
        platform.crashlyticsSetString("{\"key\":\"table\",\"value\":\"vip\"}");
        platform.crashlyticsSetBool("{\"key\":\"sound\",\"value\":true}");
        platform.crashlyticsSetDouble("{\"key\":\"gold\",\"value\":1.5}");
        platform.crashlyticsSetInt("{\"key\":\"level\",\"value\":7}");
        // A value that is not an int, and a spec with no value, both leave no line in the expected
        // log.
        platform.crashlyticsSetInt("{\"key\":\"level\",\"value\":\"x\"}");
        platform.crashlyticsSetString("{\"key\":\"missing value\"}");
        platform.crashlyticsSetUserIdentifier("u42");
        // The four params are joined with a comma and a space after the JSError: prefix.
        platform.logJSError(new JSONObject("{\"Param1\":\"a\",\"Param2\":\"b\",\"Param3\":\"c\",\"Param4\":\"d\"}"));
        platform.logPortalPlayGame("g7");
        platform.logBackToPortal();
        // Lines must appear in call order, one for each accepted call.
        assertEquals("log scene loaded\nsetCustomKey table=vip\nsetCustomKey sound=true\nsetCustomKey gold=1.5\n"
                + "setCustomKey level=7\nsetUserId u42\nlog JSError: a, b, c, d\nlog Portal: Play game - g7\n"
                + "log Portal: Back to portal\n", logs("FirebaseCrashlytics"));
    }

    @Test
    public void openCSApplicationStartsInstalledAppOrItsStorePage() throws Exception {
        AppActivity activity = launch(launcherIntent());
        PlatformWrapper platform = activity.platformWrapper;
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.poker";
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // The package alone gives nothing to launch; the activity with a MAIN/LAUNCHER filter
        // added below is the launch target checked later.
        packages.installPackage(other);
        ComponentName main = new ComponentName("com.example.poker", "com.example.poker.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        // isInstalledApp reports 1 or 0 rather than a boolean.
        assertEquals(1, platform.isInstalledApp("com.example.poker"));
        assertEquals(0, platform.isInstalledApp("com.example.chess"));
        platform.openCSApplication("com.example.poker");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        platform.openCSApplication("com.example.chess");
        // The store-page fallback shows up only after the main looper runs, so it is idled before
        // the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.chess", store.getDataString());
    }

    @Test
    public void emulatorIsFoundByBuildOperatorOrPackage() throws Exception {
        AppActivity activity = launch(launcherIntent());
        // The default Robolectric build is not flagged as an emulator.
        assertFalse(activity.platformWrapper.isEmulator());

        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        boolean[] told = new boolean[1];
        // With the first flag set and a generic fingerprint, the callback gets true before the
        // constructor returns, which is why told[0] can be read at once.
        new EmulatorDetector(activity, true, false, false, result -> told[0] = result);
        assertTrue(told[0]);
        assertTrue(activity.platformWrapper.isEmulator());

        ShadowBuild.setFingerprint("robolectric");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Android");
        // A null callback is accepted. With the fingerprint reset and only the operator name set
        // to Android, these flags give false, yet initEmulatorDetector on the wrapper still
        // reports an emulator.
        new EmulatorDetector(activity, false, false, true, null);
        assertFalse(EmulatorDetector.isEmulator);
        activity.platformWrapper.initEmulatorDetector();
        assertTrue(activity.platformWrapper.isEmulator());

        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Viettel");
        PackageInfo nox = new PackageInfo();
        nox.packageName = "com.bignox.app";
        shadowOf(activity.getPackageManager()).installPackage(nox);
        // With the Nox package installed, the flags false, true, false give false, while false,
        // true, true give true.
        new EmulatorDetector(activity, false, true, false, null);
        assertFalse(EmulatorDetector.isEmulator);
        new EmulatorDetector(activity, false, true, true, null);
        assertTrue(EmulatorDetector.isEmulator);
    }
}
