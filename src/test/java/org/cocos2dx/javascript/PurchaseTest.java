/*
 * Robolectric tests of PurchaseManager's Play billing flow, run against the in-process
 * PlayStoreService, that check what PurchaseManager reports back through Host.nativeCalls.
 * startSignedIn binds the store before the activity starts, signs in through the sign-in request
 * code and then sets the products. buy then plays the user on the purchase screen and returns the
 * last native call. Each result reads as onPlatformPayResult(index, success, flag, order id or
 * error code:message).
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import com.android.vending.billing.PlayStoreService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralvemex.lib.purchase.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * A sign-in result that GoogleSignIn turns into the account "u1". Both startSignedIn and the
     * refused-purchase test deliver it to sign in.
     */
    private static final Intent ACCOUNT = GoogleSignIn.createResultIntent(new GoogleSignInAccount("u1"));

    private static AppActivity startSignedIn() {
        // Binding has to come before start: withoutPlayStoreNothingIsServed starts without binding
        // and every purchase call then answers 301.
        Host.bindPlayStore();
        AppActivity activity = Host.start().get();
        // 904111 is the request code of the Google sign-in screen, as SignInTest asserts. Without
        // this result the store is not signed in, and platformPay answers 101 instead of opening a
        // buy screen.
        shadowOf(activity).callOnActivityResult(904111, Activity.RESULT_OK, ACCOUNT);
        PlayStoreService.setProducts("coin", "gem");
        return activity;
    }

    // Pays for sku on the buy screen (or not); its result, or forged data, goes back under the screen's request code.
    private static String buy(AppActivity activity, int index, String sku, boolean sell, boolean paid, Intent forged) {
        PurchaseManager.platformPay(index, sku, sell);
        // Runs the posted work so that the buy screen has been launched before its IntentSender
        // request is read.
        Host.idle();
        IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // pay only marks the open screen as paid. finishPurchaseScreen then gives RESULT_OK with
        // purchase data, or RESULT_CANCELED with null data when unpaid, and closes the screen
        // either way.
        if (paid) {
            PlayStoreService.pay();
        }
        ActivityResult result = PlayStoreService.finishPurchaseScreen();
        // The forged data replaces the store's answer after the screen has closed. With paid false
        // the store has recorded no purchase for it.
        if (forged != null) {
            result = new ActivityResult(Activity.RESULT_OK, forged);
        }
        // Uses the buy request's own code so that the result reaches PurchaseManager's handler and
        // not the sign-in one.
        shadowOf(activity).callOnActivityResult(request.requestCode, result.getResultCode(), result.getResultData());
        return last(Host.nativeCalls());
    }

    private static String last(List<String> lines) {
        // Throws IndexOutOfBoundsException on an empty list, so each caller expects at least one
        // native call.
        return lines.get(lines.size() - 1);
    }

    @Test
    public void paidPurchaseSucceedsWithOrderIdAndIsConsumed() {
        String call = buy(startSignedIn(), 7, "coin", true, true, null);
        // The order id is "GPA." followed by 20 characters: 4-4-4-5 digits and three dashes, as
        // newOrderId builds it.
        assertTrue(call, call.matches("onPlatformPayResult\\(7, true, false, GPA\\.[0-9-]{20}\\)"));
        // With sell true the purchase is consumed at once. Code 0 means the token was still owned.
        assertTrue(last(Host.logs("PlayStoreService")).matches("consumePurchase\\(.*\\) = 0"));
    }

    @Test
    public void ownedPurchaseIsListedAndRestoredUntilConsumed() {
        AppActivity activity = startSignedIn();
        PurchaseManager.requestPlatformNotConsumedPurchaseInfos();
        // With nothing owned the list answers code 1 with an empty array.
        assertEquals("responseOfPlatformNotConsumedPurchaseInfos(1, [])", last(Host.nativeCalls()));

        String call = buy(activity, 3, "gem", false, true, null);
        assertTrue(call, call.matches("onPlatformPayResult\\(3, true, false, GPA\\..{20}\\)"));
        // Takes the order id from "GPA." up to, but not including, the closing parenthesis.
        String orderId = call.substring(call.indexOf("GPA."), call.length() - 1);
        PurchaseManager.requestPlatformNotConsumedPurchaseInfos();
        String list = last(Host.nativeCalls());
        assertTrue(list, list.startsWith("responseOfPlatformNotConsumedPurchaseInfos(0, [{") && list.contains("\"orderId\":\"" + orderId + "\""));

        IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        PurchaseManager.platformPay(4, "gem", false);
        // A product that is already owned is answered at once with the stored order id and the
        // third flag set. Neither this call nor the next opens a new screen, as the assertSame
        // below checks.
        assertEquals("onPlatformPayResult(4, true, true, " + orderId + ")", last(Host.nativeCalls()));
        PurchaseManager.platformPay(5, "gem", true);
        assertEquals("onPlatformPayResult(5, true, false, " + orderId + ")", last(Host.nativeCalls()));
        assertSame(screen, shadowOf(activity).getLastIntentSenderRequest());
        PurchaseManager.requestPlatformNotConsumedPurchaseInfos();
        // The call with sell true consumed the owned purchase, so the list is empty again.
        assertEquals("responseOfPlatformNotConsumedPurchaseInfos(1, [])", last(Host.nativeCalls()));
    }

    @Test
    public void withoutPlayStoreNothingIsServed() {
        Host.start();
        PurchaseManager.platformPay(1, "coin", true);
        assertEquals("onPlatformPayResult(1, false, false, 301:No iap service or no init.)", last(Host.nativeCalls()));
        PurchaseManager.requestPlatformNotConsumedPurchaseInfos();
        // Without a bound store the list answers code 2 rather than 1.
        assertEquals("responseOfPlatformNotConsumedPurchaseInfos(2, [])", last(Host.nativeCalls()));
    }

    @Test
    public void signInUnknownProductCancelAndForgedPayloadAreRefused() {
        Host.bindPlayStore();
        AppActivity activity = Host.start().get();
        PlayStoreService.setProducts("coin");
        PurchaseManager.platformPay(2, "coin", true);
        assertEquals("onPlatformPayResult(2, false, false, 101:You need sign in Google Account to purchase.)", last(Host.nativeCalls()));
        assertTrue(Host.logs("UMGameAgent").contains("onEvent(Google_Pay_SignIn)"));
        // The refused purchase also started the Google sign-in screen. Answering it with ACCOUNT
        // signs in for the rest of the test.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, ACCOUNT);

        PurchaseManager.platformPay(2, "ruby", true);
        // "ruby" is not among the store's products, so the refusal is 403 and no buy screen opens.
        assertEquals("onPlatformPayResult(2, false, false, 403:Can not find item id from [Sku Details].)", last(Host.nativeCalls()));
        assertEquals("onPlatformPayResult(2, false, false, 601:User cancelled or pay failed.)", buy(activity, 2, "coin", true, false, null));
        Intent forged = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"developerPayload\":\"abcdefgxabcd\",\"purchaseToken\":\"t\"}");
        // Purchase data the store never issued for this screen is refused with 602, even though
        // the result code is RESULT_OK.
        assertEquals("onPlatformPayResult(2, false, false, 602:Anti cheating measures cheat failed.)", buy(activity, 2, "coin", true, false, forged));
    }
}
