/*
 * Checks what EventTracker, FacebookTracker and SDKManager send to each analytics library, as read
 * from ShadowLog lines whose tag is in TAGS. start records the very first start's lines in
 * firstStart once, then clears the log. Each test's expect therefore sees only the calls the test
 * made, in order, and expect clears the log again afterwards. sent replaces generated order IDs
 * with "ID" so that lines compare equal across runs. The appAndActivityStart test reads
 * firstStart, so it holds whichever test happens to start the app first.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvemex.lib.SDKManager;
import com.ralvemex.lib.tracker.EventTracker;
import com.ralvemex.lib.tracker.FacebookTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Only logs with these tags count. Lines from other tags, such as PlayStoreService or
     * GoogleSignInClient, are dropped, and the order of TAGS plays no part.
     */
    private static final List<String> TAGS = Arrays.asList("AppsFlyerLib", "UMConfigure", "UMGameAgent", "TalkingDataGA",
            "TDGAAccount", "TDGAItem", "TDGAMission", "TDGAVirtualCurrency", "AppEventsLogger", "CrashReport");
    /** What the trackers were sent by the first start of this process (statics outlive a test method). */
    private static List<String> firstStart;

    /** Starts the app, keeps the first start's tracker lines, then forgets them. */
    private static ActivityController<AppActivity> start() {
        ActivityController<AppActivity> controller = Host.start();
        // Only the first start in the process fills firstStart. Later starts just clear their
        // lines.
        if (firstStart == null) {
            firstStart = sent();
        }
        // Clears this start's lines so that they do not reach the next expect.
        ShadowLog.clear();
        return controller;
    }

    /** The trackers' lines since the last start or expect, as "Tag: line", 33-char order IDs as ID. */
    private static List<String> sent() {
        // Runs posted work first, so tracker calls queued on the main looper are in the log.
        Host.idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (TAGS.contains(item.tag)) {
                // The pattern is 17 digits and then 16 lowercase hex digits, 33 in all. The \b on
                // each side leaves such a run alone when it is part of a longer word.
                lines.add(item.tag + ": " + item.msg.replaceAll("\\b\\d{17}[0-9a-f]{16}\\b", "ID"));
            }
        }
        return lines;
    }

    private static void expect(String... lines) {
        // Count and order must match exactly. Then the log is cleared, so the next expect starts
        // empty.
        assertEquals(Arrays.asList(lines), sent());
        ShadowLog.clear();
    }

    @Test
    public void appAndActivityStartInitialiseTheTrackers() {
        start();
        // containsAll checks presence only: order is free and extra lines are allowed.
        assertTrue(firstStart.toString(), firstStart.containsAll(Arrays.asList("AppsFlyerLib: init(appsflyer-key)",
                "AppsFlyerLib: startTracking(com.xchange.sweepblast)", "AppsFlyerLib: setCurrencyCode(USD)",
                "UMConfigure: init(umeng-key, US, 1, null)", "TalkingDataGA: init(talkingdata-key, play.google.com)",
                "CrashReport: initCrashReport(bugly-app-id, true)", "AppEventsLogger: newLogger(com.xchange.sweepblast)",
                "UMGameAgent: init()", "UMGameAgent: setScenarioType(E_DUM_GAME)", "UMGameAgent: onResume() session open")));
        // The backreference \1 requires setAccount to get the very id that getDeviceId returned.
        // The four items must also be adjacent, since List.toString joins items with ", ".
        assertTrue(firstStart.toString().matches(".*getDeviceId\\(\\) = (\\S+), TDGAAccount: setAccount\\(\\1\\), "
                + "TDGAAccount: setAccountType\\(ANONYMOUS\\), TDGAAccount: setLevel\\(1\\),.*"));
    }

    @Test
    public void trackEventFormsReachAllFourTrackers() {
        start();
        EventTracker.trackEvent("e");
        EventTracker.trackEvent("e", "v");
        EventTracker.trackEvent("e", "k", "v");
        EventTracker.trackEvent("e", "k", "v", "j", "w");
        // Each form reaches AppEventsLogger, UMGameAgent, AppsFlyerLib and TalkingDataGA, in that
        // order. A lone value is keyed by the event name (e=v). Two pairs print as j=w before k=v
        // even though k was passed first.
        expect("AppEventsLogger: logEvent(e)", "UMGameAgent: onEvent(e)", "AppsFlyerLib: trackEvent(e, {})", "TalkingDataGA: onEvent(e)",
                "AppEventsLogger: logEvent(e, {e=v})", "UMGameAgent: onEvent(e, v)", "AppsFlyerLib: trackEvent(e, {e=v})", "TalkingDataGA: onEvent(e, {e=v})",
                "AppEventsLogger: logEvent(e, {k=v})", "UMGameAgent: onEvent(e, {k=v})", "AppsFlyerLib: trackEvent(e, {k=v})", "TalkingDataGA: onEvent(e, {k=v})",
                "AppEventsLogger: logEvent(e, {j=w, k=v})", "UMGameAgent: onEvent(e, {j=w, k=v})", "AppsFlyerLib: trackEvent(e, {j=w, k=v})",
                "TalkingDataGA: onEvent(e, {j=w, k=v})");
    }

    @Test
    public void trackSumValueTruncatesForAllButFacebook() {
        start();
        EventTracker.trackSumValue("s", 12.9);
        EventTracker.trackSumValue("s", "a", -3.9);
        // Every tracker but Facebook truncates toward zero: 12.9 becomes 12 and -3.9 becomes -3,
        // not -4. The label a appears as {s=a} for Facebook and Umeng, as af_content for AppsFlyer
        // and as Args for TalkingData.
        expect("AppEventsLogger: logEvent(s, 12.9)", "UMGameAgent: onEventValue(s, {}, 12)", "AppsFlyerLib: trackEvent(s, {af_content_id=12})",
                "TalkingDataGA: onEvent(s, {s=12})",
                "AppEventsLogger: logEvent(s, -3.9, {s=a})", "UMGameAgent: onEventValue(s, {s=a}, -3)",
                "AppsFlyerLib: trackEvent(s, {af_content=a, af_content_id=-3})", "TalkingDataGA: onEvent(s, {Args=a, s=-3})");
    }

    @Test
    public void trackPurchaseGivesTalkingDataOneOrderId() {
        start();
        EventTracker.trackPurchase(120.9, 0.99);
        EventTracker.trackPurchase("gem", 3, 49.99, 4.99);
        // For 120.9 coins, Facebook and AppsFlyer get content id 120 while Umeng keeps 120.9. For
        // the item, Facebook gets unit_price 49 and AppsFlyer 49.99, and TalkingData gets the
        // count 3.0 as its amount. Both TalkingData lines carry a masked ID, so the test checks
        // their form but not that the two IDs match.
        expect("AppEventsLogger: logPurchase(0.99, USD, {fb_content_id=120, fb_content_type=Coins})", "UMGameAgent: pay(0.99, 120.9, 1)",
                "AppsFlyerLib: trackEvent(af_purchase, {af_content_id=120, af_content_type=Coins, af_revenue=0.99})",
                "TDGAVirtualCurrency: onChargeRequest(ID, Coins, 0.99, USD, 120.9, GooglePay)", "TDGAVirtualCurrency: onChargeSuccess(ID)",
                "AppEventsLogger: logPurchase(4.99, USD, {fb_content_id=gem, fb_content_type=Items, number=3, unit_price=49})",
                "UMGameAgent: pay(4.99, gem, 3, 49.99, 1)",
                "AppsFlyerLib: trackEvent(af_purchase, {af_content_id=gem, af_content_type=Items, af_revenue=4.99, number=3, unit_price=49.99})",
                "TDGAVirtualCurrency: onChargeRequest(ID, gem, 4.99, USD, 3.0, GooglePay)", "TDGAVirtualCurrency: onChargeSuccess(ID)");
    }

    @Test
    public void trackAdsRevenueAndPlayerLevel() {
        start();
        EventTracker.trackAdsRevenue("ad", "admob", 0.02);
        EventTracker.trackPlayerLevel(7);
        // Ad revenue of 0.02 is sent twice: once as a value event, truncated to 0 for the trackers
        // other than Facebook, and once as an AdsRevenue purchase to AppsFlyer and Facebook only.
        expect("AppEventsLogger: logEvent(ad, 0.02, {ad=admob})", "UMGameAgent: onEventValue(ad, {ad=admob}, 0)",
                "AppsFlyerLib: trackEvent(ad, {af_content=admob, af_content_id=0})", "TalkingDataGA: onEvent(ad, {Args=admob, ad=0})",
                "AppsFlyerLib: trackEvent(af_purchase, {af_content_id=admob, af_content_type=AdsRevenue, af_revenue=0.02})",
                "AppEventsLogger: logPurchase(0.02, USD, {fb_content_id=admob, fb_content_type=AdsRevenue})",
                "AppEventsLogger: logEvent(fb_mobile_level_achieved, {fb_level=7})", "UMGameAgent: setPlayerLevel(7)",
                "AppsFlyerLib: trackEvent(af_level_achieved, {af_level=7})", "TDGAAccount: setLevel(7)");
    }

    @Test
    public void trackLimitEventsReachUmengAndTalkingData() {
        start();
        EventTracker.trackLimitStageStart("s");
        EventTracker.trackLimitStageSuccess("s");
        EventTracker.trackLimitStageFailed("s");
        EventTracker.trackLimitUseItems("b", 2, 5.5);
        EventTracker.trackLimitBuyItems("b", 3, 5.5);
        EventTracker.trackLimitGetCoins(100);
        EventTracker.trackLimitGetItems("k", 1, 9.5);
        // No limit event reaches Facebook or AppsFlyer. trackLimitGetItems reaches only Umeng, the
        // coin count 100 is sent as 100.0, and stage failure and coin reward use "default" as
        // their reason.
        expect("UMGameAgent: startLevel(s)", "TDGAMission: onBegin(s)", "UMGameAgent: finishLevel(s)", "TDGAMission: onCompleted(s)",
                "UMGameAgent: failLevel(s)", "TDGAMission: onFailed(s, default)", "UMGameAgent: use(b, 2, 5.5)", "TDGAItem: onUse(b, 2)",
                "UMGameAgent: buy(b, 3, 5.5)", "TDGAItem: onPurchase(b, 3, 5.5)", "UMGameAgent: bonus(100.0, 1)",
                "TDGAVirtualCurrency: onReward(100.0, default)", "UMGameAgent: bonus(k, 1, 9.5, 1)");
    }

    @Test
    public void facebookStandardEventsLogTheirParameters() {
        start();
        FacebookTracker.logPurchaseEvent("EUR", 1.5);
        FacebookTracker.logAchievedLevelEvent("3");
        FacebookTracker.logAddedPaymentInfoEvent(true);
        FacebookTracker.logAddedToCartEvent("i", "t", "d", "USD", 2.5);
        FacebookTracker.logAddedToWishlistEvent("i", "t", "d", "USD", 2.5);
        FacebookTracker.logCompletedRegistrationEvent("mail");
        FacebookTracker.logCompletedTutorialEvent("i", "d", false);
        FacebookTracker.logInitiatedCheckoutEvent("i", "t", "d", 2, true, "USD", 2.5);
        FacebookTracker.logRatedEvent("i", "t", "d", 5, 4);
        FacebookTracker.logSearchedEvent("i", "t", "d", "q", true);
        FacebookTracker.logSpentCreditsEvent("i", "t", "d", 2.5);
        FacebookTracker.logUnlockedAchievementEvent("x");
        FacebookTracker.logViewedContentEvent("i", "t", "d", "USD", 2.5);
        String c = "fb_content=d, fb_content_id=i, fb_content_type=t";
        // FacebookTracker reaches AppEventsLogger alone. Booleans become 1 or 0, and the rating
        // goes as the value 4.0 with fb_max_rating_value 5.
        expect("AppEventsLogger: logPurchase(1.5, EUR)", "AppEventsLogger: logEvent(fb_mobile_level_achieved, {fb_level=3})",
                "AppEventsLogger: logEvent(fb_mobile_add_payment_info, {fb_success=1})",
                "AppEventsLogger: logEvent(fb_mobile_add_to_cart, 2.5, {" + c + ", fb_currency=USD})",
                "AppEventsLogger: logEvent(fb_mobile_add_to_wishlist, 2.5, {" + c + ", fb_currency=USD})",
                "AppEventsLogger: logEvent(fb_mobile_complete_registration, {fb_registration_method=mail})",
                "AppEventsLogger: logEvent(fb_mobile_tutorial_completion, {fb_content=d, fb_content_id=i, fb_success=0})",
                "AppEventsLogger: logEvent(fb_mobile_initiated_checkout, 2.5, {" + c + ", fb_currency=USD, fb_num_items=2, fb_payment_info_available=1})",
                "AppEventsLogger: logEvent(fb_mobile_rate, 4.0, {" + c + ", fb_max_rating_value=5})",
                "AppEventsLogger: logEvent(fb_mobile_search, {" + c + ", fb_search_string=q, fb_success=1})",
                "AppEventsLogger: logEvent(fb_mobile_spent_credits, 2.5, {" + c + "})",
                "AppEventsLogger: logEvent(fb_mobile_achievement_unlocked, {fb_description=x})",
                "AppEventsLogger: logEvent(fb_mobile_content_view, 2.5, {" + c + ", fb_currency=USD})");
    }

    @Test
    public void sendReportImmediatelyAndPauseResumeReachUmengSession() {
        ActivityController<AppActivity> controller = start();
        EventTracker.sendReportImmediately();
        controller.pause();
        controller.resume();
        // sendReportImmediately shows up as a closed and reopened Umeng session, and the
        // controller's pause and resume give a second pair.
        expect("UMGameAgent: onPause() session closed", "UMGameAgent: onResume() session open",
                "UMGameAgent: onPause() session closed", "UMGameAgent: onResume() session open");
    }

    @Test
    public void deviceIdStaysTheSameAcrossCallsAndAppRestarts() {
        start();
        String id = SDKManager.getDeviceID();
        assertTrue(id, id.matches("\\d+-\\d+")); // AppsFlyer's UID, not the provisional pseudo ID
        assertEquals(id, SDKManager.getDeviceID());
        SDKManager.initApp(RuntimeEnvironment.getApplication()); // the Application's start, then the activity's
        start();
        // The id survives both a new initApp and a new start of the activity.
        assertEquals(id, SDKManager.getDeviceID());
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedToThePreviousHandler() throws Exception {
        start();
        // The Application was made before this method: set a default handler, then start the app again
        // as the Application does, so that handler is the one Bugly finds and must hand on to.
        final List<Throwable> previous = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        Application app = RuntimeEnvironment.getApplication();
        SDKManager.initApp(app);
        RuntimeException crash = new RuntimeException("boom");
        Thread thread = new Thread(() -> { throw crash; }, "crasher");
        thread.start();
        thread.join();
        // The handler set before initApp receives the very exception that was thrown, after Bugly
        // has seen it.
        assertSame(crash, previous.get(0));
        File[] reports = new File(app.getFilesDir(), "bugly").listFiles();
        String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
        // The report file lies under filesDir/bugly and begins with the app id, the thread name
        // and the exception line.
        assertTrue(report, report.startsWith("app id: bugly-app-id\nthread: crasher\njava.lang.RuntimeException: boom"));
    }
}
