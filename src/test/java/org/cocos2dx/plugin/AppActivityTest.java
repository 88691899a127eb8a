/*
 * Robolectric tests that start AppActivity through the manifest's launcher intent, then check what
 * PlatformWrapper sets up and how permission requests reach scripts. launcherIntent, launch and
 * logs are shared with PlatformWrapperTest. A script call is read as the newest message under the
 * Cocos2dxJavascriptJavaBridge log tag.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /** The intent that the launcher sends: the manifest's launcher activity. */
    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the activity that the intent names, as the system would. */
    public static AppActivity launch(Intent intent) throws ClassNotFoundException {
        // Resolving the class from the intent's component checks that the manifest really names
        // AppActivity as the launcher; the cast fails for any other activity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives onCreate, onStart and onResume, so the wrapper exists when this returns.
        return (AppActivity) Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The messages that the given Logcat tag received, oldest first. */
    public static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void startBuildsPlatformWrapper() throws Exception {
        // Running AsyncTasks inline makes any task started during creation finish before the
        // asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppActivity activity = launch(launcherIntent());
        PlatformWrapper platform = activity.platformWrapper;

        SharedPreferences prefs = activity.getSharedPreferences(PlatformWrapper.PREF_FILE_NAME, 0);
        // This pref is what getFirstVersionCode reads (PlatformWrapperTest seeds it with 100). On
        // a fresh install it equals the manifest version code, 105.
        assertEquals(105, prefs.getInt("fvcd", 0));
        // External storage is removed on Robolectric's device, so update assets go internal.
        assertEquals(0, prefs.getInt("type_folder_assets_id", -1));
        // getExternalDataPath still reports the app's external files directory, even though update
        // assets went internal.
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), platform.getExternalDataPath());
        assertFalse(platform.isEmulator());
        assertFalse(platform.getAAID().isEmpty());
        // The generated AAID is stored under aaid_key, and the getter returns the stored value.
        assertEquals(platform.getAAID(), prefs.getString("aaid_key", null));
        // A launcher intent without a notification extra gives type 0 and an empty extra,
        // following AppActivity.onCreate.
        assertEquals(0, platform.typeOfAppLaunched());
        assertEquals("", platform.getNotificationExtraData());
    }

    @Test
    public void deepLinkIsKeptUntilReset() throws Exception {
        // The launch intent's data URI becomes the deep link verbatim.
        PlatformWrapper platform = launch(launcherIntent().setData(Uri.parse("cocosgame://invite?code=42"))).platformWrapper;
        assertEquals("cocosgame://invite?code=42", platform.getDeepLink());
        platform.resetDeepLink();
        assertEquals("", platform.getDeepLink());
    }

    @Test
    public void permissionResultReachesScripts() throws Exception {
        AppActivity activity = launch(launcherIntent());
        PlatformWrapper platform = activity.platformWrapper;
        String phoneState = Manifest.permission.READ_PHONE_STATE;
        // The permission name is accepted in lower case, while CAMERA is refused outright.
        assertTrue(platform.canRequestPermission(phoneState.toLowerCase()));
        assertFalse(platform.canRequestPermission(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).denyPermissions(phoneState);
        assertFalse(platform.checkPermission(phoneState));

        // Request JSON without a permission key asks the system for nothing.
        platform.requestPermissions("{\"msg\":\"m\",\"title\":\"t\",\"btnYes\":\"Yes\",\"btnNo\":\"No\"}");
        assertNull(shadowOf(activity).getLastRequestedPermission());

        platform.requestPermissions(request(phoneState));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The result then travels from AppActivity through PluginWrapper to its listeners and ends
        // as a script call.
        assertEquals(PlatformWrapper.RQ_PERMISSION_CODE, asked.requestCode);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("onRequestPermissionResult(true);", lastScript());

        // An empty grant array, as when the request is interrupted, counts as denied.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        assertEquals("onRequestPermissionResult(false);", lastScript());
    }

    @Test
    public void rationaleDialogAsksOnlyAfterYes() throws Exception {
        AppActivity activity = launch(launcherIntent());
        String accounts = Manifest.permission.GET_ACCOUNTS;
        // When a rationale is due, the wrapper first shows its own dialog and does not yet ask the
        // system.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(accounts, true);

        activity.platformWrapper.requestPermissions(request(accounts));
        // The dialog is posted to the main looper, so it exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Needed to read your account", shadowOf(dialog).getMessage());

        // The positive button triggers the system request, and a denied result reaches scripts as
        // false.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(accounts, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("onRequestPermissionResult(false);", lastScript());
    }

    /**
     * Builds request JSON with msg, title, btnYes, btnNo and permission; msg is the text the
     * rationale dialog shows.
     */
    private static String request(String permission) {
        return "{\"msg\":\"Needed to read your account\",\"title\":\"Permission\",\"btnYes\":\"Yes\",\"btnNo\":\"No\","
                + "\"permission\":\"" + permission + "\"}";
    }

    /**
     * Returns the newest bridge message, and throws if none was logged.
     */
    private static String lastScript() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        return items.get(items.size() - 1).msg;
    }
}
