/*
 * Takes one activity through pause, stop, restart, resume and destroy, with ads of both platforms
 * loaded and a Facebook page ad on screen. It checks that backgrounding ends the page ad with 0,
 * and that exit reaches the units' pause, resume and destroy. A second activity is then started,
 * and init, load and the banner container must work against it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvemex.lib.ads.AdsGroupController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Ads through the activity's lifecycle, on its own, as its exit leaves the ad controllers without
 * an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsLifecycleTest {

    @Test
    public void pauseResumeRestartAndExitReachTheUnits() {
        ActivityController<AppActivity> app = Host.start();
        AdsGroupController.doAdsInit(1, 1, "");
        AdsGroupController.doAdsInit(2, 1, "admob-app");
        AdsGroupController.loadAds(2, 1, "v");
        AdsGroupController.loadAds(1, 2, "fp");
        AdsGroupController.loadAds(1, 1, "fv");
        AdsGroupController.loadAds(1, 0, "fb");
        AdsGroupController.loadAds(2, 0, "gb");
        Host.idle();
        AdsGroupController.showAds(1, 2, 80, "fp");
        Host.idle();
        // Backgrounding while the page ad is shown ends it: the script gets onAdsClosed with 0 for
        // unit 80, and no Facebook interstitial stays shown.
        app.pause().stop().restart().resume();
        assertTrue(Host.nativeCalls().contains("onAdsClosed(80, 0)"));
        assertEquals(null, com.facebook.ads.InterstitialAd.getShown());
        app.pause().stop().destroy();
        // The rewarded-video log must hold the lifecycle's pause and resume and a destroy,
        // including one for the unit loaded as fv.
        assertTrue(Host.logs("RewardedVideoAd").containsAll(List.of("pause()", "resume()", "destroy()", "destroy(fv)")));
        assertTrue(Host.logs("AdView").containsAll(List.of("destroy(fb)", "destroy(gb)")));

        // The activity is made again: init takes it, and AdMob's video, ready at exit, loads anew.
        ActivityController<AppActivity> again = Host.start();
        AdsGroupController.doAdsInit(1, 1, "");
        AdsGroupController.doAdsInit(2, 1, "admob-app");
        AdsGroupController.loadAds(2, 1, "v2");
        AdsGroupController.loadAds(1, 0, "fb2");
        AdsGroupController.loadAds(2, 0, "gb2");
        Host.idle();
        AdsGroupController.showAds(1, 0, 81, "fb2");
        Host.idle();
        assertTrue(Host.nativeCalls().containsAll(List.of("onAdsReady(0, v2)", "onAdsReady(0, fb2)", "onAdsReady(0, gb2)")));
        // The banner container must now hang under the second activity's content view, not under
        // the destroyed one's.
        assertEquals(again.get().findViewById(android.R.id.content), AdsGroupController.getOrCreateBannerViewContainer().getParent());
    }
}
