/*
 * Imitates the Play Store's billing service in process, so a test plays the user itself.
 * getBuyIntent opens one purchase screen held in static fields, pay marks it paid, and
 * finishPurchaseScreen closes it and records the purchase under a random token. The purchase stays
 * owned until consumePurchase removes it.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the Play Store app's billing service (IInAppBillingService, in-app products only).
 * One store per process: its products, its owned purchases and the purchase screen in progress
 * are static. A Google account is signed in when GoogleSignIn.getLastSignedInAccount != null.
 * The host plays the user with setProducts, pay and finishPurchaseScreen.
 */
public class PlayStoreService extends Service {
    private static final Random m_random = new Random();

    private static final Set<String> m_products = new LinkedHashSet<>();
    // Owned purchases by purchase token: their product ids and their purchase data (JSON).
    private static final Map<String, String> m_ownedSkus = new LinkedHashMap<>();
    private static final Map<String, String> m_ownedData = new LinkedHashMap<>();

    // The purchase screen in progress (m_screenSku null when none).
    private static String m_screenSku = null;
    private static String m_screenPayload = null;
    private static String m_screenPackage = null;
    private static boolean m_isScreenPaid = false;

    /** Host: the store's products (replaces the previous ones). */
    public static void setProducts(String... productIds) {
        Log.i("PlayStoreService", "setProducts(" + Arrays.toString(productIds) + ")");
        m_products.clear();
        m_products.addAll(Arrays.asList(productIds));
    }

    /** Host: the user pays on the purchase screen in progress. */
    public static void pay() {
        Log.i("PlayStoreService", "pay(" + m_screenSku + ")");
        if (m_screenSku == null) {
            throw new IllegalStateException("No purchase screen in progress");
        }
        m_isScreenPaid = true;
    }

    /** Host: the purchase screen in progress closes; its result for the buyer's onActivityResult. */
    public static Instrumentation.ActivityResult finishPurchaseScreen() {
        if (m_screenSku == null) {
            throw new IllegalStateException("No purchase screen in progress");
        }
        Instrumentation.ActivityResult result;
        if (m_isScreenPaid) {
            String token = randomString(24);
            String data = json("orderId", newOrderId(), "packageName", m_screenPackage, "productId", m_screenSku,
                    "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                    "developerPayload", m_screenPayload, "purchaseToken", token);
            m_ownedSkus.put(token, m_screenSku);
            m_ownedData.put(token, data);
            Intent intent = new Intent();
            intent.putExtra("RESPONSE_CODE", 0);
            intent.putExtra("INAPP_PURCHASE_DATA", data);
            // The signature here is an empty string, as it is in getPurchases, while the Play
            // Store signs each purchase data string and returns a Base64 signature.
            intent.putExtra("INAPP_DATA_SIGNATURE", "");
            result = new Instrumentation.ActivityResult(Activity.RESULT_OK, intent);
            Log.i("PlayStoreService", "finishPurchaseScreen() = RESULT_OK " + data);
        } else {
            result = new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
            Log.i("PlayStoreService", "finishPurchaseScreen() = RESULT_CANCELED");
        }
        m_screenSku = null;
        m_screenPayload = null;
        m_screenPackage = null;
        m_isScreenPaid = false;
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("PlayStoreService", "onBind(" + intent.getAction() + ")");
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
                String call = "getSkuDetails(" + apiVersion + ", " + packageName + ", " + type + ", " + ids + ") = ";
                if (!isSignedIn()) {
                    return answer(call, 3, null);
                }
                ArrayList<String> details = new ArrayList<>();
                if (ids != null) {
                    for (String id : ids) {
                        if (m_products.contains(id)) {
                            // Each detail carries only productId and type, while the Play Store's
                            // SKU details also give price, title and description.
                            details.add(json("productId", id, "type", "inapp"));
                        }
                    }
                }
                Bundle bundle = answer(call, 0, details);
                bundle.putStringArrayList("DETAILS_LIST", details);
                return bundle;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                String call = "getBuyIntent(" + apiVersion + ", " + packageName + ", " + sku + ", " + type + ", " + developerPayload + ") = ";
                if (!isSignedIn()) {
                    return answer(call, 3, null);
                }
                if (!m_products.contains(sku)) {
                    return answer(call, 4, null);
                }
                if (m_ownedSkus.containsValue(sku)) {
                    return answer(call, 7, null);
                }
                Intent screen = new Intent("com.android.vending.billing.PURCHASE");
                screen.putExtra("productId", sku);
                screen.putExtra("developerPayload", developerPayload);
                m_screenSku = sku;
                m_screenPayload = developerPayload;
                m_screenPackage = packageName;
                m_isScreenPaid = false;
                Bundle bundle = answer(call, 0, null);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayStoreService.this, 0, screen,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return bundle;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                String call = "getPurchases(" + apiVersion + ", " + packageName + ", " + type + ", " + continuationToken + ") = ";
                if (!isSignedIn()) {
                    return answer(call, 3, null);
                }
                ArrayList<String> data = new ArrayList<>(m_ownedData.values());
                ArrayList<String> signatures = new ArrayList<>();
                for (int i = 0; i < data.size(); ++i) {
                    signatures.add("");
                }
                Bundle bundle = answer(call, 0, data);
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(m_ownedSkus.values()));
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return bundle;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                int code = m_ownedSkus.containsKey(purchaseToken) ? 0 : 8;
                m_ownedSkus.remove(purchaseToken);
                m_ownedData.remove(purchaseToken);
                Log.i("PlayStoreService", "consumePurchase(" + apiVersion + ", " + packageName + ", " + purchaseToken + ") = " + code);
                return code;
            }
        };
    }

    private boolean isSignedIn() {
        // Signed in here means the app's own GoogleSignIn account, while the Play Store bills the
        // Google account the store itself uses, whatever the app's sign-in.
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    // Logs the call with its answer (the code, then the JSON list if any) and makes the result bundle.
    private static Bundle answer(String call, int code, ArrayList<String> jsonList) {
        Log.i("PlayStoreService", call + code + (jsonList == null ? "" : " " + jsonList));
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

    // "GPA." and 20 more characters: 24 in all, like GPA.1234-5678-9012-34567.
    private static String newOrderId() {
        return "GPA." + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(5);
    }

    private static String digits(int length) {
        StringBuilder builder = new StringBuilder();
        while (builder.length() < length) {
            builder.append(m_random.nextInt(10));
        }
        return builder.toString();
    }

    private static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder builder = new StringBuilder();
        while (builder.length() < length) {
            builder.append(chars.charAt(m_random.nextInt(chars.length())));
        }
        return builder.toString();
    }
}
