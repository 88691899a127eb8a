/*
 * Exposes Android device, storage, telephony, sharing, notification, permission and analytics
 * calls to the game's script layer, many of them taking a JSON string of named fields. The
 * constructor gathers device facts and caches them in fields that later getters return: SIM data,
 * mail account, external path, first version code and advertising id. It also picks and persists
 * the asset-download storage location, opens the notification store, and starts GSNTracker when
 * manifest meta-data names an app. Install-source reporting is gated by the static
 * isGsnTrackerInit flag and by once-only flags in SharedPreferences, so the referrer callback and
 * the tracker start can happen in either order. Permission requests finish in
 * onRequestPermissionsResult, which reports the outcome back to script through the JavaScript
 * bridge.
 */
package org.cocos2dx.plugin;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.gsn.tracker.GSNTracker;
import com.gsn.tracker.IGSNListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.plugin.notification.NotifyAdapter;
import org.cocos2dx.plugin.notification.NotifyItem;
import org.cocos2dx.plugin.notification.NotifyReceiver;
import org.cocos2dx.plugin.utils.CSTool;
import org.cocos2dx.plugin.utils.Crashlytic;
import org.cocos2dx.plugin.utils.EmulatorDetector;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with PluginWrapper in the constructor as a PluginListener, whose callbacks are the
 * overrides near the end, and acts as an IGSNListener, whose onInstallReferrer receives a referrer
 * URL.
 */
public class PlatformWrapper implements PluginListener, IGSNListener {
    static final String TAG = "CocosPlatform";
    /**
     * Gates only LogD; LogE and the direct Log calls throughout the class always print.
     */
    static boolean bDebug = true;
    /**
     * Overwritten by every constructor call, so it holds the context of the most recently
     * constructed wrapper.
     */
    public static Context gContext;
    // ===========================================================
    // Variables
    // ===========================================================
    public final int PluginType = 5;
    /**
     * SharedPreferences file holding the asset-folder choice, the cached advertising id, the first
     * version code ("fvcd") and the cached isExternalSource flag.
     */
    public static final String PREF_FILE_NAME = "PlatformPrefs";
    private static final String PREF_KEY_TYPE_OF_FOLDER_ASSETS_ID = "type_folder_assets_id";
    private static final String PREF_KEY_AAID = "aaid_key";
    /**
     * Static, so it is shared by all instances. Once any instance starts the tracker, later
     * initGSNTracker calls return early, and the two static send methods report nothing while it
     * is false.
     */
    private static boolean isGsnTrackerInit = false;
    /**
     * This class only reads typeCameFrom, sourceFB and extraDataNotification. They keep their
     * initial values unless something writes these public statics.
     */
    public static int typeCameFrom = 0;
    public static String sourceFB = "";
    /**
     * Cached install referrer. An empty value makes getInstallReferrer reload it from preferences
     * and makes sendTrackingSourceFromInstallReferrer do nothing.
     */
    public static String installReferredLink = "";
    public static String extraDataNotification = "";
    public static String deepLink = "";
    /**
     * Filled from the preference cache or from the background lookup in requestAAID. Until that
     * lookup finishes it stays empty, and getAAID returns that empty string.
     */
    public static String advertisingId = "";

    private static final int TYPE_FOLDER_ASSETS_NONE = -1;
    private static final int TYPE_FOLDER_ASSETS_INTERNAL = 0;
    private static final int TYPE_FOLDER_ASSETS_EXTERNAL = 1;
    /**
     * Set during construction by initFolderDownloadAssets. getFolderUpdateAssets can later lower
     * it to internal for this instance if external storage throws.
     */
    private int typeOfFolderAssets = TYPE_FOLDER_ASSETS_NONE; // 0 internal , 1 external

    /**
     * Passed to ActivityCompat.requestPermissions and matched in onRequestPermissionsResult.
     * Results that carry any other code are ignored here.
     */
    public static final int RQ_PERMISSION_CODE = 2101;

    public Context mContext = null;

