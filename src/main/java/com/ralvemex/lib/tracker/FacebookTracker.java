/*
 * Static wrapper that forwards game analytics to the Facebook AppEventsLogger. init creates one
 * shared logger, and every other method first checks the shared init flag and does nothing until
 * init has succeeded. Each tracking method packs its arguments into a Bundle and passes it to
 * logEvent or logPurchase. The bundle keys are either caller-given or standard AppEventsConstants
 * parameter names. Purchase and ad-revenue helpers always report their amount in USD.
 * trackPlayerLevel reuses logAchievedLevelEvent, so both paths send the same achieved-level event.
 */
package com.ralvemex.lib.tracker;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookTracker {
    /**
     * Shared logger created by init. It stays null until then, which is why every logging method
     * checks m_isInit before touching it.
     */
    private static AppEventsLogger m_logger = null;
    /**
     * Set once init gets past its SDK check and never reset, so a second init call keeps the first
     * logger and Activity.
     */
    private static boolean m_isInit = false;

    // 小坑：一定要在FacebookSdk初始化后再执行此函数
    public static void init(Activity theActivityContext) {
        // Returning early while the SDK is not ready leaves m_isInit false. init can then be
        // called again later and will create the logger once the SDK is initialized; until then
        // all tracking calls are dropped.
        if (m_isInit || !FacebookSdk.isInitialized()) return;
        Log.i("FacebookTracker", "Init finished!");
        m_isInit = true;
        m_logger = AppEventsLogger.newLogger(theActivityContext);
    }

    // Value String Style
    public static void trackEvent(String event, String value) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(event, value);
        m_logger.logEvent(event, params);
    }

    /**
     * Same shape as above but with a caller-chosen key; one string parameter per event.
     */
    public static void trackEvent(String event, String key, String value) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(key, value);
        m_logger.logEvent(event, params);
    }

    /**
     * If key1 equals key2, the second putString replaces the first, so only value2 is sent.
     */
    public static void trackEvent(String event, String key1, String value1, String key2, String value2) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(key1, value1);
        params.putString(key2, value2);
        m_logger.logEvent(event, params);
    }

    // Special Statics
    public static void trackPurchase(double get_coins_number, double real_money) {
        if (!m_isInit) return;
        // The cast truncates toward zero, so 12.9 coins is reported as content id "12"; the money
        // amount is not cast.
        int coins_number = (int) get_coins_number;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Coins");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, coins_number + "");
        // BigDecimal.valueOf goes through the double's canonical string form, so 0.99 arrives as
        // 0.99 rather than its long binary expansion. Currency is always USD here.
        m_logger.logPurchase(BigDecimal.valueOf(real_money), Currency.getInstance("USD"), params);
    }

    public static void trackPurchase(String item_name, int use_number, double item_unit_price_coins, double real_money) {
        if (!m_isInit) return;
        // The unit price is truncated like the coin count above, e.g. 25.5 becomes "25". The use
        // count and unit price travel as strings under the custom keys number and unit_price.
        int unit_price_coins = (int) item_unit_price_coins;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Items");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, item_name);
        params.putString("number", use_number + "");
        params.putString("unit_price", unit_price_coins + "");
        m_logger.logPurchase(BigDecimal.valueOf(real_money), Currency.getInstance("USD"), params);
    }

    public static void trackAdsRevenue(String ads_provider_name, double ads_price) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "AdsRevenue");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, ads_provider_name);
        // Ad revenue goes through logPurchase just like real payments and is told apart only by
        // content type AdsRevenue and the provider name as content id.
        m_logger.logPurchase(BigDecimal.valueOf(ads_price), Currency.getInstance("USD"), params);
    }

    public static void trackPlayerLevel(int level) {
        if (!m_isInit) return;
        // Delegates so the level reaches Facebook as the standard achieved-level event; e.g. level
        // 7 is sent as the string "7".
        logAchievedLevelEvent(level + "");
    }

    // User Optional Statics
    public static void logUserEvent(String event) {
        if (!m_isInit) return;
        m_logger.logEvent(event);
    }

    public static void logUserEvent(String event, double value_to_sum) {
        if (!m_isInit) return;
        // value_to_sum becomes the event's numeric value to sum, with no extra parameters.
        m_logger.logEvent(event, value_to_sum);
    }

    public static void logUserEvent(String event, String info, double sum_value) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        // As in the two-argument trackEvent, the event name doubles as the key for info.
        params.putString(event, info);
        m_logger.logEvent(event, sum_value, params);
    }

    public static void logPurchaseEvent(String currency, double price) {
        if (!m_isInit) return;
        // Currency.getInstance throws IllegalArgumentException for a code it does not recognise.
        // Nothing here catches it, so the exception reaches the caller.
        m_logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
    }

    public static void logAchievedLevelEvent(String level) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        m_logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    public static void logAddedPaymentInfoEvent(boolean success) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        // Boolean flags are sent as int 1 or 0, the same encoding used for the success and
        // payment-info fields further down.
        params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
        m_logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, params);
    }

    public static void logAddedToCartEvent(String contentId, String contentType, String contentData, String currency, double totalPrice) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // Here currency is only a string parameter and totalPrice is the value to sum. This
        // differs from the USD-fixed helpers above, which go through logPurchase.
        m_logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, totalPrice, params);
    }

    public static void logAddedToWishlistEvent(String contentId, String contentType, String contentData, String currency, double price) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // Same parameter layout as the cart event; price is the value to sum.
        m_logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, price, params);
    }

    public static void logCompletedRegistrationEvent(String registrationMethod) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        m_logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }

    public static void logCompletedTutorialEvent(String contentId, String contentData, boolean success) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
        m_logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
    }

    public static void logInitiatedCheckoutEvent(String contentId, String contentType, String contentData, int numItems, boolean paymentInfoAvailable, String currency, double totalPrice) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        // The item count and payment-info flag go in as ints and the rest as strings, while
        // totalPrice is passed as the summed value.
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
        params.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, paymentInfoAvailable ? 1 : 0);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        m_logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, totalPrice, params);
    }

    public static void logRatedEvent(String contentId, String contentType, String contentData, int maxRatingValue, double ratingValue) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, maxRatingValue);
        // ratingValue becomes the event value while maxRatingValue rides along as a parameter,
        // e.g. 4 of 5 logs value 4.0 with max 5.
        m_logger.logEvent(AppEventsConstants.EVENT_NAME_RATED, ratingValue, params);
    }

    public static void logSearchedEvent(String contentId, String contentType, String contentData, String searchString, boolean success) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, searchString);
        params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
        // No value to sum is given, so only the bundle describes the search.
        m_logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, params);
    }

    public static void logSpentCreditsEvent(String contentId, String contentType, String contentData, double creditsValue) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        // creditsValue is the summed value; unlike the cart and checkout events, no currency
        // parameter is attached.
        m_logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, creditsValue, params);
    }

    public static void logUnlockedAchievementEvent(String description) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
        m_logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, params);
    }

    public static void logViewedContentEvent(String contentId, String contentType, String contentData, String currency, double price) {
        if (!m_isInit) return;
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // Same layout as the cart event, with price as the value to sum.
        m_logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, price, params);
    }
}
