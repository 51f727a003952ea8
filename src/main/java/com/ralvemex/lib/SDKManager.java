/*
 * Application subclass and static hub that sets up the SDKs and exposes device helpers to the
 * game. onCreate runs initApp for app-wide data (pseudo device ID, vibrator, language and country)
 * and starts the event and crash trackers. initActivity must then receive the main activity, which
 * every activity-based helper here reads; it shows the splash, goes fullscreen, keeps the screen
 * on and initialises the bridge, helper and SDK classes in order. The sdk* methods forward
 * activity lifecycle events and results to those classes, and the rest are getters and small
 * device actions.
 */
package com.ralvemex.lib;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralvemex.lib.ads.AdsGroupController;
import com.ralvemex.lib.purchase.PurchaseManager;
import com.ralvemex.lib.signin.SignInFacebook;
import com.ralvemex.lib.signin.SignInGoogle;
import com.ralvemex.lib.tracker.EventTracker;
import com.tencent.bugly.crashreport.CrashReport;
import com.xchange.sweepblast.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;

public class SDKManager extends MultiDexApplication {

    /**
     * Set by initActivity. The activity-based helpers below assume it is set.
     */
    private static Activity m_mainActivity = null;
    /**
     * Defaults kept until initActivity reads the package info, and restored if that lookup fails.
     */
    private static String m_versionName = "0.0.0";
    private static int m_versionCode = 0;
    private static String m_systemLanguage = "";
    private static String m_country = "";
    /**
     * Holds the pseudo ID from initApp until initActivity replaces it with the event tracker's ID.
     */
    private static String m_deviceID = "";
    private static FrameLayout m_splashView = null;
    private static PowerManager.WakeLock m_cpuWakeLock = null;
    /**
     * Remembers the requested wake lock state, so repeated calls with the same value are ignored.
     */
    private static boolean m_isLockedCpu = false;
    private static Vibrator m_shakeDeviceManager = null;

    @Override
    public void onCreate() {
        super.onCreate();

        initApp(this);
    }

    /**
     * Runs from onCreate before any activity exists, so it uses only the application object.
     */
    public static void initApp(Application app) {
        m_deviceID = getUniquePseudoID();

        m_shakeDeviceManager = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        m_systemLanguage = Locale.getDefault().toString();

        TelephonyManager telManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        String simIso = telManager.getSimCountryIso();
        if (simIso != null && !simIso.isEmpty()) {
            // Keep the SIM country code upper case.
            m_country = simIso.toUpperCase();
        } else {
            // No SIM country code, fall back to the locale's country.
            m_country = Locale.getDefault().getCountry();
        }

        _initUtilsInApplication(app);
    }

    /**
     * The order matters. The activity is stored before the helpers that read it, and the splash is
     * added before the SDK classes start. The device ID is read only after EventTracker.init has
     * run.
     */
    public static void initActivity(Activity activity) {
        m_mainActivity = activity;

        _refreshVersionNameAndVersionCode();
        showSplash();
        hideSystemUI();
        keepScreenOn();

        _initUtilsInActivity(m_mainActivity);

        // Take the device ID from the event tracker once it is initialized.
        m_deviceID = EventTracker.getDeviceID();
    }

    private static void _initUtilsInApplication(Application app) {
        // Pre-initialize event tracker
        EventTracker.preInit(app);

        // Init crash analyze
        CrashReport.initCrashReport(app.getApplicationContext(), app.getString(R.string.bugly_app_id), true);
    }

    private static void _initUtilsInActivity(Activity activity) {
        // The cast requires the main activity to be an AppActivity.
        PlatformBridge.init((AppActivity) activity);
        RalveMex.init(activity);
        EventTracker.init(activity);
        // GameService only builds its client here; it connects on the next sdkStart.
        GameService.init(activity);
        SignInFacebook.init(activity);
        SignInGoogle.init(activity);
        PurchaseManager.init(activity);
        AdsGroupController.init(activity);
    }

