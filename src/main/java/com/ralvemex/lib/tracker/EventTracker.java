/*
 * Fans each game analytics event out to up to four tracker wrappers (Facebook, Umeng, AppsFlyer
 * and TalkingData), so callers record an event once. Setup takes two steps in order. preInit with
 * the Application starts the AppsFlyer, Umeng and TalkingData wrappers. init with the Activity
 * then starts the Facebook, Umeng and TalkingData wrappers and enables tracking. Each tracking
 * method drops the event unless both steps have run; otherwise it posts the wrapper calls to the
 * UI thread in a fixed order. The limit-stage and item events reach only a subset of the trackers.
 */
package com.ralvemex.lib.tracker;

import android.app.Activity;
import android.app.Application;

public class EventTracker {
    /**
     * Set by init and used to reach the UI thread; the tracking methods rely on it once m_isInit
     * is true.
     */
    private static Activity m_activity = null;

    private static boolean m_isPreInit = false;
    /**
     * Becomes true only when init runs after preInit. If init runs first, it stays false and every
     * tracking call is dropped until init is called again.
     */
    private static boolean m_isInit = false;

    /**
     * Must be called before init, because init enables tracking only when this has set
     * m_isPreInit.
     */
    public static void preInit(Application app) {
        AppsFlyerTracker.preInit(app);
        UmengTracker.preInit(app);
        TalkingDataTracker.preInit(app);

        m_isPreInit = true;
    }

    public static void init(Activity activity) {
        m_activity = activity;

        FacebookTracker.init(activity);
        UmengTracker.init(activity);
        TalkingDataTracker.init(activity);

        if (m_isPreInit) {
            m_isInit = true;
        }
    }

    /**
     * Not gated by m_isInit; it returns whatever AppsFlyerTracker reports, which is "" before
     * preInit.
     */
    public static String getDeviceID() {
        return AppsFlyerTracker.getDeviceID();
    }

    /**
     * Lifecycle and flush calls go only to Umeng and are forwarded even before init.
     */
    public static void onPause() {
        UmengTracker.onPause();
    }

    public static void onResume() {
        UmengTracker.onResume();
    }

    public static void sendReportImmediately() {
        UmengTracker.sendReportImmediately();
    }

