/*
 * Calls PlatformBridge and EventTracker without starting the activity. None of it may reach the
 * native side or produce an event line in any tracker's log, and Play services must read as
 * unavailable even though the package is installed.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvemex.lib.PlatformBridge;
import com.ralvemex.lib.RalveMex;
import com.ralvemex.lib.tracker.EventTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What holds after the Application's start but before the activity's init. */
@RunWith(RobolectricTestRunner.class)
public class BeforeInitTest {

    @Test
    public void beforeActivityInitNothingReachesNativeOrTrackers() {
        Host.installPlayServices();
        // The package is installed, yet the check reports false while no activity has been
        // initialised.
        assertFalse(RalveMex.isGoogleServiceAvailable());

        PlatformBridge.callNative("onGameEvent", 1, "early");
        assertEquals(0, Host.nativeCalls().size());

        EventTracker.trackEvent("e");
        EventTracker.trackEvent("e", "k", "v", "k2", "v2");
        EventTracker.trackSumValue("e", "a", 2);
        EventTracker.trackPurchase(100, 0.99);
        EventTracker.trackPlayerLevel(3);
        EventTracker.trackLimitStageStart("s1");
        // Other lines under these tags are allowed; only lines that begin with an event call fail
        // the test.
        for (String line : Host.logs("AppsFlyerLib")) {
            assertFalse(line, line.startsWith("trackEvent"));
        }
        for (String line : Host.logs("TalkingDataGA")) {
            assertFalse(line, line.startsWith("onEvent"));
        }
        assertTrue(Host.logs("UMGameAgent").isEmpty());
        assertTrue(Host.logs("AppEventsLogger").isEmpty());
    }
}