    /**
     * Example: duration 2 vibrates for 80 ms, while 3, -1 or any other value gives 500 ms. It does
     * nothing when no vibrator service was found.
     */
    public static void shakeDevice(int duration) {
        if (m_shakeDeviceManager != null) {
            // duration: 0:SHORT, 1:MIDDLE, 2:LONG REST: LONGEST
            int durationInMill = 500;
            switch (duration) {
                case 0:
                    durationInMill = 10;
                    break;

                case 1:
                    durationInMill = 20;
                    break;

                case 2:
                    durationInMill = 80;
                    break;

                default:
                    durationInMill = 500;
                    break;
            }
            m_shakeDeviceManager.vibrate(durationInMill);
        }
    }

    public static boolean isAutoSyncTime() {
        // A missing setting is read as 0, so this returns true only when automatic time is
        // switched on.
        return (Settings.System.getInt(m_mainActivity.getContentResolver(), Settings.System.AUTO_TIME, 0) != 0);
    }

    public static String getDeviceID() {
        return m_deviceID;
    }

    /**
     * Lays a frame with the splash drawable over the content view, where it stays until
     * removeSplash runs. It touches views, so it must be called on the UI thread.
     */
    public static void showSplash() {
        ViewGroup vg = m_mainActivity.findViewById(android.R.id.content);

        m_splashView = new FrameLayout(m_mainActivity);
        m_splashView.setBackgroundResource(R.drawable.game_splash);
        vg.addView(m_splashView);
    }