    // 无参数的事件
    public static void trackEvent(final String eventName) {
        // runOnUiThread runs the block at once when called on the UI thread and queues it
        // otherwise, so the event may be sent after this method returns. If one wrapper throws,
        // the wrappers after it in the block are skipped.
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookTracker.logUserEvent(eventName);
                    UmengTracker.trackEvent(eventName);
                    AppsFlyerTracker.trackEvent(eventName);
                    TalkingDataTracker.trackEvent(eventName);
                }
            });
        }
    }

    // 有一个数值型的事件
    public static void trackSumValue(final String eventName, final double value) {
        // Each wrapper gets the same double; the AppsFlyer wrapper truncates it to an int before
        // sending.
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookTracker.logUserEvent(eventName, value);
                    UmengTracker.trackSumValue(eventName, value);
                    AppsFlyerTracker.trackSumValue(eventName, value);
                    TalkingDataTracker.trackSumValue(eventName, value);
                }
            });
        }
    }

    // 有一个额外参数String和一个数值的事件
    public static void trackSumValue(final String eventName, final String args, final double value) {
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookTracker.logUserEvent(eventName, args, value);
                    UmengTracker.trackSumValue(eventName, args, value);
                    AppsFlyerTracker.trackSumValue(eventName, args, value);
                    TalkingDataTracker.trackSumValue(eventName, args, value);
                }
            });
        }
    }

    // Ads
    public static void trackAdsRevenue(final String eventName, final String args, final double value) {
        // The event is sent two ways. First it goes as an ordinary trackSumValue event to all four
        // trackers. Then it goes as revenue to AppsFlyer and Facebook in a second UI-thread block
        // queued after the first. For value 0.0125, AppsFlyer gets eventName with content id "0"
        // and an af_purchase with revenue 0.0125.
        if (m_isInit) {
            trackSumValue(eventName, args, value);

            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppsFlyerTracker.trackAdsRevenue(args, value);
                    FacebookTracker.trackAdsRevenue(args, value);
                }
            });
        }
    }

    // Purchase
    public static void trackPurchase(final double getCoinsNumber, final double realMoney) {
        // Coin purchase: the coins bought and the real money paid go unchanged to all four
        // wrappers.
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookTracker.trackPurchase(getCoinsNumber, realMoney);
                    UmengTracker.trackPurchase(getCoinsNumber, realMoney);
                    AppsFlyerTracker.trackPurchase(getCoinsNumber, realMoney);
                    TalkingDataTracker.trackPurchase(getCoinsNumber, realMoney);
                }
            });
        }
    }

    public static void trackPurchase(final String itemName, final int itemNumber,
                                     final double itemUnitPrice, final double realMoney) {
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookTracker.trackPurchase(itemName, itemNumber, itemUnitPrice, realMoney);
                    UmengTracker.trackPurchase(itemName, itemNumber, itemUnitPrice, realMoney);
                    AppsFlyerTracker.trackPurchase(itemName, itemNumber, itemUnitPrice, realMoney);
                    // TalkingData's purchase call takes no unit price, so itemUnitPrice reaches
                    // only the other three.
                    TalkingDataTracker.trackPurchase(itemName, itemNumber, realMoney);
                }
            });
        }
    }

    // 有一个字符串值的事件
    public static void trackEvent(final String eventName, final String value) {
        // One string value, which AppsFlyerTracker stores under the event name itself.
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookTracker.trackEvent(eventName, value);
                    UmengTracker.trackEvent(eventName, value);
                    AppsFlyerTracker.trackEvent(eventName, value);
                    TalkingDataTracker.trackEvent(eventName, value);
                }
            });
        }
    }

    public static void trackEvent(final String eventName, final String key, final String value) {
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookTracker.trackEvent(eventName, key, value);
                    UmengTracker.trackEvent(eventName, key, value);
                    AppsFlyerTracker.trackEvent(eventName, key, value);
                    TalkingDataTracker.trackEvent(eventName, key, value);
                }
            });
        }
    }

    public static void trackEvent(final String eventName, final String key1, final String value1,
                                  final String key2, final String value2) {
        // Two key-value pairs; with equal keys, the AppsFlyer map keeps only value2.
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookTracker.trackEvent(eventName, key1, value1, key2, value2);
                    UmengTracker.trackEvent(eventName, key1, value1, key2, value2);
                    AppsFlyerTracker.trackEvent(eventName, key1, value1, key2, value2);
                    TalkingDataTracker.trackEvent(eventName, key1, value1, key2, value2);
                }
            });
        }
    }

    // 玩家升级事件
    public static void trackPlayerLevel(final int level) {
        // Level-ups reach all four trackers, and AppsFlyer records them as its predefined level
        // event.
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookTracker.trackPlayerLevel(level);
                    UmengTracker.trackPlayerLevel(level);
                    AppsFlyerTracker.trackPlayerLevel(level);
                    TalkingDataTracker.trackPlayerLevel(level);
                }
            });
        }
    }

    /**
     * Stage start, success and failure events go only to Umeng and TalkingData.
     */
    public static void trackLimitStageStart(final String stageName) {
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UmengTracker.trackLimitStageStart(stageName);
                    TalkingDataTracker.trackLimitStageStart(stageName);
                }
            });
        }
    }

    public static void trackLimitStageSuccess(final String stageName) {
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UmengTracker.trackLimitStageSuccess(stageName);
                    TalkingDataTracker.trackLimitStageSuccess(stageName);
                }
            });
        }
    }

    public static void trackLimitStageFailed(final String stageName) {
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UmengTracker.trackLimitStageFailed(stageName);
                    TalkingDataTracker.trackLimitStageFailed(stageName);
                }
            });
        }
    }

    /**
     * TalkingData receives only the name and count of used items, without unitCoins.
     */
    public static void trackLimitUseItems(final String itemName, final int useNumber, final double unitCoins) {
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UmengTracker.trackLimitUseItems(itemName, useNumber, unitCoins);
                    TalkingDataTracker.trackLimitUseItems(itemName, useNumber);
                }
            });
        }
    }

    /**
     * Bought items go to Umeng and TalkingData, each with the unit coin price.
     */
    public static void trackLimitBuyItems(final String itemName, final int buyNumber, final double unitCoins) {
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UmengTracker.trackLimitBuyItems(itemName, buyNumber, unitCoins);
                    TalkingDataTracker.trackLimitBuyItems(itemName, buyNumber, unitCoins);
                }
            });
        }
    }

    /**
     * Only Umeng and TalkingData record coins gained.
     */
    public static void trackLimitGetCoins(final double coinsNumber) {
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UmengTracker.trackLimitGetCoins(coinsNumber);
                    TalkingDataTracker.trackLimitGetCoins(coinsNumber);
                }
            });
        }
    }

    /**
     * Item gains reach only Umeng.
     */
    public static void trackLimitGetItems(final String itemName, final int itemNumber, final double itemUnitCoins) {
        if (m_isInit) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UmengTracker.trackLimitGetItems(itemName, itemNumber, itemUnitCoins);
                }
            });
        }
    }
}