    /**
     * mContext is assigned first because every later step reads it. getInstallReferrer runs before
     * initGSNTracker, so installReferredLink is already loaded from preferences when the tracker
     * start tries to report the referrer source. Each risky step sits in its own try block, so one
     * failure does not stop the others.
     */
    public PlatformWrapper(Context context) {

        this.mContext = context;
        gContext = context;
        // The registration is what later routes permission results into
        // onRequestPermissionsResult, which tells script whether requestPermissions succeeded.
        PluginWrapper.addListener(this);
        getTelcoInfo();
        getInstallReferrer();
        saveFirstVersionCode();

        // Keeps the first device account whose name matches the email pattern. It stays empty if
        // no account matches or if reading the accounts throws.
        mailAccount = "";
        try {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(mContext).getAccounts();

            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    mailAccount = account.name;
                    break;
                }
            }
        } catch (Exception e) {
        }

        try {
            // getExternalFilesDir may return null when no external storage is available. The
            // dir.exists call then throws, and externalDataPath keeps its empty default.
            File dir = this.mContext.getExternalFilesDir(null);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            this.externalDataPath = dir.getAbsolutePath();
        } catch (Exception e) {
        }

        try {
            // Opens the notification database used by addNotify and cancelAllNotification. If
            // opening fails, mDbAdapter can be left null or unopened, and those methods then end
            // in their own catch blocks.
            if (mDbAdapter == null) {
                mDbAdapter = new NotifyAdapter(this.mContext);
                mDbAdapter.open();
            }

        } catch (Exception e) {
        }

        // Must run before any getFolderUpdateAssets or update-asset size call, because those
        // branch on typeOfFolderAssets.
        initFolderDownloadAssets();
        // The tracker starts automatically only when the manifest names an app. Otherwise script
        // can start it later through initializeGSNTracker. The flag is also set inside
        // initGSNTracker itself.
        String name = getMetaDataValue("GSNTrackerAppName");
        if (name != null && !name.isEmpty()) {
            initGSNTracker(getMetaDataValue("GSNTrackerAppName"), getVersionForGSNTracker(), getMetaDataValue("GSNTrackerPartnerID"));
            isGsnTrackerInit = true;
        }

        try {
            // Emulator detection and the advertising id lookup each log their failures and are
            // otherwise skipped, so construction still completes.
            initEmulatorDetector();
        } catch (Exception e) {
            Log.e(getClass().getName(), "EmulatorDetector " + e.getMessage());
        }

        try {
            requestAAID();
        } catch (Exception e) {
            Log.e(getClass().getName(), "AAID " + e.getMessage());
        }
    }

    /**
     * Logs the message together with the stack trace regardless of bDebug, and also prints the
     * trace to standard error.
     */
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (PlatformWrapper.bDebug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * A non-empty cached id is used at once. Otherwise an AsyncTask runs the advertising-id client
     * off the main thread, and onPostExecute stores the result on the main thread. A failed lookup
     * produces and caches an empty string, which the next construction treats as missing, so it
     * tries again.
     */
    private void requestAAID() {
        final Context context = mContext;
        SharedPreferences prefs = context.getSharedPreferences(PlatformWrapper.PREF_FILE_NAME, Context.MODE_PRIVATE);
        String aaid = prefs.getString(PREF_KEY_AAID, "");
        if (!aaid.isEmpty()) {
            advertisingId = aaid;
            Log.d(TAG, "req AAID: " + advertisingId);
            return;
        }
        AsyncTask<String, Void, String> getTask = new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... params) {
                // AAID
                String adId = "";
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    adId = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return adId;
            }

            @Override
            protected void onPostExecute(String aaid) {
                // Runs on the UI thread after doInBackground. Any getAAID call made before this
                // point returns the old, empty value.
                advertisingId = aaid;
                Log.d(TAG, "req AAID 1: " + advertisingId);
                SharedPreferences.Editor editor = context.getSharedPreferences(PlatformWrapper.PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
                editor.putString(PREF_KEY_AAID, aaid).apply();
                editor.commit();
            }
        };
        getTask.execute();
    }

    public String getAAID() {
        return advertisingId;
    }

    private NotifyAdapter mDbAdapter = null;

    /**
     * Starts the tracker once per process. appName and appVersion go to setAppInfo, and partner
     * goes to setPartnerID.
     */
    private void initGSNTracker(String appName, String appVersion, String partner) {
        // Because of this early return, only the first successful call in the process configures
        // the tracker. For example, if the constructor already started it from meta-data, a later
        // initializeGSNTracker call has no effect, and its name, version and partner are dropped.
        if (isGsnTrackerInit) {
            return;
        }
        // Server index comes from the GSNTrackerServer meta-data, compared case-insensitively.
        // TEST gives 0, two other names give 2 and one gives 3. An empty or unrecognised value
        // keeps the default of 1.
        String gsnServerType = getMetaDataValue("GSNTrackerServer");
        // server index passed to GSNTracker.changeLocalURL
        int defaultServer = 1;
        if (gsnServerType != null && !gsnServerType.isEmpty()) {
            if (gsnServerType.equalsIgnoreCase("TEST")) {
                defaultServer = 0;
            } else if (gsnServerType.equalsIgnoreCase("AMAZON") || gsnServerType.equalsIgnoreCase("SEA")) {
                defaultServer = 2;
            } else if (gsnServerType.equalsIgnoreCase("INDIA")) {
                defaultServer = 3;
            }
        }

        // mContext must be an Activity here. The cast throws otherwise, and nothing in this method
        // catches it.
        GSNTracker.initTracker((Activity) mContext);

        // Partner, app info and server choice are all applied before sendTracking, which is the
        // first tracking call this method makes.
        GSNTracker.setPartnerID(partner);

		/* Enter app name and app version to track
         * */
        GSNTracker.setAppInfo(appName, appVersion);

        GSNTracker.changeLocalURL(defaultServer);

		/* Send first tracking to server
		 * */
        GSNTracker.sendTracking();

        //code below to print log statements for debugging purpose
        //will enable logs
        GSNTracker.setEnableLog(true);
        // The flag must be true before the two sends below, because each returns at once while it
        // is false. With it set, they report any FB source or referrer that arrived before the
        // tracker started.
        isGsnTrackerInit = true;
        sendTrackingSourceFB(mContext);
        sendTrackingSourceFromInstallReferrer(mContext);
    }

    /**
     * Forwards the interval in minutes unchanged to GSNTracker.
     */
    public void setTimeAliveIntervalGSNTracker(int timeInMin) {
        GSNTracker.setTimeAliveInterval(timeInMin);
    }

    /**
     * Produces the partner-prefixed version code. For example, GSNTrackerPartner "abc" with
     * version code 42 gives "abc_42", and a missing partner gives "42".
     */
    private String getVersionForGSNTracker() {
        String partner = getMetaDataValue("GSNTrackerPartner");
        if (partner != null && !partner.isEmpty()) {
            return partner + "_" + String.valueOf(getVersionCode());
        }
        return String.valueOf(getVersionCode());
    }

    // ===========================================================
    // Methods
    // ===========================================================
    private void initFolderDownloadAssets() {
        // On first run the larger free space wins, and the choice is persisted so later runs reuse
        // it. For example, 5000 MB internal and 3000 MB external picks internal, while equal sizes
        // pick external. If external storage is unmounted it measures -1, so internal wins even
        // when the internal measure fails and returns 0.
        SharedPreferences pre = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        int typeId = pre.getInt(PREF_KEY_TYPE_OF_FOLDER_ASSETS_ID, TYPE_FOLDER_ASSETS_NONE);
        if (typeId == TYPE_FOLDER_ASSETS_NONE) {
            long freeExternalSize = getAvailableExternalMemorySize();
            long freeInternalSize = getAvailableInternalMemorySize();
            if (freeInternalSize > freeExternalSize) {
                typeId = TYPE_FOLDER_ASSETS_INTERNAL;
            } else {
                typeId = TYPE_FOLDER_ASSETS_EXTERNAL;
            }
            Log.i("Platform", "freeExternalSize: " + freeExternalSize + ", freeInternalSize: " + freeInternalSize + ", folderType: " + typeId);
            SharedPreferences.Editor editor = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
            editor.putInt(PREF_KEY_TYPE_OF_FOLDER_ASSETS_ID, typeId);
            editor.commit();
        }
        // A stored external choice is rechecked at each start. When external storage now reports
        // -1 (not mounted, or an error), the choice is rewritten to internal permanently.
        if (typeId == TYPE_FOLDER_ASSETS_EXTERNAL) {
            int freeExternalSize = getAvailableExternalMemorySize();

            // check external is write able
            if (freeExternalSize < 0) {
                // -> Set internal data
                SharedPreferences.Editor editor = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
                editor.putInt(PREF_KEY_TYPE_OF_FOLDER_ASSETS_ID, TYPE_FOLDER_ASSETS_INTERNAL);
                editor.commit();
                typeId = TYPE_FOLDER_ASSETS_INTERNAL;
            }
        }
        typeOfFolderAssets = typeId;
    }

    // ===========================================================
    // funtion
    // ===========================================================
    private Context getContext() {
        // Both accessors return the constructor's context; getActivity adds an unchecked cast that
        // throws if the context is not an Activity.
        return mContext;
    }

    private Activity getActivity() {
        return (Activity) mContext;
    }

    /**
     * Never assigned in this class, so getIMEI always returns the empty default.
     */
    private String imei = "";

    /**
     * The cached telephony, account and path fields are filled once during construction, and these
     * getters only return them.
     */
    public String getIMEI() {
        return imei;
    }

    private String phoneNumber = "";

    public String getPhoneNumber() {
        return phoneNumber;
    }

    private String mailAccount = "";

    public String getMailAccount() {
        return mailAccount;
    }

    private String externalDataPath = "";

    public String getExternalDataPath() {
        return externalDataPath;
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Converts bytes to whole megabytes by dividing by 1048576 (1024 x 1024). For example,
     * 3221225472 available bytes gives 3072. Any failure returns 0.
     */
    public int getAvailableRAM() {
        int av = 0;
        try {
            ActivityManager actManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            av = (int) (memInfo.availMem / 1048576L); // convert bytes to megabytes
        } catch (Exception ignored) {
        }
        return av;
    }

    /**
     * Records the version code only the first time any version runs, under key "fvcd", so upgrades
     * keep the original value. A 0 from a failed lookup is not stored, leaving the next start to
     * try again.
     */
    private void saveFirstVersionCode() {
        SharedPreferences pre = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (!pre.contains("fvcd")) {
            int firstVersionCode = getVersionCode();
            if (firstVersionCode == 0) {
                // Get verison code fail. Do not save
                return;
            }

            SharedPreferences.Editor editor = pre.edit();
            editor.putInt("fvcd", firstVersionCode);
            editor.commit();
        }
    }

    /**
     * Returns the stored first version code. If none was ever saved, it falls back to the current
     * version code, so a fresh install reports the same value for both.
     */
    public int getFirstVersionCode() {
        SharedPreferences pre = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return pre.getInt("fvcd", getVersionCode());
    }

    /**
     * Returns 0 when the package lookup fails. saveFirstVersionCode relies on that value to skip
     * saving.
     */
    public int getVersionCode() {
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // lay phien ban hien tai
    public String getAppVersion() {
        PackageInfo pinfo;
        try {
            pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0.1";
    }

    // lay ngay cai dat
    public String getFirstInstallDate() {
        try {
            long firstInstallTime = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).firstInstallTime;

            Date firstInstallDate = new Date(firstInstallTime);

            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            return formatter.format(firstInstallDate);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Returns 1 when mobile data is connected or connecting, 2 for Wi-Fi only, and 0 otherwise or
     * on error. Mobile wins when both are up.
     */
    public int getConnectionStatus() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobileInfo, wifiInfo;
            boolean isMobileConnected, isWifiConnected;
            mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null) {
                isMobileConnected = mobileInfo.isConnectedOrConnecting();
            } else {
                isMobileConnected = false;
            }
            wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                isWifiConnected = wifiInfo.isConnectedOrConnecting();
            } else {
                isWifiConnected = false;
            }
            if (isMobileConnected)
                return 1;

            if (isWifiConnected)
                return 2;
        } catch (Exception ignored) {
        }

        return 0;
    }

    /**
     * Measures free space on the data partition in whole megabytes. Devices at JELLY_BEAN_MR2 or
     * later use the long StatFs getters, older ones the int getters. For example, 262144 free
     * blocks of 4096 bytes gives 1073741824 bytes, which is 1024 MB. Errors return 0.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int getAvailableInternalMemorySize() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();
                return (int) (availableBlocks * blockSize / (1024 * 1024));
            } else {
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                return (int) (availableBlocks * blockSize / (1024 * 1024));
            }


        } catch (Exception ignore) {

        }
        return 0;
    }

    /**
     * Same calculation as the available size, but using the total block count of the data
     * partition. Errors return 0.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int getTotalInternalMemorySize() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = stat.getBlockSizeLong();
                long totalBlocks = stat.getBlockCountLong();

                return (int) (totalBlocks * blockSize / (1024 * 1024));
            } else {
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();

                return (int) (totalBlocks * blockSize / (1024 * 1024));
            }

        } catch (Exception ignore) {

        }
        return 0;
    }

    /**
     * Measures free megabytes in the app's external files directory. Returns -1 when storage is
     * not mounted or on any error; initFolderDownloadAssets reads that -1 as unusable.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int getAvailableExternalMemorySize() {
        try {
            if (externalMemoryAvailable()) {
                File ExternalDir = mContext.getExternalFilesDir(null);
                StatFs stat = new StatFs(ExternalDir.getPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    long blockSize = stat.getBlockSizeLong();
                    long availableBlocks = stat.getAvailableBlocksLong();
                    return (int) (availableBlocks * blockSize / (1024 * 1024));
                } else {
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    return (int) (availableBlocks * blockSize / (1024 * 1024));
                }


            } else
                return -1;
        } catch (Exception ignore) {
            return -1;
        }

    }

    /**
     * Same calculation over total external blocks. Unlike the available-size method it has no
     * catch, so a StatFs or null-directory failure propagates to getTotalUpdateAssetMemorySize and
     * its caller.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File ExternalDir = mContext.getExternalFilesDir(null);
            StatFs stat = new StatFs(ExternalDir.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = stat.getBlockSizeLong();
                long totalBlocks = stat.getBlockCountLong();
                return (int) (totalBlocks * blockSize / (1024 * 1024));
            } else {
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();

                return (int) (totalBlocks * blockSize / (1024 * 1024));
            }

        } else
            return -1;
    }

    /**
     * True only for the MEDIA_MOUNTED state, so read-only or removed storage counts as
     * unavailable.
     */
    public boolean externalMemoryAvailable() {
        try {
            return android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Both sources are raw manifest meta-data strings, and each is empty when the key is absent.
     */
    public String getDownloadSource() {
        return getMetaDataValue("downloadSource");
    }

    public String getThirdPartySource() {
        return getMetaDataValue("GSNTrackerPartnerID");
    }

    /**
     * Returns the absolute path of a named subfolder in the chosen storage. On external storage a
     * new folder also gets an empty .nomedia file, which keeps media scanners out. The file is
     * created only when mkdir succeeds, so an existing folder is left as is.
     */
    public String getFolderUpdateAssets(String nameFolder) {
        try {
            if (typeOfFolderAssets == TYPE_FOLDER_ASSETS_EXTERNAL) {
                File dir = mContext.getExternalFilesDir(null);
                File folder = new File(dir.getAbsolutePath() + "/" + nameFolder);
                if (!folder.exists()) {
                    if (folder.mkdir()) {
                        Log.i("platform", "Create .nomedia");
                        File nomediaFile = new File(folder.getAbsolutePath() + "/.nomedia");
                        if (!nomediaFile.exists()) {
                            nomediaFile.createNewFile();
                        }
                    }
                }
                return folder.getAbsolutePath();
            }
        } catch (Exception e) {
            // Any exception on the external path switches this instance to internal storage
            // without persisting the change. Execution then falls through to the internal branch,
            // so the caller still gets a path.
            typeOfFolderAssets = TYPE_FOLDER_ASSETS_INTERNAL;
        }
        if (typeOfFolderAssets == TYPE_FOLDER_ASSETS_INTERNAL) {
            File folder = new File(mContext.getFilesDir().getAbsolutePath() + "/" + nameFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return folder.getAbsolutePath();
        }
        // Reached only when typeOfFolderAssets is neither internal nor external.
        return "";
    }

    public int getTotalUpdateAssetMemorySize() {
        // Any stored type other than none and internal is treated as external.
        if (typeOfFolderAssets == TYPE_FOLDER_ASSETS_NONE) {
            return -1;
        } else if (typeOfFolderAssets == TYPE_FOLDER_ASSETS_INTERNAL) {
            return getTotalInternalMemorySize();
        } else {
            return getTotalExternalMemorySize();
        }
    }

    /**
     * Same dispatch as the total-size method, but the available-size helpers already return -1 or
     * 0 on failure, and the extra catch also maps anything else to -1.
     */
    public int getAvailableUpdateAssetMemorySize() {
        try {
            if (typeOfFolderAssets == TYPE_FOLDER_ASSETS_NONE) {
                return -1;
            } else if (typeOfFolderAssets == TYPE_FOLDER_ASSETS_INTERNAL) {
                return getAvailableInternalMemorySize();
            } else {
                return getAvailableExternalMemorySize();
            }
        } catch (Exception exception) {
            return -1;
        }


    }

    /**
     * Expects JSON with required contentText and time, a millisecond epoch value. sound,
     * contentTitle, contentInfo, subText, useVibration and extraData are optional. A missing
     * required field or a bad time throws, is caught, and nothing is saved.
     */
    public void addNotify(String infoNotify) {
        Log.i("platform", "addNotify:" + infoNotify);
        try {
            JSONObject dataInfo = new JSONObject(infoNotify);
            String content = dataInfo.getString("contentText");
            long time = dataInfo.getLong("time");
            Date date = new Date(time);
            String dateString = date.toLocaleString(); // date to date String
            Log.i("platform", "addNotify:" + dateString);
            PackageManager packageManager = mContext.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getContext().getPackageName(), 0);
            String titleGame = (String) packageManager.getApplicationLabel(applicationInfo);
            // This method only stores the item through the adapter. It sends no broadcast itself;
            // showNotify is the call that signals NotifyReceiver.
            NotifyItem notify = mDbAdapter.getNewAlarm();
            notify.set("_text", content);
            notify.set("_time", time);
            Resources res = packageManager.getResourcesForApplication(getContext().getPackageName());
            // getIdentifier returns 0 when the app has no ic_notification mipmap, and the
            // application icon is used instead.
            int resId = res.getIdentifier("ic_notification", "mipmap", getContext().getPackageName());
            if (resId != 0) {
                notify.set("_smallIcon", resId);
            } else {
                notify.set("_smallIcon", applicationInfo.icon);
            }

            if (dataInfo.has("sound")) {
                notify.set("_sound", dataInfo.getString("sound"));
            }
            // Title precedence: the JSON contentTitle first, then a name set by portalSetGameName,
            // then the application label.
            if (dataInfo.has("contentTitle")) {
                notify.set("_title", dataInfo.getString("contentTitle"));
            } else if (!gameName.isEmpty()) {
                notify.set("_title", gameName);
            } else {
                notify.set("_title", titleGame);
            }
            if (dataInfo.has("contentInfo")) {
                notify.set("_info", dataInfo.getString("contentInfo"));
            }
            if (dataInfo.has("subText")) {
                notify.set("_subText", dataInfo.getString("subText"));
            }
            if (dataInfo.has("useVibration")) {
                notify.set("_useVibration", dataInfo.getBoolean("useVibration"));
            }
            if (dataInfo.has("extraData")) {
                notify.set("_extraData", dataInfo.getString("extraData"));
            }
            mDbAdapter.saveNotification(notify);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the change_notification action to NotifyReceiver. Any rescheduling is left to that
     * receiver.
     */
    public void showNotify() {
        try {
            Log.i("platform", "showNotify");
            Intent intent = new Intent(mContext, NotifyReceiver.class).setAction("change_notification");
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stored rows are deleted before the stop_notification broadcast goes out, so the receiver
     * finds an empty store when it handles the broadcast.
     */
    public void cancelAllNotification() {
        try {
            Log.i("platform", "cancelAllNotification");
            mDbAdapter.deleteAllNotification();
            Intent intent = new Intent(mContext, NotifyReceiver.class).setAction("stop_notification");
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a missing storeType gives 0, while a failed
     * package lookup gives -1.
     */
    public int getStoreType() {
        return getMetaDataIntValue("storeType");
    }

    // get device id to trackingGSN
    public String getDeviceID() {
        String device_id = Settings.Secure.getString(
                mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        LogD("GSN: DeviceId => " + device_id);
        return device_id;
    }

    /**
     * Needs accountId, accountType, openAccount and zingName. A missing key throws before either
     * PluginWrapper.userId or the tracker login changes.
     */
    public void trackLoginGSN(String msg) {

        try {
            JSONObject userInfo = new JSONObject(msg);
            String accountID = userInfo.getString("accountId");
            String accountType = userInfo.getString("accountType");
            String openAccountID = userInfo.getString("openAccount");
            String accountPlatform = userInfo.getString("zingName");
            PluginWrapper.userId = accountID;
            GSNTracker.login(accountID, accountType, openAccountID, accountPlatform);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // user define method
    public int getMetaDataIntValue(String key) {
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle value = ai.metaData;
            return value.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns "" for a missing key. Non-string values such as an integer 5 fail the String cast
     * and come back as "5" through toString.
     */
    public String getMetaDataValue(String key) {
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle value = ai.metaData;
            if (!value.containsKey(key)) {
                return "";
            }
            Object object = value.get(key);
            String sValue;
            try {
                sValue = (String) object;
            } catch (ClassCastException e) {
                sValue = object.toString();
            }
            return sValue;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String simOperator = "";

    private String simOperatorName = "";

    private int simState = TelephonyManager.SIM_STATE_UNKNOWN;

    /**
     * Records the SIM state every time, and the operator code and name only when the SIM is ready.
     * It runs during construction and again after READ_PHONE_STATE is granted, so fields filled on
     * the first run can be refined on the second.
     */
    @SuppressLint("NewApi")
    private void getTelcoInfo() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            simState = telephonyManager.getSimState();
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                simOperator = telephonyManager.getSimOperator();
                simOperatorName = telephonyManager.getSimOperatorName();
            }


            // Phone count and per-subscription numbers are read only on API 22 or later, and the
            // numbers only when READ_PHONE_STATE is held. Otherwise phone1 and phone2 keep their
            // empty defaults.
            if (Build.VERSION.SDK_INT >= 22) {
                phoneCount = telephonyManager.getPhoneCount();
                Log.i("TelephonyManager", "getPhoneCount: " + phoneCount);
                Log.i("TelephonyManager", "version Android: " + Build.VERSION.SDK_INT + "|" + Build.VERSION_CODES.LOLLIPOP_MR1);
                Log.i("TelephonyManager", "check");
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    SubscriptionManager subscriptionManager = SubscriptionManager.from(mContext);
                    List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    Log.i("TelephonyManager", "SubscriptionInfo: " + subscriptionInfoList);
                    for (SubscriptionInfo info : subscriptionInfoList) {
                        String phoneNo = info.getNumber();
                        int mcc = info.getMcc();
                        int mnc = info.getMnc();

                        // The first subscription fills phone1, and every later one overwrites
                        // phone2, so with three SIMs phone2 holds the last one listed. Because
                        // phone1 is still set on a later run, a repeated call sends all
                        // subscriptions to phone2.
                        if (phone1.equals("")) {
                            phone1 = phoneNo;
                            phone1MNC = Integer.toString(mcc) + Integer.toString(mnc);
                            // Pads single-digit MNCs with a zero: MCC 310 with MNC 5 gives "31005"
                            // rather than "3105", while MNC 12 gives "31012".
                            if (mnc < 10) {
                                phone1MNC = Integer.toString(mcc) + "0" + Integer.toString(mnc);
                            }
                        } else {
                            phone2 = phoneNo;
                            phone2MNC = Integer.toString(mcc) + Integer.toString(mnc);
                            if (mnc < 10) {
                                phone2MNC = Integer.toString(mcc) + "0" + Integer.toString(mnc);
                            }
                        }
                    }
                }
            }

            // getLine1Number may return null or an empty string, and getPhoneNumber passes either
            // through unchanged.
            phoneNumber = telephonyManager.getLine1Number(); // bind phone number
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int phoneCount = 1;
    private String phone1 = "";
    private String phone1MNC = "";
    private String phone2 = "";
    private String phone2MNC = "";

    private CSTool csTool = null;

    /**
     * The CSTool is created lazily on first use and reused by later calls on this instance.
     */
    public void openCSApplication(String appName) {
        if (csTool == null) {
            csTool = new CSTool(this);
        }
        csTool.startApplication(appName);
    }

    /**
     * GET_ACTIVITIES is only the lookup flag. Any exception, including a package not found, yields
     * 0, and a found package yields 1.
     */
    public int isInstalledApp(String app) {
        PackageManager pm = mContext.getPackageManager();
        boolean isInstalled;
        try {
            pm.getPackageInfo(app, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (Exception e) {
            isInstalled = false;
        }
        return isInstalled ? 1 : 0;
    }

    public int typeOfAppLaunched() {
        return typeCameFrom;
    }

    public String getNotificationExtraData() {
        return extraDataNotification;
    }


    /**
     * The tracker call runs on a new thread after a 500 ms sleep, and logLoadSuccess waits 1000
     * ms, so the two stay in order when called together. If the sleep is interrupted, that event
     * is not logged.
     */
    public void logLoadStart() {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500);
                    GSNTracker.logLoadStart();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    public void logLoadSuccess(final boolean skipUpdate) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                    GSNTracker.logLoadSuccess(skipUpdate);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    public void logUpdateError(String nameError) {
        Log.i("gsn", "logUpdateError: " + nameError);
        GSNTracker.logUpdateError(nameError);
    }

    /**
     * Needs Param1 to Param4. The four values go both to GSNTracker and, joined into one line, to
     * the Crashlytic log.
     */
    public void logJSError(JSONObject info) {
        try {
            String param1 = info.getString("Param1");
            String param2 = info.getString("Param2");
            String param3 = info.getString("Param3");
            String param4 = info.getString("Param4");
            Log.i("gsn", "logJSError: " + param1 + ", " + param2 + ", " + param3 + ", " + param4);
            GSNTracker.logJSError(param1, param2, param3, param4);
            logCrashlytics("JSError: " + param1 + ", " + param2 + ", " + param3 + ", " + param4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logImageLoadFail(String nameFile) {
        GSNTracker.logImageLoadFail(nameFile);
    }

    public int GetRequestOrientation() {
        return getActivity().getRequestedOrientation();
    }

    /**
     * Needs Param1 to Param4. A missing key skips the log entirely.
     */
    public void logLoginFail(JSONObject info) {
        try {
            String param1 = info.getString("Param1");
            String param2 = info.getString("Param2");
            String param3 = info.getString("Param3");
            String param4 = info.getString("Param4");
            GSNTracker.logLoginFail(param1, param2, param3, param4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a fixed portrait or landscape orientation, not the sensor-based variants.
     */
    public void changeOrientation(boolean isPortrait) {
        getActivity().setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void changeOrientationLandscape() {
        LogD("GSN: Landscape");
        changeOrientation(false);
    }

    public void changeOrientationPortrait() {
        LogD("GSN: Landscape");
        changeOrientation(true);
    }

    /**
     * Returns the raw Configuration constant (landscape, portrait or undefined) and logs its name
     * when bDebug is on.
     */
    public int getCurrentOrientation() {
        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogD("Current Orientation: ORIENTATION_LANDSCAPE");
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            LogD("Current Orientation: ORIENTATION_PORTRAIT");
        } else if (currentOrientation == Configuration.ORIENTATION_UNDEFINED) {
            LogD("Current Orientation: ORIENTATION_UNDEFINED");
        }
        return currentOrientation;
    }


    /**
     * SIM state as captured by the latest getTelcoInfo run; it starts as SIM_STATE_UNKNOWN.
     */
    public int getSimState() {
        return simState;
    }


    public String getSimOperator() {
        return simOperator;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    /**
     * Queried live each call rather than cached, and returns "" on any error.
     */
    public String getNetworkOperator() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getNetworkOperator();
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Maps three fixed operator codes to display names. Any other code is returned as the raw
     * operator string.
     */
    public String getCarrierName() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = telephonyManager.getNetworkOperator();
            if (carrier.equalsIgnoreCase("45204")) {
                carrier = "Viettel";
            } else {
                if (carrier.equalsIgnoreCase("45201")) {
                    carrier = "Mobifone";
                } else {
                    if (carrier.equalsIgnoreCase("45202")) {
                        carrier = "Vinaphone";
                    } else {
                        carrier = telephonyManager.getNetworkOperator();
                    }
                }
            }
            return carrier;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Needs phoneNo and body. It opens the SMS app prefilled through the smsto URI and extras, but
     * does not send anything itself.
     */
    public void launchSMS(String smsInfo) {
        Log.i("launchSMS", smsInfo);
        try {
            JSONObject object = new JSONObject(smsInfo);
            String phoneNo = object.getString("phoneNo");
            String msg = object.getString("body");
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNo));
            intent.putExtra("address", phoneNo);
            intent.putExtra("sms_body", msg);
            intent.putExtra("exit_on_sent", true);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same intent as launchSMS, but the body is read from "msg" and the intent is started from the
     * activity.
     */
    public void sendSMS(String msg) {
        try {
            JSONObject object = new JSONObject(msg);
            String phoneNo = object.getString("phoneNo");
            String body = object.getString("msg");
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNo));
            intent.putExtra("address", phoneNo);
            intent.putExtra("sms_body", body);
            intent.putExtra("exit_on_sent", true);
            LogD("send sms:" + msg);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A third variant that reads the recipient from "recipent" and the text from "message".
     */
    public void sendMessage(String msg) {
        try {
            JSONObject object = new JSONObject(msg);
            String phoneNo = object.getString("recipent");
            String body = object.getString("message");
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNo));
            intent.putExtra("address", phoneNo);
            intent.putExtra("sms_body", body);
            intent.putExtra("exit_on_sent", true);
            LogD("sendMessage:" + msg);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Uri getLocalBitmapUri(Context context, Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            }
            bmpUri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Needs link, description and titleDialog; imageUrl and direct_package are optional. The share
     * text is the description, a newline, then the link.
     */
    public void sendDeepLink(String sendInfo) {
        try {

            JSONObject object = new JSONObject(sendInfo);

            String deepLink = object.getString("link");
            String msgDesc = object.getString("description");
            String msgTitle = object.getString("titleDialog");
            String imageUrl = object.optString("imageUrl", "");

            LogD("[sendDeepLink], link: " + deepLink);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            String packageApp = object.optString("direct_package", "");
            // When a target package is given, sharing stops with a toast if it is not installed;
            // otherwise the chooser is limited to that package.
            if (packageApp != null && !packageApp.equals("")) {
                if (isInstalledApp(packageApp) == 0) {
                    showToast("App not installed");
                    return;
                } else {
                    shareIntent.setPackage(packageApp);
                }
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, msgDesc + "\n" + deepLink);

            // The image is downloaded synchronously on the calling thread before it is saved for
            // EXTRA_STREAM.
            URL url = new URL(imageUrl);
            Bitmap bitmap;
            try (InputStream input = url.openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(mContext, bitmap));
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            shareIntent.setType("image/*");
            getActivity().startActivity(Intent.createChooser(shareIntent, msgTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    public void showToast(final String notify) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, notify, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Returns the static cache when it is set. Otherwise it reads the referrer from the
     * gsn_tracker_sdk preferences, which this class only reads, and caches the result, even if it
     * is empty.
     */
    public String getInstallReferrer() {
        if (!installReferredLink.isEmpty()) {
            return installReferredLink;
        }
        SharedPreferences pre = mContext.getSharedPreferences("gsn_tracker_sdk", Context.MODE_PRIVATE);
        installReferredLink = pre.getString("gsn_tracker_sdk_referrer", "");
        return installReferredLink;
    }

    /**
     * Empty gsnAppName, gsnAppVersion and gsnPartnerId fall back to manifest meta-data. All four
     * keys, including locate, must be present or the call is dropped. It has no effect if the
     * tracker was already started.
     */
    public void initializeGSNTracker(String appInfo) {
        try {
            JSONObject object = new JSONObject(appInfo);
            String appName = object.getString("gsnAppName");
            if (appName.isEmpty()) {
                appName = getMetaDataValue("GSNTrackerAppMainName");
            }
            String appVersion = object.getString("gsnAppVersion");
            if (appVersion.isEmpty()) {
                appVersion = getVersionForGSNTracker();
            }
            String partner = object.getString("gsnPartnerId");
            if (partner.isEmpty()) {
                partner = String.valueOf(getMetaDataValue("GSNTrackerPartnerID"));
            }
            String localMarket = object.getString("locate");
            // Joins name and market with exactly one underscore. For example, name "game" with
            // locate "vn" becomes "game_vn", "_vn" also becomes "game_vn", and an empty locate
            // leaves "game".
            if (!localMarket.isEmpty() && localMarket.charAt(0) != '_') {
                appName = appName + "_";
            }
            initGSNTracker(appName + localMarket, appVersion, partner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs email, subject, body, chooserTitle and isHtmlText. The flag decides whether the body
     * goes in EXTRA_HTML_TEXT or EXTRA_TEXT.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void sendEmail(String msg) {
        try {
            JSONObject object = new JSONObject(msg);
            String email = object.getString("email");
            String subject = object.getString("subject");
            String body = object.getString("body");
            String chooserTitle = object.getString("chooserTitle");
            boolean isHtml = object.getBoolean("isHtmlText");
            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_EMAIL, email);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (isHtml) {
                intent.putExtra(Intent.EXTRA_HTML_TEXT, body);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
            LogD("send email:" + msg);
            getActivity().startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a fixed package string only if getPackageName throws.
     */
    public String getPackageName() {
        try {
            return mContext.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "com.gsn.billiard";
    }

    /**
     * On KITKAT and later it sets immersive sticky flags so the status and navigation bars stay
     * hidden after swipes. Older versions are left unchanged.
     */
    @SuppressLint("NewApi")
    public void hideNavigation() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View rootView = getActivity().getWindow().getDecorView();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Log.d("cocos", "setSystemUiVisibility");
                    int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // remain hidden on user interaction

                    rootView.setSystemUiVisibility(newUiOptions);
                }

            }
        });
    }

    /**
     * Returns the first non-loopback address found in enumeration order. That can be an IPv6
     * address. Returns "" when none is found or on error.
     */
    public String getIPAddress() {
        Log.d("cocos2d-x debug info", "get IPAddress ajklsjdlakjs");
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("cocos2d-x debug info", e.toString());
        }
        return "";
    }

    /**
     * Switches the tracker's app info back to the portal. The version is "portal_" plus the
     * version code, or "<partner>_<code>" when GSNTrackerPartner is set; for example, partner "x"
     * with code 15 gives "x_15".
     */
    public void logBackToPortal() {
        String name = getMetaDataValue("GSNTrackerAppName");
        String version = "portal_" + String.valueOf(getVersionCode());
        String partner = getMetaDataValue("GSNTrackerPartner");
        if (partner != null && !partner.isEmpty()) {
            version = partner + "_" + String.valueOf(getVersionCode());
        }
        GSNTracker.setAppInfo(name, version);
        logCrashlytics("Portal: Back to portal");
    }

    /**
     * Uses the same version string as logBackToPortal, so a partner build reports
     * "<partner>_<code>" instead of "portal_<code>".
     */
    public void logPortalPlayGame(String gameId) {
        String version = "portal_" + String.valueOf(getVersionCode());
        String partner = getMetaDataValue("GSNTrackerPartner");
        if (partner != null && !partner.isEmpty()) {
            version = partner + "_" + String.valueOf(getVersionCode());
        }
        GSNTracker.activeGame(gameId, version);
        logCrashlytics("Portal: Play game - " + gameId);
    }

    public void setPortalGameId(String gameId) {
        PluginWrapper.gameId = gameId;
    }

    /**
     * The detector is constructed and then discarded. isEmulator later reads its result from the
     * static EmulatorDetector.isEmulator field.
     */
    public void initEmulatorDetector() {
        try {
            Log.i("Emulator", "Check Emulator");
            new EmulatorDetector(mContext, false, true, true, null);
        } catch (Exception e) {
            Log.i("Emulator", "Error Check Emulator " + e.getMessage());
        }

    }

    public boolean isEmulator() {
        try {
            return EmulatorDetector.isEmulator;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Script reads the deep link and then clears it with resetDeepLink, so the same link is not
     * handled twice.
     */
    public String getDeepLink() {
        return deepLink;
    }

    public void resetDeepLink() {
        deepLink = "";
    }

    /**
     * Source and partner values are forwarded to GSNTracker as given, with no check that the
     * tracker was initialised.
     */
    public void setGSNTrackerSource(String source) {
        GSNTracker.install(source);
    }

    public void setGSNTrackerPartnerId(String partnerId) {
        GSNTracker.setPartnerID(partnerId);
    }

    /**
     * The phone fields below hold whatever the latest getTelcoInfo run found, and empty strings
     * when it read no subscriptions.
     */
    public int getPhoneCount() {
        return phoneCount;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getPhone1MNC() {
        return phone1MNC;
    }

    public String getPhone2MNC() {
        return phone2MNC;
    }

    /**
     * Needs body and subject. The mail goes to a fixed recipient address, through a chooser titled
     * "Send Mail".
     */
    public void launchMail(String mailInfo) {
        Log.i("launchMail", mailInfo);
        try {
            JSONObject object = new JSONObject(mailInfo);
            String msg = object.getString("body");
            String title = object.getString("subject");
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"}); // email .
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title); // Title.
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg); // body email.
            sendIntent.setType("text/html");
            mContext.startActivity(Intent.createChooser(sendIntent, "Send Mail"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a package name from the remove_app string resource and asks the system to uninstall it
     * if it is installed. A missing resource throws and is ignored.
     */
    private void deletePackage() {
        try {
            Resources res = mContext.getPackageManager().getResourcesForApplication(getContext().getPackageName());
            int resId = res.getIdentifier("remove_app", "string", getContext().getPackageName());
            String packageName = mContext.getString(resId);
            Log.i("deletePackage", packageName);
            if (isInstalledApp(packageName) == 1) {
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                mContext.startActivity(uninstallIntent);
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Uses the version name rather than the code; for example, versionName "1.2.0" gives
     * "portal_1.2.0". Always returns true.
     */
    public boolean portalTrackInstallGame(String partnerId) {
        String version = "portal_" + getAppVersion();
        GSNTracker.installGame(getThirdPartySource(), partnerId, version);
        return true;
    }

    private String gameName = "";

    /**
     * addNotify uses this name as the notification title when the JSON has no contentTitle.
     */
    public void portalSetGameName(String newGameName) {
        gameName = newGameName;
    }


    /**
     * Reports sourceFB at most once per install. The sentSourceFB flag in fb_tracking is set only
     * after the call, and nothing happens until the tracker is initialised and sourceFB is
     * non-empty.
     */
    public static void sendTrackingSourceFB(Context ctx) {
        if (!isGsnTrackerInit) {
            return;
        }
        if (sourceFB.isEmpty()) {
            return;
        }
        SharedPreferences pre = ctx.getSharedPreferences("fb_tracking", Context.MODE_PRIVATE);
        boolean sent = pre.getBoolean("sentSourceFB", false);
        if (!sent) {
            GSNTracker.installSourceFB(sourceFB);
            SharedPreferences.Editor editor = pre.edit();
            editor.putBoolean("sentSourceFB", true);
            editor.commit();
        }
    }

    /**
     * Called both from initGSNTracker and from onInstallReferrer, so the referrer is reported
     * whichever happens second. The gg_tracking flag limits this to one attempt per install.
     */
    public static void sendTrackingSourceFromInstallReferrer(Context ctx) {
        if (!isGsnTrackerInit) {
            return;
        }
        if (installReferredLink.isEmpty()) {
            return;
        }

        SharedPreferences pre = ctx.getSharedPreferences("gg_tracking", Context.MODE_PRIVATE);
        boolean sent = pre.getBoolean("sentSourceReferredLink", false);
        if (!sent) {
            String campaignType = "";
            // Any of these markers in the referrer classifies it as google_ads.
            if (installReferredLink.indexOf("adsplayload") >= 0
                    || installReferredLink.indexOf("gclid") >= 0
                    || installReferredLink.indexOf("https://googleads.g") >= 0
                    || installReferredLink.indexOf("https://tpc.google") >= 0) {
                campaignType = "google_ads";
            }

            // The flag is written even when no marker matched, so a referrer without markers is
            // marked as handled and never reported. getSourceInfo still counts it as GG.
            SharedPreferences.Editor editor = pre.edit();
            editor.putBoolean("sentSourceReferredLink", true);
            editor.commit();

            if (!campaignType.isEmpty()) {
                GSNTracker.installSource(campaignType);
            }
        }
    }

    /**
     * Needs screen and extra. The logGameStep and logCustom methods below follow the same pattern
     * with their own key names, and a missing key skips the log.
     */
    public void logScreenView(String logInfo) {
        try {
            JSONObject object = new JSONObject(logInfo);
            String screen = object.getString("screen");
            String extra = object.getString("extra");
            GSNTracker.logScreenView(screen, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logGameStep(String logInfo) {
        try {
            JSONObject object = new JSONObject(logInfo);
            GSNTracker.logGameStep(object.getString("stepName"), object.getString("startOrEnd"), object.getString("stepStatus"), object.getString("duration"), object.getString("extraData"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logCustom(String logInfo) {
        try {
            JSONObject object = new JSONObject(logInfo);
            GSNTracker.logCustom(object.getString("name"), object.getString("extra"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getMetaDataValue returns "" for a missing key, so "1" is returned only when that call
     * throws.
     */
    public String getGameVersion() {
        try {
            return this.getMetaDataValue("version_game");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1";
    }

    /**
     * Runs on the main thread through PluginWrapper. A URL with no handling app throws there and
     * is only printed.
     */
    public void openURL(final String url) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Returns true at once, before the posted runnable runs. Failures show only a toast and never
     * reach the caller.
     */
    public boolean share(final String data) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(data);
                    String msg = object.getString("msg");
                    String title = object.getString("title");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    sendIntent.setType("text/plain");
                    mContext.startActivity(Intent.createChooser(sendIntent, title));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Device not support share content", Toast.LENGTH_LONG).show();
                }
            }
        });

        return true;
    }

    /**
     * Needs label and text. The label is also shown as the toast after copying. Like share, it
     * returns true before the work runs.
     */
    public boolean copy2Clipboard(final String data) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(data);
                    String label = object.getString("label");
                    String text = object.getString("text");
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(label, text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, label, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Device not support sms", Toast.LENGTH_LONG).show();
                }
            }
        });

        return true;
    }

    /**
     * Builds "partnerId;isExternal;campaign;firstVersion;version;package", for example
     * "p1;true;FB;10;12;app.pkg". isExternalSource is read from meta-data once and then cached in
     * preferences, so later manifest changes are ignored.
     */
    public String getSourceInfo() {
        String externalSource = "";
        boolean isExternal;
        SharedPreferences pre = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (pre.contains("isExternalSource")) {
            isExternal = pre.getBoolean("isExternalSource", false);
        } else {
            externalSource = getMetaDataValue("isExternalSource");
            if ("true".compareToIgnoreCase(externalSource) == 0)
                isExternal = true;
            else
                isExternal = false;
            SharedPreferences.Editor editor = pre.edit();
            editor.putBoolean("isExternalSource", isExternal);
            editor.commit();
        }


        String campaignType = "";
        pre = mContext.getSharedPreferences("fb_tracking", Context.MODE_PRIVATE);
        boolean sentFB = pre.getBoolean("sentSourceFB", false);
        pre = mContext.getSharedPreferences("gg_tracking", Context.MODE_PRIVATE);
        boolean sentRefLink = pre.getBoolean("sentSourceReferredLink", false);

        // FB takes precedence over GG when both once-only flags are set, and the campaign field is
        // empty when neither is set.
        if (sentFB)
            campaignType = "FB";
        else if (sentRefLink)
            campaignType = "GG";

        externalSource = getThirdPartySource() + ";" + isExternal + ";" + campaignType + ";" + getFirstVersionCode() + ";" + getVersionCode() + ";" + getPackageName();
        return externalSource;
    }

    public void logCrashlytics(String key) {
        Crashlytic.log(key);
    }
    public void crashlyticsLog(String key) {
        Crashlytic.log(key);
    }
    /**
     * The setter methods expect {"key":..., "value":...}, with value of the matching JSON type. A
     * type mismatch throws JSONException, and the value is dropped.
     */
    public void crashlyticsSetString(String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            Crashlytic.setString(jsonParams.getString("key"), jsonParams.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void crashlyticsSetBool(String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            Crashlytic.setBool(jsonParams.getString("key"), jsonParams.getBoolean("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void crashlyticsSetDouble(String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            Crashlytic.setDouble(jsonParams.getString("key"), jsonParams.getDouble("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void crashlyticsSetInt(String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            Crashlytic.setInt(jsonParams.getString("key"), jsonParams.getInt("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void crashlyticsSetUserIdentifier(String identifier) {
        Crashlytic.setUserIdentifier(identifier);
    }

    /**
     * True only if the manifest requests the permission, compared case-insensitively, whether or
     * not it is granted yet.
     */
    public boolean canRequestPermission(String permission){
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info != null ? info.requestedPermissions : null;
            if (permissions != null && permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (permission.equalsIgnoreCase(permissions[i])){
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Reports the current grant state only and does not prompt.
     */
    public boolean checkPermission(String permission) {
        // when using Support Library
        return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Needs msg, title, btnYes, btnNo and permission. The outcome reaches script later through
     * onRequestPermissionsResult, not through a return value.
     */
    public void requestPermissions(String params) {
        try {
            JSONObject jsonParams = new JSONObject(params);
            String msg = jsonParams.getString("msg");
            String title = jsonParams.getString("title");
            String btnYes = jsonParams.getString("btnYes");
            String btnNo = jsonParams.getString("btnNo");
            final String permission = jsonParams.getString("permission");

            // When Android asks for a rationale, a non-cancelable dialog is shown first. Tapping
            // btnNo only closes it, so no request is made and script receives no result.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                // Show an explanation to the user *asynchronously*
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                        builder.setTitle(title);
                        builder.setMessage(msg)
                                .setCancelable(false)
                                .setNegativeButton(btnNo, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton(btnYes, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // The request shares RQ_PERMISSION_CODE with the direct
                                        // path below, so both end in the same result handler.
                                        ActivityCompat.requestPermissions(getActivity(),
                                                new String[]{permission},
                                                RQ_PERMISSION_CODE);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{permission},
                        RQ_PERMISSION_CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // ===========================================================
    // Override listener
    // ===========================================================
    @Override
    public void onResume() {

    }

    /**
     * onResume, onPause and onDestroy do nothing.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Returning false leaves every activity result to other listeners.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Only the first permission and its first grant result are examined. An empty result array,
     * from a cancelled request, is reported as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RQ_PERMISSION_CODE) {
            // If request is cancelled, the result arrays are empty.
            String command = "";
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted; refresh telephony info if it was the phone state permission
                if (permissions[0].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                    getTelcoInfo();
                }
                command = "onRequestPermissionResult(true);";
            } else {
                // permission denied
                command = "onRequestPermissionResult(false);";
            }
            // Calls the global script function onRequestPermissionResult with true or false.
            Cocos2dxJavascriptJavaBridge.evalString(command);

        }
    }


    /**
     * Fixed version string for this plugin.
     */
    public String getPluginVersion() {
        return "0.1.0";
    }

    /**
     * Stores the referrer in the shared static before sending. If the tracker is not started yet,
     * the send returns and initGSNTracker reports it later.
     */
    @Override
    public void onInstallReferrer(String url) {
        PlatformWrapper.installReferredLink = url;
        sendTrackingSourceFromInstallReferrer(mContext);
    }
}
