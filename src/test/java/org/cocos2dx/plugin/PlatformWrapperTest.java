/*
 * Robolectric tests of PlatformWrapper's script-facing methods. Each test seeds shadow system
 * services, shared preferences or storage before launching AppActivity, because some values are
 * read while the wrapper is built; the storage test relaunches for that reason. Started intents
 * are read back from the shadow activity, toasts from ShadowToast, and tracker calls from the
 * GSNTracker log tag. Each tracker line is a method name followed by its arguments in brackets.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.AppActivityTest.launch;
import static org.cocos2dx.plugin.AppActivityTest.launcherIntent;
import static org.cocos2dx.plugin.AppActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.net.InetAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformWrapperTest {
    /**
     * The application context, shared with the activity, so prefs and services seeded through it
     * are the ones the wrapper sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appFactsComeFromManifestAndPrefs() throws Exception {
        PlatformWrapper platform = launch(launcherIntent()).platformWrapper;
        // Version code 105 and version name 1.0.5 come from the manifest, and a fresh install's
        // first version code matches the current one.
        assertEquals(105, platform.getVersionCode());
        assertEquals("1.0.5", platform.getAppVersion());
        assertEquals(105, platform.getFirstVersionCode());
        // The install date is formatted as NN-NN-NNNN.
        assertTrue(platform.getFirstInstallDate().matches("\\d\\d-\\d\\d-\\d{4}"));
        assertEquals("org.cocos2dx.plugin", platform.getPackageName());
        assertEquals("1.0.0", platform.getGameVersion());
        assertEquals("store", platform.getDownloadSource());
        assertEquals("organic", platform.getThirdPartySource());
        assertEquals(1, platform.getStoreType());
        assertEquals("0.1.0", platform.getPluginVersion());
        // getSourceInfo joins six fields with ';': third-party source, the external-source flag, a
        // source tag (empty here), first version code, current version code and package name. The
        // next test changes the second, third and fourth fields.
        assertEquals("organic;false;;105;105;org.cocos2dx.plugin", platform.getSourceInfo());
        // A missing meta-data key reads as an empty string, not null.
        assertEquals("", platform.getMetaDataValue("GSNTrackerAppName"));
    }

    @Test
    public void sourceInfoKeepsFirstVersionAndCachedExternalFlag() throws Exception {
        // Prefs seeded before launch survive it: the stored first version code 100 becomes the
        // fourth field while the current one stays 105, and the cached external flag becomes true.
        app.getSharedPreferences(PlatformWrapper.PREF_FILE_NAME, 0).edit()
                .putInt("fvcd", 100).putBoolean("isExternalSource", true).commit();
        // This flag, set in a separate prefs file, turns the empty source tag into GG.
        app.getSharedPreferences("gg_tracking", 0).edit().putBoolean("sentSourceReferredLink", true).commit();
        PlatformWrapper platform = launch(launcherIntent()).platformWrapper;
        assertEquals("organic;true;GG;100;105;org.cocos2dx.plugin", platform.getSourceInfo());
    }

    @Test
    public void deviceFactsComeFromTheDevice() throws Exception {
        AccountManager accounts = AccountManager.get(app);
        // Only the com.google account is returned by getMailAccount; the other type is skipped
        // even though it was added first.
        shadowOf(accounts).addAccount(new Account("player", "org.example"));
        shadowOf(accounts).addAccount(new Account("player@example.com", "com.google"));
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setSimOperator("45204");
        telephony.setSimOperatorName("Viettel");
        telephony.setNetworkOperator("45201");
        telephony.setLine1Number("0900000001");
        telephony.setPhoneCount(2);
        // The phone-state permission is granted here. In telcoInfoNeedsReadySimAndPermission it is
        // denied, and the same getters return empty strings.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Two subscriptions. The per-slot MNC getters join the MCC and the MNC padded to two
        // digits, so 452 with 4 gives 45204 and 452 with 12 gives 45212.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setNumber("0900000001")
                        .setMcc("452").setMnc("4").buildSubscriptionInfo(),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).setNumber("0900000002")
                        .setMcc("452").setMnc("12").buildSubscriptionInfo());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2147483648 bytes divided by 1024 twice gives the 2048 that getAvailableRAM reports.
        memory.availMem = 2147483648L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        PlatformWrapper platform = launch(launcherIntent()).platformWrapper;
        assertEquals("player@example.com", platform.getMailAccount());
        assertEquals(TelephonyManager.SIM_STATE_READY, platform.getSimState());
        assertEquals("45204", platform.getSimOperator());
        assertEquals("Viettel", platform.getSimOperatorName());
        assertEquals("45201", platform.getNetworkOperator());
        // A known network operator code maps to a carrier name rather than to the code itself.
        assertEquals("Mobifone", platform.getCarrierName());
        assertEquals("0900000001", platform.getPhoneNumber());
        assertEquals(2, platform.getPhoneCount());
        assertEquals("0900000001", platform.getPhone1());
        assertEquals("45204", platform.getPhone1MNC());
        assertEquals("0900000002", platform.getPhone2());
        assertEquals("45212", platform.getPhone2MNC());
        assertEquals(2048, platform.getAvailableRAM());
        assertEquals("a1b2c3", platform.getDeviceID());
        assertEquals(Build.MODEL, platform.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, platform.getOSVersion());
        // The IP may be empty on the test host; when it is present, it is never a loopback
        // address.
        String ip = platform.getIPAddress();
        assertTrue(ip.isEmpty() || !InetAddress.getByName(ip).isLoopbackAddress());

        // An operator code with no mapping comes back as the code itself.
        telephony.setNetworkOperator("310260");
        assertEquals("310260", platform.getCarrierName());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Connection status is 1 on the default mobile network, 2 once only Wi-Fi is connected,
        // and 0 with neither.
        assertEquals(1, platform.getConnectionStatus());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, platform.getConnectionStatus());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(0, platform.getConnectionStatus());
    }

    @Test
    public void telcoInfoNeedsReadySimAndPermission() throws Exception {
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // With the SIM absent and the permission denied, the SIM state is still reported, but the
        // operator and phone getters return empty strings even though an operator code was set.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        telephony.setSimOperator("45204");
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PlatformWrapper platform = launch(launcherIntent()).platformWrapper;
        assertEquals(TelephonyManager.SIM_STATE_ABSENT, platform.getSimState());
        assertEquals("", platform.getSimOperator());
        assertEquals("", platform.getPhone1());
    }

    @Test
    public void updateAssetsGoWhereMoreSpaceIsFree() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = app.getExternalFilesDir(null);
        // With 4096-byte blocks, 256 blocks make one MiB. External's 768 available blocks
        // therefore read as 3, while internal's 100 blocks are under one MiB, so the folder goes
        // to external.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 100, 100);
        ShadowStatFs.registerStats(external, 2000, 300, 256 * 3);
        PlatformWrapper platform = launch(launcherIntent()).platformWrapper;
        assertEquals(3, platform.getAvailableExternalMemorySize());
        File folder = new File(platform.getFolderUpdateAssets("update"));
        assertEquals(new File(external, "update"), folder);
        // The chosen folder is created with a .nomedia file inside, which keeps its files out of
        // media scans.
        assertTrue(new File(folder, ".nomedia").exists());
        assertEquals(3, platform.getAvailableUpdateAssetMemorySize());
        assertEquals(platform.getTotalExternalMemorySize(), platform.getTotalUpdateAssetMemorySize());

        // The stored external choice is dropped for good once external storage is gone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Relaunching builds a new wrapper, which reads the storage state again.
        platform = launch(launcherIntent()).platformWrapper;
        // -1 reports that no external storage is available.
        assertEquals(-1, platform.getTotalExternalMemorySize());
        assertEquals(new File(app.getFilesDir(), "update").getPath(), platform.getFolderUpdateAssets("update"));
        assertEquals(platform.getTotalInternalMemorySize(), platform.getTotalUpdateAssetMemorySize());
        // 0 is the internal choice, the same value AppActivityTest reads after its first launch.
        assertEquals(0, app.getSharedPreferences(PlatformWrapper.PREF_FILE_NAME, 0).getInt("type_folder_assets_id", -1));
    }

    @Test
    public void screenOrientationAndNavigation() throws Exception {
        AppActivity activity = launch(launcherIntent());
        PlatformWrapper platform = activity.platformWrapper;
        platform.changeOrientationPortrait();
        // GetRequestOrientation reads back the orientation that each change call requested.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, platform.GetRequestOrientation());
        platform.changeOrientationLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, platform.GetRequestOrientation());
        // getCurrentOrientation reports the configuration's orientation, not the requested one.
        assertEquals(activity.getResources().getConfiguration().orientation, platform.getCurrentOrientation());

        platform.hideNavigation();
        // hideNavigation posts its work, so the flags appear only after idling the main looper,
        // and both hide-navigation and immersive-sticky must be set.
        shadowOf(Looper.getMainLooper()).idle();
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Test
    public void shareCopyAndToast() throws Exception {
        AppActivity activity = launch(launcherIntent());
        PlatformWrapper platform = activity.platformWrapper;
        platform.openURL("https://example.com/news");
        // openURL starts its ACTION_VIEW intent from a posted runnable, hence the idle.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        // share wraps a SEND intent carrying the text in a chooser titled with title.
        // copy2Clipboard puts text on the clipboard and toasts the label.
        platform.share("{\"msg\":\"Play with me\",\"title\":\"Share with\"}");
        platform.copy2Clipboard("{\"label\":\"Code copied\",\"text\":\"ABC123\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast());

        // Without a title no chooser starts, and a toast is shown instead.
        platform.share("{\"msg\":\"no title\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Device not support share content", ShadowToast.getTextOfLatestToast());
        platform.showToast("Hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsAndMailOpenTheirApps() throws Exception {
        AppActivity activity = launch(launcherIntent());
        PlatformWrapper platform = activity.platformWrapper;
        // A launchSMS call without a body starts nothing, which is why only three SENDTO intents
        // come back.
        platform.launchSMS("{\"phoneNo\":\"0904\"}");
        platform.launchSMS("{\"phoneNo\":\"0901\",\"body\":\"launch\"}");
        platform.sendSMS("{\"phoneNo\":\"0902\",\"msg\":\"send\"}");
        // sendMessage takes the keys recipent and message, unlike sendSMS's phoneNo and msg. All
        // three calls build smsto: URIs with an sms_body extra.
        platform.sendMessage("{\"recipent\":\"0903\",\"message\":\"message\"}");
        // Started activities come back newest first.
        String[][] sms = {{"smsto:0903", "message"}, {"smsto:0902", "send"}, {"smsto:0901", "launch"}};
        for (String[] expected : sms) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, intent.getAction());
            assertEquals(expected[0], intent.getDataString());
            assertEquals(expected[1], intent.getStringExtra("sms_body"));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With isHtmlText true, the body goes into EXTRA_HTML_TEXT of a mailto: intent wrapped in
        // a chooser.
        platform.sendEmail("{\"email\":\"a@example.com\",\"subject\":\"Hi\",\"body\":\"<b>x</b>\","
                + "\"chooserTitle\":\"Mail with\",\"isHtmlText\":true}");
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:a@example.com", mail.getDataString());
        assertEquals("<b>x</b>", mail.getStringExtra(Intent.EXTRA_HTML_TEXT));
        // launchMail takes no address and sends the subject with type text/html.
        platform.launchMail("{\"body\":\"Help\",\"subject\":\"Support\"}");
        Intent support = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Support", support.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text/html", support.getType());
    }

    @Test
    public void sendDeepLinkSharesLinkAndImage() throws Exception {
        AppActivity activity = launch(launcherIntent());
        PlatformWrapper platform = activity.platformWrapper;
        JSONObject info = new JSONObject().put("link", "https://example.com/join").put("description", "Join me")
                .put("titleDialog", "Invite").put("direct_package", "com.example.missing");
        platform.sendDeepLink(info.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        info.remove("direct_package");
        // The attached stream then points to a file named share_image.png, not to the source image
        // path.
        info.put("imageUrl", new File("src/main/res/mipmap/ic_notification.png").toURI().toString());
        platform.sendDeepLink(info.toString());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the description, a newline, then the link.
        assertEquals("Join me\nhttps://example.com/join", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("share_image.png"));
    }

    @Test
    public void trackerStartsOnceAndSendsInstallSourcesOnce() throws Exception {
        // A referrer stored in the tracker's prefs before launch contains gclid, and it is later
        // reported as installSource google_ads.
        app.getSharedPreferences("gsn_tracker_sdk", 0).edit()
                .putString("gsn_tracker_sdk_referrer", "utm_source=google&gclid=abc").commit();
        // The static sourceFB is set before launch. sendTrackingSourceFB later sends it as
        // installSourceFB, and the source tag in getSourceInfo becomes FB.
        PlatformWrapper.sourceFB = "fb_campaign";
        AppActivity activity = launch(launcherIntent());
        PlatformWrapper platform = activity.platformWrapper;
        // The tracker does not start at launch.
        assertFalse(logs("GSNTracker").contains("initTracker"));

        // App info lacking the other keys starts nothing.
        platform.initializeGSNTracker("{\"gsnAppName\":\"\"}");
        assertFalse(logs("GSNTracker").contains("initTracker"));
        String appInfo = "{\"gsnAppName\":\"\",\"gsnAppVersion\":\"\",\"gsnPartnerId\":\"\",\"locate\":\"vn\"}";
        platform.initializeGSNTracker(appInfo);
        // The second identical call adds no lines, so initialisation happens once.
        platform.initializeGSNTracker(appInfo);
        PlatformWrapper.sendTrackingSourceFB(activity);
        // A later referrer adds no line, so only one installSource line appears.
        platform.onInstallReferrer("gclid=again");
        // With gsnAppName empty, the app name becomes cocosgame_vn from locate vn, the version is
        // gsn_ plus version code 105, and the partner id is organic.
        assertEquals("initTracker [org.cocos2dx.plugin]\nsetPartnerID [organic]\nsetAppInfo [cocosgame_vn, gsn_105]\n"
                + "changeLocalURL [2]\nsendTracking []\nsetEnableLog [true]\ninstallSourceFB [fb_campaign]\n"
                + "installSource [google_ads]\n", logs("GSNTracker"));
        assertEquals("organic;false;FB;105;105;org.cocos2dx.plugin", platform.getSourceInfo());
    }

    @Test
    public void eventsReachTheTracker() throws Exception {
        PlatformWrapper platform = launch(launcherIntent()).platformWrapper;
        platform.trackLoginGSN("{\"accountId\":\"42\",\"accountType\":\"zing\",\"openAccount\":\"o42\",\"zingName\":\"neo\"}");
        // A login missing the other keys logs no line and leaves PluginWrapper.userId at 42.
        platform.trackLoginGSN("{\"accountId\":\"43\"}");
        platform.logScreenView("{\"screen\":\"lobby\",\"extra\":\"e\"}");
        platform.logGameStep("{\"stepName\":\"s\",\"startOrEnd\":\"start\",\"stepStatus\":\"ok\",\"duration\":\"3\",\"extraData\":\"x\"}");
        platform.logCustom("{\"name\":\"n\",\"extra\":\"x\"}");
        platform.logUpdateError("e1");
        platform.logImageLoadFail("a.png");
        // logLoginFail takes a JSONObject rather than a string and logs Param1 to Param4 in order.
        platform.logLoginFail(new JSONObject("{\"Param1\":\"1\",\"Param2\":\"2\",\"Param3\":\"3\",\"Param4\":\"4\"}"));
        platform.setGSNTrackerSource("src");
        platform.setGSNTrackerPartnerId("pid");
        platform.setTimeAliveIntervalGSNTracker(5);
        // logPortalPlayGame logs activeGame, then setAppInfo with an empty name, as the expected
        // lines show.
        platform.logPortalPlayGame("g7");
        platform.logBackToPortal();
        // portalTrackInstallGame returns true and logs installGame with the third-party source,
        // the given id, and portal_ plus the version name.
        assertTrue(platform.portalTrackInstallGame("p9"));
        platform.logLoadStart();
        platform.logLoadSuccess(true);
        // logLoadSuccess is logged asynchronously, so the test polls up to 50 times, 100 ms apart
        // (five seconds in all), before reading the logs.
        for (int i = 0; i < 50 && !logs("GSNTracker").contains("logLoadSuccess"); i++) {
            Thread.sleep(100);
        }
        assertEquals("42", PluginWrapper.userId);
        String lines = logs("GSNTracker");
        assertTrue(lines, lines.startsWith("login [42, zing, o42, neo]\nlogScreenView [lobby, e]\n"
                + "logGameStep [s, start, ok, 3, x]\nlogCustom [n, x]\nlogUpdateError [e1]\nlogImageLoadFail [a.png]\n"
                + "logLoginFail [1, 2, 3, 4]\ninstall [src]\nsetPartnerID [pid]\nsetTimeAliveInterval [5]\n"
                + "activeGame [g7, gsn_105]\nsetAppInfo [, gsn_105]\ninstallGame [organic, p9, portal_1.0.5]\n"));
        // The load lines are checked only at the end, not at a fixed position after installGame.
        assertTrue(lines, lines.endsWith("logLoadStart []\nlogLoadSuccess [true]\n"));
    }
}
