/*
 * Exercises AdsGroupController end to end against a running activity. Each test starts the
 * activity and initialises both platforms, then drives loads and shows through helpers that idle
 * the main looper, so posted work has finished before any assertion. Results are read from the
 * calls logged for the game's native side; their arguments are a unit, scene or code number and
 * the placement id. The user's actions on a shown full-screen ad are replayed by reflection
 * through that ad class's static getShown. Script-side settings are answers preset with
 * GameNative.setAnswer.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.ralvemex.lib.ads.AdsGroupController;

import org.cocos2dx.lib.GameNative;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/**
 * Ads: load, show, banners, mute and the script's settings (platform 1 Facebook, 2 AdMob; type 1
 * video, 2 page, 0 banner). The controllers' state outlives a test: each leaves AdMob's one
 * rewarded video idle and no banner shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void loadReportsReadyForEachTypeOnBothPlatforms() throws Exception {
        start();
        for (int p = 1; p <= 2; p++) {
            for (int t = 0; t <= 2; t++) {
                // AdMob's video takes the id v; every other pair gets a2- plus platform and type,
                // so p=1, t=0 loads a2-10.
                String id = t == 1 && p == 2 ? "v" : "a2-" + p + t;
                load(p, t, id);
                has("onAdsReady(0, " + id + ")");
                assertTrue(id, AdsGroupController.isAdsReady(p, t, id));
            }
        }
        // Ends with a show and close of AdMob's video, which returns it to idle for the next test.
        show(2, 1, 20, "v");
        act(ad(2, 1), "close");
    }

    @Test
    public void loadFailsWithSceneZeroOrOneForNoFill() throws Exception {
        start();
        for (int p = 1; p <= 2; p++) {
            for (int t = 0; t <= 2; t++) {
                // The empty id loads before no-fill is set, and its failure is one of the
                // onAdsLoadError(0, ) calls counted at the end.
                load(p, t, "");
                // No-fill is on only around the second load and is off again before the next pair,
                // so only the nf ids report with first argument 1.
                MobileAds.setNoFill(true);
                AudienceNetworkAds.setNoFill(true);
                load(p, t, "nf" + p + t);
                MobileAds.setNoFill(false);
                AudienceNetworkAds.setNoFill(false);
                has("onAdsLoadError(1, nf" + p + t + ")");
                assertFalse(AdsGroupController.isAdsReady(p, t, "nf" + p + t));
            }
        }
        // Six pairs, each giving one empty-id error with first argument 0.
        assertEquals(6, Collections.frequency(Host.nativeCalls(), "onAdsLoadError(0, )"));
    }

    @Test
    public void fullScreenClosesWithOneWhenSeenAndReportsClicks() throws Exception {
        start();
        for (int p = 1; p <= 2; p++) {
            String v = p == 2 ? "v" : "a3-v";
            load(p, 2, "a3-p");
            // Units are 30+p for the page ad and 32+p for the video, so platform 1 uses 31 and 33
            // and platform 2 uses 32 and 34.
            show(p, 2, 30 + p, "a3-p");
            // A click is reported with an empty id, and closing the page ad after it reports 1.
            act(ad(p, 2), "click", "close");
            load(p, 1, v);
            show(p, 1, 32 + p, v);
            // The video gets watchToEnd before close; in the next test, a close alone gives 0.
            act(ad(p, 1), "click", "watchToEnd", "close");
            has("onAdsClicked(" + (30 + p) + ", )", "onAdsClosed(" + (30 + p) + ", 1)", "onAdsClicked(" + (32 + p) + ", )", "onAdsClosed(" + (32 + p) + ", 1)");
        }
    }

    @Test
    public void fullScreenClosesWithZeroWhenCutShortNeverLoadedOrUsed() throws Exception {
        start();
        for (int p = 1; p <= 2; p++) {
            String v = p == 2 ? "v" : "r2-v";
            load(p, 1, v);
            show(p, 1, 50 + p, v);
            // Closed without watchToEnd, so unit 50+p reports 0.
            act(ad(p, 1), "close");
            // The used video is shown again with no act on it, and unit 52+p must still be
            // reported closed with 0.
            show(p, 1, 52 + p, v);
            // An id that was never loaded also ends as a close with 0.
            show(p, 2, 54 + p, "never");
            has("onAdsClosed(" + (50 + p) + ", 0)", "onAdsClosed(" + (52 + p) + ", 0)", "onAdsClosed(" + (54 + p) + ", 0)");
        }
        load(1, 2, "r2-p");
        show(1, 2, 58, "r2-p");
        // Only Facebook's page ad is taken through a failure while shown; unit 58 must close with
        // 0.
        act(ad(1, 2), "fail");
        has("onAdsClosed(58, 0)");
    }

    @Test
    public void admobVideoLoadsOnePlacementAtATime() throws Exception {
        start();
        // Not idled on its own: the idle inside the next load() runs its posted work too.
        AdsGroupController.loadAds(2, 1, "v");
        // While v holds AdMob's single video, each load of w reports onAdsLoadError(0, w): twice
        // here and once more during v's show, giving the three counted below.
        load(2, 1, "w");
        load(2, 1, "w");
        show(2, 1, 60, "v");
        load(2, 1, "w");
        act(ad(2, 1), "close");
        assertEquals(3, Collections.frequency(Host.nativeCalls(), "onAdsLoadError(0, w)"));
        // Only after v has closed does w load, show and close.
        load(2, 1, "w");
        show(2, 1, 61, "w");
        act(ad(2, 1), "close");
        has("onAdsReady(0, w)");
    }

    @Test
    public void bannerShowsAtTheBottomReplacesAndCloses() throws Exception {
        start();
        for (int p = 1; p <= 2; p++) {
            // Loading c while b is loaded replaces b: b's view is destroyed and b's load reports
            // error 0, both asserted further down.
            load(p, 0, "b" + p);
            load(p, 0, "c" + p);
            show(p, 0, 40 + p, "c" + p);
            LinearLayout box = AdsGroupController.getOrCreateBannerViewContainer();
            // The banner is the container's last child, and the container's parent is the content
            // view; a bottom equal to the content's height puts the banner at the bottom edge.
            View bar = box.getChildAt(box.getChildCount() - 1), content = (View) box.getParent();
            assertEquals(android.R.id.content, content.getId());
            assertEquals(content.getHeight(), bar.getBottom());
            assertTrue(Host.logs("AdView").contains("destroy(b" + p + ")"));
            AdsGroupController.setBannerVisible(false);
            // Visibility is checked only after idling, so a change posted to the main looper has
            // already been applied.
            Host.idle();
            assertEquals(View.INVISIBLE, box.getVisibility());
            AdsGroupController.setBannerVisible(true);
            // click is invoked by reflection on the banner view and must be reported as
            // onAdsClicked for unit 40+p.
            bar.getClass().getMethod("click").invoke(bar);
            // A banner d loaded and shown while c is on screen: its load reports error 0, and its
            // show gets exactly one onAdsClosed with 0 for unit 44+p.
            load(p, 0, "d" + p);
            show(p, 0, 44 + p, "d" + p);
            assertEquals(1, Collections.frequency(Host.nativeCalls(), "onAdsClosed(" + (44 + p) + ", 0)"));
            // Detaches the shown banner view and reports unit 40+p closed with 0.
            AdsGroupController.closeBannerInShown();
            Host.idle();
            assertEquals(null, bar.getParent());
            has("onAdsLoadError(0, b" + p + ")", "onAdsClicked(" + (40 + p) + ", )", "onAdsLoadError(0, d" + p + ")", "onAdsClosed(" + (40 + p) + ", 0)");
        }
    }

    @Test
    public void mutedSetsAdmobVolume() {
        start();
        AdsGroupController.setAdsMuted(true);
        AdsGroupController.setAdsMuted(false);
        List<String> sent = Host.logs("MobileAds");
        // The MobileAds log also holds lines from the init in start(), so only the last two are
        // compared: muting sets volume 0.0 and unmuting sets 1.0.
        assertEquals(List.of("setAppVolume(0.0)", "setAppVolume(1.0)"), sent.subList(sent.size() - 2, sent.size()));
    }

    @Test
    public void backgroundPageOnlyInPageModeWithNoFullScreenAd() throws Exception {
        ActivityController<AppActivity> app = start();
        answers(true, false);
        // The test relies on 600 ms passing between start and the first check.
        Thread.sleep(600);
        AdsGroupController.checkToShowBackgroundPage();
        load(1, 2, "a6");
        show(1, 2, 70, "a6");
        // A check made while the Facebook page ad is on screen is one of the cases the test name
        // excludes.
        AdsGroupController.checkToShowBackgroundPage();
        act(ad(1, 2), "close");
        AdsGroupController.checkToShowBackgroundPage();
        Thread.sleep(600);
        app.pause().stop().restart().resume();
        answers(true, true);
        // With noPageAds true, and then with page mode off, the checks must not add to the two
        // showBackgroundAdsScene calls expected in all.
        AdsGroupController.checkToShowBackgroundPage();
        answers(false, false);
        AdsGroupController.checkToShowBackgroundPage();
        assertEquals(2, Collections.frequency(Host.nativeCalls(), "showBackgroundAdsScene(0, )"));
    }

    @Test
    public void settingsAreTheScriptSidesAnswers() {
        start();
        // Answers are keyed by method name and argument: getAdsSettingExtraArgs with k answers x,
        // and the flags are answered for the empty argument.
        GameNative.setAnswer("getAdsSettingExtraArgs", "k", "x");
        answers(true, false);
        assertEquals("x", AdsGroupController.getAdsSettingExtraArgs("k"));
        assertTrue(AdsGroupController.isPageMode());
        assertFalse(AdsGroupController.isNoPageAds());
        answers(false, true);
        assertFalse(AdsGroupController.isPageMode());
        assertTrue(AdsGroupController.isNoPageAds());
    }

    private static ActivityController<AppActivity> start() {
        // Every test starts here: a fresh activity, then init of Facebook (1) and AdMob (2), and
        // an idle so their posted work has run.
        ActivityController<AppActivity> app = Host.start();
        AdsGroupController.doAdsInit(1, 1, "");
        AdsGroupController.doAdsInit(2, 1, "admob-app");
        Host.idle();
        return app;
    }

    private static void answers(boolean pageMode, boolean noPageAds) {
        // Presets the two flags the controller asks the script side for, under the empty argument.
        GameNative.setAnswer("isPageMode", "", pageMode);
        GameNative.setAnswer("isNoPageAds", "", noPageAds);
    }

    private static void load(int p, int t, String id) {
        // Every load and show is followed by an idle, so callbacks posted to the main looper have
        // landed before nativeCalls is read.
        AdsGroupController.loadAds(p, t, id);
        Host.idle();
    }

    private static void show(int p, int t, int unit, String id) {
        AdsGroupController.showAds(p, t, unit, id);
        Host.idle();
    }

    /** The full-screen ad stand-in of that platform and type. */
    private static Class<?> ad(int p, int t) {
        // Platform 2 maps to AdMob's classes and any other platform to Facebook's; type 1 gives
        // the rewarded video and any other type the interstitial, so banners (type 0) have no
        // class here.
        if (p == 2) {
            return t == 1 ? com.google.android.gms.ads.reward.RewardedVideoAd.class : com.google.android.gms.ads.InterstitialAd.class;
        }
        return t == 1 ? com.facebook.ads.RewardedVideoAd.class : com.facebook.ads.InterstitialAd.class;
    }

    /** The user does these to the ad of that class now on screen. */
    private static void act(Class<?> ad, String... acts) throws Exception {
        // getShown is a static on the ad class that returns the instance now on screen; each act
        // is a no-argument method on it, looked up by name.
        Object shown = ad.getMethod("getShown").invoke(null);
        for (String a : acts) {
            ad.getMethod(a).invoke(shown);
        }
        Host.idle();
    }

    private static void has(String... calls) {
        // Reads the native log once, then asserts each call is in it, naming the missing call and
        // the whole list on failure.
        List<String> got = Host.nativeCalls();
        for (String c : calls) {
            assertTrue(c + " in " + got, got.contains(c));
        }
    }
}
