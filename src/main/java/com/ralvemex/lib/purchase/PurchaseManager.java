/*
 * Bridges Google Play in-app billing, through the IInAppBillingService binder at API version 3, to
 * native cocos2d-x code. init binds the service, and platformPay runs pay on the UI thread. pay
 * first hands an owned but unconsumed copy of the item to consumeGoodsInternal, then checks that
 * the SKU exists, then launches the buy flow with a random developer payload and an encoded
 * request code. The activity must forward onActivityResult here, where the payload and request
 * code are matched before the purchase is consumed or reported. Outcomes reach native code through
 * onPlatformPayResult on the GL thread, with errors given as "code:message" strings.
 */
package com.ralvemex.lib.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.ralvemex.lib.RalveMex;
import com.ralvemex.lib.signin.SignInGoogle;
import com.ralvemex.lib.tracker.EventTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {


    // FIELD METHODS ======================================================================================================================================================================

    private static Activity m_activity = null;
    /**
     * Set by onServiceConnected and cleared on disconnect; isAvailable treats null as not ready,
     * so calls made before binding completes fail with code 301.
     */
    private static IInAppBillingService m_iapService = null;
    /**
     * pay clears and refills this list for each call, so it only holds the one goods ID being
     * queried.
     */
    private static ArrayList<String> m_iapSkusList = new ArrayList<>();
    private static ServiceConnection m_iapServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            m_iapService = null;
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder sevice) {
            m_iapService = IInAppBillingService.Stub.asInterface(sevice);
        }
    };

    /**
     * Holds the developer payloads of buy flows still awaiting a result; a payload is removed when
     * accepted, so each one completes a purchase at most once.
     */
    private static Set<String> m_availableIntentTokens = new HashSet<>();
    /**
     * Holds the encoded request codes of pending buy flows; onActivityResult ignores any request
     * code not in this set.
     */
    private static Set<Integer> m_availableIntentResultCode = new HashSet<>();


    // LOCAL THREAD METHODS ===============================================================================================================================================================

    // Call the native code result function on the main thread of cocos2d-x.
    private static void onPlatformPayResultInternal(final int purchaseIndex, final boolean isSuccessful, final boolean isRestored, final String orderIDOrErrorMessage) {
        ((AppActivity)m_activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Native callbacks run on the GL thread, so the result is posted there from
                // whichever thread produced it; m_activity must be an AppActivity for the cast.
                onPlatformPayResult(purchaseIndex, isSuccessful, isRestored, orderIDOrErrorMessage);
            }
        });
    }

    // Call the native code result function on the main thread of cocos2d-x.
    private static void responseOfPlatformNotConsumedPurchaseInfosInternal(final int result, final String orderIDOrErrorMessage) {
        ((AppActivity)m_activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Posts the owned-goods answer to the GL thread, where the native callback expects
                // it.
                responseOfPlatformNotConsumedPurchaseInfos(result, orderIDOrErrorMessage);
            }
        });
    }

    // Get if the local device is signed.
    //
    private static boolean isSignedIn() {
        return SignInGoogle.isSignedIn();
    }

    // Show the sign in view.
    //
    private static void signIn() {
        SignInGoogle.signIn(false);
    }


    // MAIN FUNCTION METHODS ==============================================================================================================================================================

    // Initialize the parent activity and the iap service for the later purchase.
    //
    public static void init(final Activity activity) {

        // Must be called with an AppActivity before any other method; the bind is asynchronous, so
        // m_iapService stays null until onServiceConnected runs.
        m_activity = activity;

        final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        m_activity.bindService(serviceIntent, m_iapServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Start pay for a new market item to google play.
    //
    public static void platformPay(final int purchaseIndex, final String goodsID, final boolean isStatusSell) {
        // The billing queries and startIntentSenderForResult run on the UI thread, and the result
        // comes back later through the native callback.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pay(purchaseIndex, goodsID, isStatusSell);
            }
        });
    }

    // Real trying to start pay a new goods with the goods id.
    //
    private static void pay(final int purchaseIndex, final String goodsID, final boolean isStatusSell) {

        if (!isAvailable()) {
            final String errorMessage = "301:No iap service or no init.";
            onPlatformPayResultInternal(purchaseIndex, false, false, errorMessage);
        } else {
            m_iapSkusList.clear();
            m_iapSkusList.add(goodsID);

            boolean isFailed = false;
            String errorMessage = "";

            final Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", m_iapSkusList);

            // pay ignores outErrorCode and only checks whether the returned JSON text is the empty
            // array.
            final int[] outErrorCode = new int[1];
            final String notConsumedGoods = getNotConsumedGoods(outErrorCode);

            // If the account already owns an unconsumed copy of this goods ID, it goes to
            // consumeGoodsInternal with isRestoredItem true and the method returns without
            // querying SKU details or starting a new buy flow.
            if (!notConsumedGoods.equals("[]")) {
                try {
                    final JSONArray goodsArray = new JSONArray(notConsumedGoods);

                    for (int i = 0; i < goodsArray.length(); ++i) {
                        final JSONObject goodsObject = goodsArray.getJSONObject(i);
                        final String goodsId = goodsObject.getString("productId");

                        if (goodsId != null && goodsId.equals(goodsID)) {
                            final String purchaseToken = goodsObject.getString("purchaseToken");
                            final String orderID = goodsObject.getString("orderId");

                            // A matching entry without both a token and an order ID fails with 401
                            // instead of starting a new purchase.
                            if (purchaseToken == null || purchaseToken.isEmpty() || orderID == null || orderID.isEmpty()) {
                                isFailed = true;
                                errorMessage = "401:Can not find token or order id in [Not Consumed Goods].";
                                break;
                            }

                            consumeGoodsInternal(purchaseIndex, purchaseToken, orderID, isStatusSell, true);

                            return;
                        }
                    }
                } catch (Exception e) {
                    // JSONObject.getString throws when a key is missing, so an entry without
                    // productId, purchaseToken or orderId also ends here with 402.
                    isFailed = true;
                    errorMessage = "402:Parse [Not Consumed Goods] json array failed.";
                }

                if (isFailed) {
                    onPlatformPayResultInternal(purchaseIndex, false, false, errorMessage);
                    return;
                }
            }

            try {
                // Confirms the goods ID is listed as an in-app product before asking for a buy
                // intent.
                final Bundle skuDetails = m_iapService.getSkuDetails(3, m_activity.getPackageName(), "inapp", querySkus);
                final int responseCode = skuDetails.getInt("RESPONSE_CODE");
                // Response code 3 is treated as a missing sign-in: the failure is reported and
                // tracked, and the Google sign-in view is opened, so the buy must be started again
                // afterwards.
                if (responseCode == 3) {
                    errorMessage = "101:You need sign in Google Account to purchase.";
                    onPlatformPayResultInternal(purchaseIndex, false, false, errorMessage);
                    EventTracker.trackEvent("Google_Pay_SignIn");
                    signIn();
                    return;
                } else {
                    if (responseCode == 0) {
                        final ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                        if (responseList != null) {
                            errorMessage = "403:Can not find item id from [Sku Details].";
                            isFailed = true;

                            for (final String thisResponse : responseList) {
                                final JSONObject object = new JSONObject(thisResponse);
                                // The check passes when any returned productId occurs within
                                // goodsID.
                                if (goodsID.contains(object.getString("productId"))) {
                                    isFailed = false;
                                    errorMessage = "";
                                    break;
                                }
                            }
                        } else {
                            errorMessage = "404:Can not get [Sku Details].";
                            isFailed = true;
                        }
                    } else {
                        errorMessage = "405:Require [Sku Details] failed.";
                        isFailed = true;
                    }
                }
            } catch(Exception e) {
                errorMessage = "406:Parse [Sku Details] json array failed.";
                isFailed = true;
            }

            if (isFailed) {
                onPlatformPayResultInternal(purchaseIndex, false, false, errorMessage);
            } else {
                isFailed = false;
                errorMessage = "";

                try {
                    // Random token whose 8th char marks consumability; the request code encodes purchaseIndex for the result handler.
                    final String availableIntentToken = RalveMex.getRandomString(7) + (isStatusSell ? "x" : "L") + RalveMex.getRandomString(4);
                    // Holds purchaseIndex for now and becomes the encoded request code only after
                    // an intent sender has been obtained.
                    Integer availableIntentResultCode = purchaseIndex;
                    final Bundle buyIntentBundle = m_iapService.
                            getBuyIntent(3, m_activity.getPackageName(), goodsID, "inapp",
                                    availableIntentToken);
                    final int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

                    if (responseCode == 0) {
                        IntentSender intentSender = null;
                        final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                        if (pendingIntent != null) {
                            intentSender = pendingIntent.getIntentSender();
                        }

                        if (intentSender == null) {
                            errorMessage = "407:Can not get [Intent Sender] from iap service.";
                            isFailed = true;
                        } else {
                            final Random n_random = new Random();
                            // Request code = (purchaseIndex + r*10000) XOR a fixed mask, with r in
                            // 1..10000. For example, index 5 with r 3 gives 30005 before the XOR;
                            // onActivityResult undoes the XOR and takes %10000 to get 5 back, so
                            // purchaseIndex must be below 10000.
                            availableIntentResultCode = (availableIntentResultCode + (n_random.nextInt(10000) + 1) * 10000) ^ 0x1CC28FA1;
                            m_availableIntentResultCode.add(availableIntentResultCode);
                            m_availableIntentTokens.add(availableIntentToken);
                            // Both keys are recorded before launching so the result can be
                            // matched; nothing is reported on this path, and the outcome arrives
                            // through onActivityResult.
                            m_activity.startIntentSenderForResult(intentSender, availableIntentResultCode, new Intent(), 0, 0, 0);
                        }
                    } else {
                        errorMessage = "408:Require [Buy Intent] failed.";
                        isFailed = true;
                    }
                } catch (Exception e) {
                    errorMessage = "409:Get [Buy Intent] error!";
                    isFailed = true;
                }

                if (isFailed) {
                    onPlatformPayResultInternal(purchaseIndex, false, false, errorMessage);
                }
            }
        }
    }

    // Request a thread to get the not consumed goods result.
    //
    public static void requestPlatformNotConsumedPurchaseInfos() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int[] outErrorCode = new int[1];
                // Runs the owned-goods query on the UI thread and passes both the result code and
                // the JSON text to native code.
                final String requestResult = getNotConsumedGoods(outErrorCode);
                responseOfPlatformNotConsumedPurchaseInfosInternal(outErrorCode[0], requestResult);
            }
        });
    }

    // Real get the not consumed goods int his google account.
    //
    private static String getNotConsumedGoods(final int[] outErrorCode) {

        // Returns owned, unconsumed purchases as JSON array text, or "[]" when there are none or
        // the query fails. outErrorCode[0] is set to 0 when items are found, 1 when the list is
        // empty, and 2 when the service is unavailable or the query fails.
        String owndGoods = "[]";

        if (!isAvailable()) {
            outErrorCode[0] = 2;
        } else {
            outErrorCode[0] = 0;

            try {
                final Bundle ownedItems = m_iapService.getPurchases(3, m_activity.getPackageName(), "inapp", "");
                final int response_code = ownedItems.getInt("RESPONSE_CODE");

                if (response_code == 0) {
                    // Purchase items have not been consumed
                    final ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    if (purchaseDataList != null) {
                        // ArrayList.toString joins the purchase JSON strings as "[a, b]", which
                        // parses as a JSON array because each element is a JSON object.
                        owndGoods = purchaseDataList.toString();

                        if (owndGoods == null) {
                            owndGoods = "[]";
                            outErrorCode[0] = 2;
                        } else if (owndGoods.equals("[]")) {
                            outErrorCode[0] = 1;
                        }
                    } else {
                        outErrorCode[0] = 2;
                    }
                }
            } catch (Exception e) {
                outErrorCode[0] = 2;
                owndGoods = "[]";
            }
        }

        return owndGoods;
    }

    // Consume the goods if needed and report the pay result.
    //
    private static void consumeGoodsInternal(final int purchaseIndex, final String purchaseToken, final String orderID, final boolean isStatusSell, final boolean isRestoredItem) {

        if (!isAvailable()) {
            final String errorMessage = "301:No iap service or no init.";
            onPlatformPayResultInternal(purchaseIndex, false, false, errorMessage);
        } else {
            boolean isFailed = false;
            String errorMessage = "";

            try {
                int response = 0;

                // Only consumable goods (isStatusSell) are consumed; for others, response stays 0
                // and the purchase is reported without consuming.
                if (isStatusSell) {
                    response = m_iapService.consumePurchase(3, m_activity.getPackageName(), purchaseToken);
                }

                // The order ID must contain "GPA." and be exactly 24 characters, or the result is
                // failure 501 even after a successful consume.
                final boolean isOrderIdLooksOk = (orderID.contains("GPA.") && orderID.length() == 24);

                if (response == 0 && isOrderIdLooksOk) {
                    // isRestored is true only for a non-consumable found already owned by pay; new
                    // purchases and consumables report false.
                    onPlatformPayResultInternal(purchaseIndex, true, !isStatusSell && isRestoredItem, orderID);
                }
                else {
                    isFailed = true;
                    errorMessage = "501:Consume purchase failed, order id: " + orderID;
                }
            } catch (Exception e) {
                isFailed = true;
                errorMessage = "502:Get [Buy Intent] error!";
            }

            if (isFailed) {
                onPlatformPayResultInternal(purchaseIndex, false, false, errorMessage);
            }
        }
    }

    // Called if the activity get the result.
    //
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The matched code is removed first, so a repeated delivery of the same request code is
        // ignored.
        if (m_availableIntentResultCode.contains(requestCode)) {
            m_availableIntentResultCode.remove(requestCode);

            // Reverses the encoding done in pay: XOR with the same mask, then %10000 recovers
            // purchaseIndex.
            final int purchaseIndex = ((requestCode ^ 0x1CC28FA1) % 10000);
            String errorMessage = "";

            if (resultCode == AppActivity.RESULT_OK) {
                final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                // Preset so that a JSON parse failure falls through to error 603.
                errorMessage = "603:Parse [Purchase Data] json failed at activity result.";

                try {
                    final JSONObject jo = new JSONObject(purchaseData);
                    final String orderId = jo.getString("orderId");
                    final String developerPayload = jo.getString("developerPayload");
                    final String purchaseToken = jo.getString("purchaseToken");

                    // The developer payload must be one issued by pay; its character at index 7
                    // then restores the consumable flag chosen when the purchase started.
                    if (orderId != null && developerPayload != null && purchaseToken != null && m_availableIntentTokens.contains(developerPayload)) {
                        final boolean isStatusSell = developerPayload.charAt(7) != 'L';
                        m_availableIntentTokens.remove(developerPayload);
                        consumeGoodsInternal(purchaseIndex, purchaseToken, orderId, isStatusSell, false);
                        return;
                    }

                    errorMessage = "602:Anti cheating measures cheat failed.";
                } catch (JSONException e) {
                    //error on json anti cheating
                }

            } else {
                errorMessage = "601:User cancelled or pay failed.";
            }

            // Every failed branch ends here with an unsuccessful result for the decoded
            // purchaseIndex.
            onPlatformPayResultInternal(purchaseIndex, false, false, errorMessage);
        }
    }

    // Get if the pay system can be used.
    //
    private static boolean isAvailable() {
        // Both the bound service and the activity from init are needed; the 301 errors come from
        // this check failing.
        return (m_iapService != null) && (m_activity != null);
    }

    // Native code process result function.
    private static native void onPlatformPayResult(int purchaseIndex, boolean isSuccessful, boolean isRestored, final String orderIDOrErrorMessage);

    // Native code process not consumed goods function.
    private static native void responseOfPlatformNotConsumedPurchaseInfos(int result, final String orderIDOrErrorMessage);
}
