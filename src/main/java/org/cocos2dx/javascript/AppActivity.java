/*
 * Ties the engine's activity to SDKManager: every lifecycle override first lets Cocos2dxActivity
 * do its own work and then hands the same event, with its arguments, to SDKManager. onDestroy is
 * the one exception and runs in the reverse order.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.ralvemex.lib.SDKManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine's activity, with each lifecycle call handed on to SDKManager.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so SDKManager gets the activity only once the engine's own
        // creation has finished.
        SDKManager.initActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.sdkPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.sdkResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.sdkStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.sdkStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.sdkRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.sdkNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.sdkActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // SDK exit comes before super.onDestroy, so SDKManager tears down while the activity is
        // still alive; AdsLifecycleTest shows this destroying the loaded ad units.
        SDKManager.sdkExit();
        super.onDestroy();
    }
}
