package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the cocos2d-x engine's activity. It loads the game's native library as the engine
 * does, shows a plain solid view where the game's GL surface would be, and runs runOnGLThread's
 * work on the calling thread, since the stand-in has no GL thread.
 */
public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2djs");
        View surface = new View(this);
        surface.setBackgroundColor(Color.BLACK);
        setContentView(surface);
        Log.i("Cocos2dxActivity", "Engine started, native library cocos2djs loaded");
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
