/*
 * Routes ad requests that arrive as integer codes to a per-network controller, and reports ad
 * events back through PlatformBridge. Each entry point converts the platform and ad type codes and
 * switches on the result. Most entry points post their work to the UI thread through the activity
 * stored by init, so init must run first. A shared flag is set while a page or video ad is showing
 * and cleared 500 ms after it closes; while it is set, checkToShowBackgroundPage does not ask the
 * native side for a background scene. Banner views live in one lazily built container whose
 * visibility and shown unit are tracked here.
 */
package com.ralvemex.lib.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvemex.lib.PlatformBridge;
import com.ralvemex.lib.ads.admob.AdsAdmobController;
import com.ralvemex.lib.ads.facebook.AdsFacebookController;

import org.cocos2dx.javascript.AppActivity;

public class AdsGroupController {
    public enum AdsType {
        Video,
        Page,
        Native,
        Other
    }

    public enum AdsPlatform {
        Facebook,
        Admob,
        Vungle,
        Unity,
        Mobvista,
        IronSource,
        Applovin
    }

    /**
     * Builds the container on first use: a vertical LinearLayout that fills the content view and
     * uses bottom gravity, so banner views added to it sit at the bottom of the screen. It adds
     * views, so it must be called on the UI thread after init. The banner unit reaches it from
     * createAdView, which runs inside the UI runnable posted by loadAds. A container built while
     * banners are hidden starts invisible.
     */
    public static LinearLayout getOrCreateBannerViewContainer()
    {
        if (m_bannerViewContainer == null) {
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            m_bannerViewContainer = new LinearLayout(m_activity);
            m_bannerViewContainer.setLayoutParams(lp);
            m_bannerViewContainer.setOrientation(LinearLayout.VERTICAL);
            m_bannerViewContainer.setGravity(Gravity.BOTTOM);
            ViewGroup contentView = m_activity.findViewById(android.R.id.content);
            contentView.addView(m_bannerViewContainer);
            if (!m_isBannerVisible){
                m_bannerViewContainer.setVisibility(View.INVISIBLE);
            }
        }
        return m_bannerViewContainer;
    }