    public static void removeSplash() {
        if (m_splashView != null) {
            // Both the view removal and the clearing of the field happen on the UI thread.
            m_mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup vg = m_mainActivity.findViewById(android.R.id.content);
                    vg.removeView(m_splashView);
                    m_splashView = null;
                }
            });
        }
    }

    public static void setClipboardText(final String value) {
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) m_mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Uses the app name as the clip label.
                ClipData clip = ClipData.newPlainText(m_mainActivity.getString(R.string.app_name), value);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    public static String getSystemLanguage() {
        return m_systemLanguage;
    }

    public static String getCountry() {
        return m_country;
    }

    public static boolean getNetworkState() {
        return RalveMex.getNetworkState();
    }

    public static String getVersionName() {
        return m_versionName;
    }

    public static int getVersionCode() {
        return m_versionCode;
    }

    public static void goAppStore() {
        // Opens this app's store details page through a market: URI. FLAG_ACTIVITY_NEW_TASK starts
        // it as its own task.
        Uri uri = Uri.parse("market://details?id=" + m_mainActivity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_mainActivity.startActivity(intent);
    }

    public static void goAppStore(String url) {
        // Same as above, but for the given package name.
        Uri uri = Uri.parse("market://details?id=" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_mainActivity.startActivity(intent);
    }

    public static void showLog(String message) {
        Log.i("SDKManagerLog", message);
    }

    /**
     * Takes a partial wake lock, which keeps the CPU running while the screen may turn off. A
     * default wake lock counts its acquires, and the early return keeps exactly one acquire for
     * each release.
     */
    public static void setWakeLockEnabled(boolean isLockedCpu) {
        if (m_isLockedCpu == isLockedCpu) {
            return;
        }

        m_isLockedCpu = isLockedCpu;
        if (m_isLockedCpu) {
            PowerManager pm = (PowerManager) m_mainActivity.getApplication().getSystemService(Context.POWER_SERVICE);
            m_cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CpuLock");
            if (m_cpuWakeLock != null) {
                Log.i("SDKManager", "LockCpu");
                m_cpuWakeLock.acquire();
            }
        } else {
            if (m_cpuWakeLock != null) {
                Log.i("SDKManager", "UnlockCpu");
                m_cpuWakeLock.release();
            }
            // Cleared so the next enable creates a fresh lock.
            m_cpuWakeLock = null;
        }
    }

    public static void sdkPause() {
        AdsGroupController.onPause();
        EventTracker.onPause();
    }

    public static void sdkResume() {
        AdsGroupController.onResume();
        EventTracker.onResume();

        SignInGoogle.onResume();
    }

    public static void sdkStop() {
        GameService.onStop();
    }

    public static void sdkStart() {
        GameService.onStart();
    }

    public static void sdkRestart() {
        AdsGroupController.onRestart();
        AdsGroupController.checkToShowBackgroundPage();
    }

    public static void sdkNewIntent(Intent intent) {

    }

    /**
     * Every result goes to all four handlers, and each picks out its own request codes, as
     * GameService does with RC_SIGN_IN.
     */
    public static void sdkActivityResult(int requestCode, int resultCode, Intent data) {
        PurchaseManager.onActivityResult(requestCode, resultCode, data);
        SignInFacebook.onActivityResult(requestCode, resultCode, data);
        SignInGoogle.onActivityResult(requestCode, resultCode, data);
        GameService.onActivityResult(requestCode, resultCode, data);
    }

    public static void sdkExit() {
        AdsGroupController.destroy();
    }

    /**
     * Builds an ID from a 17-digit yyyyMMddHHmmssSSS timestamp and 16 hex digits taken from the
     * pseudo ID. Example: digital 12 keeps the timestamp from index 5, the second month digit
     * through the milliseconds. Digital 20 keeps all 17 digits and adds the last 3 hex digits. Any
     * value above 33 returns all 33 characters.
     */
    public static String getTimeOrderString(int digital) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        String id17 = sdf.format(new Date());
        String uuid = getUniquePseudoID();
        // The UUID halves come from int hash codes, which sign-extend to long, so hex digits 0-7
        // and 16-23 are all 0 or all f. This keeps digits 8-15 and 24-31, the two hash values
        // themselves.
        String uuid16 = uuid.substring(8, 8 + 8) + uuid.substring(24, 24 + 8);

        String orderID = "";
        if (digital <= 8) {
            // Characters 8 to 14 of the timestamp: hour, minute, second and the first millisecond
            // digit.
            orderID = id17.substring(8, 8 + 7);
        } else if (digital > 8 && digital <= 17) {
            orderID = id17.substring(17 - digital);
        } else if (digital > 17 && digital <= 33) {
            orderID = id17 + uuid16.substring(33 - digital);
        } else {
            orderID = id17 + uuid16;
        }

        return orderID;
    }

    public static String getUniquePseudoID() {
        // A 15-digit string: "35" followed by the last digit of the length of each of 13 build
        // fields. Example: a BRAND of seven letters adds 7, and one of twelve adds 2.
        String devIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        String serial;
        String uniqueId;

        // Reading the field reflectively sends any failure, whether a missing field, an access
        // error or a null value, to the catch below.
        try {
            // Build.SERIAL, read by reflection.
            serial = Build.class.getField("SERIAL").get(null).toString();
            // Both halves come only from hash codes of the build fields and the serial, so devices
            // with the same values get the same ID.
            uniqueId = new UUID(devIDShort.hashCode(), serial.hashCode()).toString().replace("-", ""); // 32 hex digits
        } catch (Exception e) {
            // Without a serial, a fixed string is hashed instead, so the ID rests on the build
            // fields alone.
            serial = "serial";
            uniqueId = new UUID(devIDShort.hashCode(), serial.hashCode()).toString().replace("-", ""); // 32 hex digits
        }

        return uniqueId;
    }

    public static void hideSystemUI() {
        // The immersive and translucent-bar flags used here need KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent flags let content draw under the status and navigation bars.
            m_mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            m_mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // With IMMERSIVE, a swipe from the edge brings the bars back, and they stay until
            // these flags are set again.
            m_mainActivity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    public static void keepScreenOn() {
        // The flag keeps the display on only while this window is visible, and it needs no
        // permission or release.
        m_mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private static void _refreshVersionNameAndVersionCode() {
        PackageInfo pi = null;
        try {
            // The package lookup fills in both values, falling back to the defaults when the
            // package is not found.
            pi = m_mainActivity.getPackageManager().getPackageInfo(m_mainActivity.getPackageName(), 0);
            m_versionCode = pi.versionCode;
            m_versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            m_versionCode = 0;
            m_versionName = "0.0.0";
        }
    }
}
