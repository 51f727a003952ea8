/*
 * Checks what a plain start leaves behind: a splash drawn from game_splash as the content view's
 * last child, keep-screen-on, full screen with hidden navigation, an initNative call on the script
 * side, and a device ID equal to AppsFlyer's UID.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.ralvemex.lib.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsSplashKeepsScreenOnAndInitialisesEveryPart() {
        AppActivity activity = Host.start().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        View splash = content.getChildAt(content.getChildCount() - 1);
        assertEquals(com.xchange.sweepblast.R.drawable.game_splash, shadowOf(splash.getBackground()).getCreatedFromResId());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Masks out the two flags, so other system UI bits on the decor view do not affect the
        // comparison.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        assertTrue(Host.nativeCalls().contains("initNative()"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeEnvironment.getApplication()), SDKManager.getDeviceID());
    }
}