    /**
     * The flag is stored as well as applied, so a container built later starts in the same state.
     * If no container exists yet, only the flag changes.
     */
    public static void setBannerVisible(final boolean value)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_isBannerVisible = value;
                if (m_bannerViewContainer != null){
                    m_bannerViewContainer.setVisibility( value ? View.VISIBLE : View.INVISIBLE );
                }
            }
        });
    }

    /**
     * True from a banner unit's successful startShow until closeBannerInShown runs. While it is
     * true, banner loads report an error and new banner shows are closed at once.
     */
    public static boolean isBannerInShown()
    {
        return m_bannerUnitInShown != null;
    }

    public static void setBannerInShown(AdsBaseUnit unit)
    {
        m_bannerUnitInShown = unit;
    }

    public static void closeBannerInShown()
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_bannerUnitInShown != null){
                    // 先清空引用再销毁
                    final AdsBaseUnit unit = m_bannerUnitInShown;
                    m_bannerUnitInShown = null;
                    // The banner unit's destroy calls closeBannerInShown again and reports the
                    // close. Because the field is already null, that second posted run finds
                    // nothing and does nothing.
                    unit.destroy();
                }
            }
        });
    }

    /////////// 常规处理
    private static Activity                                                 m_activity                      = null;

    /**
     * Set while a page or video ad is on screen. While it is true, checkToShowBackgroundPage skips
     * its native call.
     */
    private static boolean                                                  m_isCancelPlatformCallNativeAds = false;
    private static boolean                                                  m_isAdsMuted                    = false;

    private native static void initNative();
    private static LinearLayout m_bannerViewContainer = null;
    private static AdsBaseUnit                                              m_bannerUnitInShown             = null;
    /**
     * Starts true, so the first container is visible unless setBannerVisible(false) ran before the
     * container was built.
     */
    private static boolean m_isBannerVisible = true;

    //// 统一入口结构
    public static void init(Activity activity) {
        m_activity = activity;
        ((AppActivity) m_activity).runOnGLThread(new Runnable() {
            public void run() {
                initNative();
            }
        });
    }

    /**
     * Answers synchronously on the caller's thread, unlike the posting methods. Platforms other
     * than Facebook and Admob report false.
     */
    public static boolean isAdsReady(int _platform, int _adsType, String placementID) {
        boolean isReady = false;
        final AdsPlatform platform = _convertToAdsPlatform(_platform);
        final AdsType adsType = _convertToAdsType(_adsType);
        switch (platform) {
            case Facebook:
                isReady = AdsFacebookController.isAdsReady(adsType, placementID);
                break;
            case Admob:
                isReady = AdsAdmobController.isAdsReady(adsType, placementID);
                break;
            default:
                break;
        }
        return isReady;
    }

    public static void loadAds(final int _platform, final int _adsType, final String placementID) {
        m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The codes are converted inside the runnable, so all of the work, including
                    // the network controller creating units, happens on the UI thread.
                    final AdsPlatform platform = _convertToAdsPlatform(_platform);
                    final AdsType adsType = _convertToAdsType(_adsType);
                    switch (platform) {
                        case Facebook:
                            AdsFacebookController.loadAds(adsType, placementID);
                            break;
                        case Admob:
                            AdsAdmobController.loadAds(adsType, placementID);
                            break;
                        default:
                            break;
                    }
                }
            });
    }

    public static void destroyAds(int _platform, int _adsType, String placementID) {
    }

    public static void showAds(int _platform, int _adsType, int unitID, String placementID) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AdsPlatform platform = _convertToAdsPlatform(_platform);
                final AdsType adsType = _convertToAdsType(_adsType);
                // The flag is set with no delay and before the show starts, so a background page
                // check made while the full-screen ad is up is dropped. onAdsClosed clears the
                // flag again.
                if ( adsType == AdsType.Page || adsType == AdsType.Video )
                {
                    setCancelPlatformCallNativeAds(true, 0);
                }
                switch (platform) {
                    case Facebook:
                        AdsFacebookController.showAds(adsType, unitID, placementID);
                        break;
                    case Admob:
                        AdsAdmobController.showAds(adsType, unitID, placementID);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static void checkToShowBackgroundPage()
    {
        // Calls the native background scene only when page ads are allowed, page mode is on, and
        // the cancel flag is false, meaning no page or video ad is showing or closed within the
        // last 500 ms.
        if (!isNoPageAds()) {
            if (isPageMode()) {
                if ( isCancelPlatformCallNativeAds() ) {
                    Log.i("AdsGroupController", "isCancelPlatformCallNativeAds == true");
                }
                else{
                    PlatformBridge.callNative("showBackgroundAdsScene", 0, "");
                }
            }
        }
    }

    public static void doAdsClose(final int _platform, final int _adsType, final String placementID)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AdsPlatform platform = _convertToAdsPlatform(_platform);
                final AdsType adsType = _convertToAdsType(_adsType);
                switch (platform) {
                    case Facebook:
                        AdsFacebookController.doAdsClose(adsType, placementID);
                        break;
                    case Admob:
                        AdsAdmobController.doAdsClose(adsType, placementID);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static void onAdsReady(String placementID)
    {
        PlatformBridge.callNative("onAdsReady", 0, placementID);
    }

    public static void onAdsLoadError(String placementID, boolean isNoFill) {
        // The no-fill flag travels as the integer argument, 1 or 0, and the placement travels as
        // the string.
        PlatformBridge.callNative("onAdsLoadError", isNoFill ? 1 : 0, placementID);
    }

    public static void onAdsClosed(int unitID, boolean success, AdsType adsType)
    {
        if ( adsType == AdsType.Page || adsType == AdsType.Video ){
            // The flag is cleared only after 500 ms, so checkToShowBackgroundPage calls made in
            // the half second after a page or video ad closes are still skipped.
            setCancelPlatformCallNativeAds(false, 500);
        }
        // The result is sent as the string "1" or "0", alongside the unit ID.
        PlatformBridge.callNative("onAdsClosed", unitID, success ? "1" : "0");
    }

    public static void onAdsClicked(int unitID)
    {
        PlatformBridge.callNative("onAdsClicked", unitID, "");
    }

    public static void doAdsInit(final int _platform, final int _adsType, final String _appID)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Admob controller receives the app ID. The Facebook controller receives only
                // the activity.
                final AdsPlatform platform = _convertToAdsPlatform(_platform);
                switch (platform) {
                    case Facebook:
                        AdsFacebookController.init(m_activity);
                        break;
                    case Admob:
                        AdsAdmobController.init(m_activity,  _appID);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static void setCancelPlatformCallNativeAds(final boolean value, final int delayMilliseconds)
    {
        // A zero delay sets the flag at once on the caller's thread. Any other delay sets it from
        // a new thread after sleeping; for example, the 500 passed by onAdsClosed sets it about
        // half a second later. If that thread is interrupted, the flag keeps its old value.
        if ( delayMilliseconds == 0){
            m_isCancelPlatformCallNativeAds = value;
        }
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delayMilliseconds);
                        m_isCancelPlatformCallNativeAds = value;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public static boolean isCancelPlatformCallNativeAds()
    {
        return m_isCancelPlatformCallNativeAds;
    }

    /**
     * This query and the two below go to the native side on every call, and nothing is cached
     * here.
     */
    public static String getAdsSettingExtraArgs(String key)
    {
        return PlatformBridge.getNativeString("getAdsSettingExtraArgs", 0, key);
    }

    public static boolean isPageMode()
    {
        return PlatformBridge.getNativeBool("isPageMode", 0, "");
    }

    public static boolean isNoPageAds()
    {
        return PlatformBridge.getNativeBool("isNoPageAds", 0, "");
    }
    
    //// 平台性方法
    public static void destroy()
    {
        AdsFacebookController.destroy();
        AdsAdmobController.destroy();
        // The container belongs to the destroyed activity; the next one gets its own.
        m_bannerViewContainer = null;
    }

    public static void onPause()
    {
        // Only the Admob controller handles pause and resume, and only the Facebook controller
        // handles restart.
        AdsAdmobController.pause();
    }

    public static void onResume()
    {
        AdsAdmobController.resume();
    }

    public static void onRestart()
    {
        AdsFacebookController.onRestart();
    }

    public static void setAdsMuted(final boolean isMuted)
    {
        // The runnable reads the field rather than the argument, so when calls come in quick
        // succession, each queued run applies the latest value.
        m_isAdsMuted = isMuted;
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdsFacebookController.setAdsMuted(m_isAdsMuted);
                AdsAdmobController.setAdsMuted(m_isAdsMuted);
            }
        });
    }

    private static AdsPlatform _convertToAdsPlatform(int platform)
    {
        // Codes 1 to 7 follow the enum order. Any other code, including 0, falls back to Facebook.
        AdsPlatform _adsPlatform = AdsPlatform.Facebook;
        switch (platform) {
            case 1:
                _adsPlatform = AdsPlatform.Facebook;
                break;
            case 2:
                _adsPlatform = AdsPlatform.Admob;
                break;
            case 3:
                _adsPlatform = AdsPlatform.Vungle;
                break;
            case 4:
                _adsPlatform = AdsPlatform.Unity;
                break;
            case 5:
                _adsPlatform = AdsPlatform.Mobvista;
                break;
            case 6:
                _adsPlatform = AdsPlatform.IronSource;
                break;
            case 7:
                _adsPlatform = AdsPlatform.Applovin;
                break;
            default:
                _adsPlatform = AdsPlatform.Facebook;
                break;
        }
        return _adsPlatform;
    }

    private static AdsType _convertToAdsType(int adsType)
    {
        // 1 maps to Video, 2 to Page and 3 to Native. Every other code becomes Other, the type
        // banner units use.
        AdsType _adsType = AdsType.Other;
        switch (adsType) {
            case 1:
                _adsType = AdsType.Video;
                break;
            case 2:
                _adsType = AdsType.Page;
                break;
            case 3:
                _adsType = AdsType.Native;
                break;
            default:
                _adsType = AdsType.Other;
                break;
        }
        return _adsType;
    }
}
