/*
 * Checks that doAdsInit initialises only the SDK of the platform it names. Platform 2 passes the
 * app id to MobileAds and leaves Audience Network untouched; a later call for platform 1 then
 * initialises Audience Network.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.ralvemex.lib.ads.AdsGroupController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ad SDK init on its own: a platform's SDK is initialised once per process. */
@RunWith(RobolectricTestRunner.class)
public class AdsInitTest {

    @Test
    public void doAdsInitInitialisesThatPlatformsSdk() {
        Host.start();
        AdsGroupController.doAdsInit(2, 1, "admob-app");
        assertEquals("[initialize(admob-app)]", Host.logs("MobileAds").toString());
        assertEquals("[]", Host.logs("AudienceNetworkAds").toString());
        AdsGroupController.doAdsInit(1, 2, "");
        assertEquals("[initialize()]", Host.logs("AudienceNetworkAds").toString());
    }
}
