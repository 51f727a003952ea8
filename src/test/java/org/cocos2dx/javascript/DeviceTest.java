/*
 * Covers SDKManager's and RalveMex's device helpers through Robolectric's shadows. Each test sets
 * the state a call reads, such as SIM country, network info, settings or wake locks, then makes
 * the call and checks the returned value or the shadow it changed. Most tests start the activity
 * first; infoComesFromManifestSimLocaleAndTracker calls initApp directly before starting it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.ralvemex.lib.PlatformBridge;
import com.ralvemex.lib.RalveMex;
import com.ralvemex.lib.SDKManager;
import com.xchange.sweepblast.R;

import org.cocos2dx.lib.GameNative;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Scans every child, not just the last, for a background created from game_splash, so the
     * check holds whatever else has been added to the content view.
     */
    private static boolean hasSplash(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            Drawable bg = content.getChildAt(i).getBackground();
            if (bg != null && shadowOf(bg).getCreatedFromResId() == R.drawable.game_splash) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void removeSplashRemovesTheSplashView() {
        ViewGroup content = Host.start().get().findViewById(android.R.id.content);
        assertTrue(hasSplash(content));
        SDKManager.removeSplash();
        // Idles before checking, so a removal run later on the main looper is seen.
        Host.idle();
        assertFalse(hasSplash(content));
    }

    @Test
    public void infoComesFromManifestSimLocaleAndTracker() {
        TelephonyManager tel = app().getSystemService(TelephonyManager.class);
        // With an empty SIM country, getCountry falls back to the default locale's country.
        shadowOf(tel).setSimCountryIso("");
        SDKManager.initApp(app());
        assertEquals(Locale.getDefault().getCountry(), SDKManager.getCountry());
        // With SIM country fr, a second initApp makes getCountry return FR in upper case.
        shadowOf(tel).setSimCountryIso("fr");
        SDKManager.initApp(app());
        Host.start();

        assertEquals("1.0.0", SDKManager.getVersionName());
        assertEquals(1, SDKManager.getVersionCode());
        assertEquals(Locale.getDefault().toString(), SDKManager.getSystemLanguage());
        assertEquals("FR", SDKManager.getCountry());
        assertTrue(SDKManager.getUniquePseudoID().matches("[0-9a-f]{32}"));
        // AppsFlyerTracker keeps the first method's context (statics outlive it): read the UID it was given.
        assertTrue(Host.logs("AppsFlyerLib").contains("getAppsFlyerUID() = " + SDKManager.getDeviceID()));
    }

    @Test
    public void shakeDeviceVibratesByStrength() {
        Host.start();
        Vibrator vibrator = app().getSystemService(Vibrator.class);
        // The two arrays are read by index, so strength 2 must vibrate for 80 ms; a new strength
        // needs its length at the same position.
        int[] strengths = {0, 1, 2, 7};
        long[] millis = {10, 20, 80, 500};
        for (int i = 0; i < strengths.length; i++) {
            SDKManager.shakeDevice(strengths[i]);
            assertEquals(millis[i], shadowOf(vibrator).getMilliseconds());
        }
    }

    @Test
    public void isAutoSyncTimeFollowsTheSetting() {
        Host.start();
        // Robolectric keeps System settings apart (no redirect of AUTO_TIME to Global): set the name read.
        Settings.System.putInt(app().getContentResolver(), Settings.System.AUTO_TIME, 1);
        assertTrue(SDKManager.isAutoSyncTime());
        Settings.System.putInt(app().getContentResolver(), Settings.System.AUTO_TIME, 0);
        assertFalse(SDKManager.isAutoSyncTime());
    }

    @Test
    public void setClipboardTextFillsTheClipboard() {
        Host.start();
        SDKManager.setClipboardText("ABC123");
        Host.idle();
        ClipData clip = app().getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals("Sweep Game", clip.getDescription().getLabel().toString());
        assertEquals("ABC123", clip.getItemAt(0).getText().toString());
    }

    private static void assertNetwork(boolean expected, int type, boolean available) {
        // A type below 0 means no active network (null info); otherwise the active network is a
        // CONNECTED info of that type with the given availability.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, available, NetworkInfo.State.CONNECTED);
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        assertEquals(expected, SDKManager.getNetworkState());
        // SDKManager and RalveMex must agree for every case.
        assertEquals(expected, RalveMex.getNetworkState());
    }

    @Test
    public void getNetworkStateByNetworkType() {
        Host.start();
        // Only available WiFi or mobile counts; no network, Ethernet, or WiFi that is not
        // available all give false.
        assertNetwork(true, ConnectivityManager.TYPE_WIFI, true);
        assertNetwork(true, ConnectivityManager.TYPE_MOBILE, true);
        assertNetwork(false, -1, true);
        assertNetwork(false, ConnectivityManager.TYPE_ETHERNET, true);
        assertNetwork(false, ConnectivityManager.TYPE_WIFI, false);
    }

    private static void assertMarket(AppActivity activity, String id) {
        // Takes the next started activity, so each goAppStore call must be checked before the next
        // one is made.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + id, intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void goAppStoreOpensTheMarket() {
        AppActivity activity = Host.start().get();
        SDKManager.goAppStore();
        assertMarket(activity, "com.xchange.sweepblast");
        SDKManager.goAppStore("com.other.game");
        assertMarket(activity, "com.other.game");
    }

    @Test
    public void wakeLockHeldThenReleasedRepeatsIgnored() {
        Host.start();
        SDKManager.setWakeLockEnabled(true);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // A second enable keeps the same lock, held once, so getTimesHeld stays 1.
        SDKManager.setWakeLockEnabled(true);
        assertTrue(lock == ShadowPowerManager.getLatestWakeLock() && lock.isHeld());
        assertEquals(1, shadowOf(lock).getTimesHeld());
        // The flags field is read by reflection to confirm a partial wake lock.
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
        SDKManager.setWakeLockEnabled(false);
        // A second disable leaves the lock released and throws nothing.
        SDKManager.setWakeLockEnabled(false);
        assertFalse(lock.isHeld());
    }

    @Test
    public void getTimeOrderStringLengths() {
        Host.start();
        // Pairs of requested and returned length: for the values tested, 9 to 33 come back at the
        // requested length, 8 gives 7 and 34 gives 33.
        int[][] lengths = {{8, 7}, {9, 9}, {10, 10}, {17, 17}, {18, 18}, {20, 20}, {33, 33}, {34, 33}};
        for (int[] n : lengths) {
            assertEquals(n[1], SDKManager.getTimeOrderString(n[0]).length());
        }
    }

    @Test
    public void toastRandomStringPlayServicesAndLog() {
        Host.start();
        RalveMex.showToast("Saved");
        Host.idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(RalveMex.getRandomString(40).matches("[a-zA-Z0-9]{40}"));
        assertEquals("", RalveMex.getRandomString(0));
        // Play services count as available only after the package is installed.
        assertFalse(RalveMex.isGoogleServiceAvailable());
        Host.installPlayServices();
        assertTrue(RalveMex.isGoogleServiceAvailable());
        SDKManager.showLog("hello script");
        assertTrue(Host.logs("SDKManagerLog").contains("hello script"));
    }

    @Test
    public void platformBridgeReachesTheScriptSide() {
        Host.start();
        PlatformBridge.callNative("onGameEvent", 3, "level:2");
        assertTrue(Host.nativeCalls().contains("onGameEvent(3, level:2)"));
        // Answers are keyed by method name and argument; a name with no answer reads as false from
        // getNativeBool.
        GameNative.setAnswer("isPageMode", "p", true);
        GameNative.setAnswer("getCoins", "p", 42);
        GameNative.setAnswer("getName", "p", "Ann");
        assertTrue(PlatformBridge.getNativeBool("isPageMode", 0, "p"));
        assertEquals(42, PlatformBridge.getNativeInt("getCoins", 0, "p"));
        assertEquals("Ann", PlatformBridge.getNativeString("getName", 0, "p"));
        assertFalse(PlatformBridge.getNativeBool("unknown", 0, "p"));
    }
}
