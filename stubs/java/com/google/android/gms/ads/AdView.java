package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AdMob banner view: a plain solid bar, MATCH_PARENT wide and as high as its
 * AdSize. A load answers on the main looper: loaded, ERROR_CODE_INVALID_REQUEST for an empty ad
 * unit id, or ERROR_CODE_NO_FILL while MobileAds.setNoFill(true).
 */
public class AdView extends View {
    private static final String m_logTag = "AdView";
    private String m_adUnitId = null;
    private AdListener m_listener = null;
    private boolean m_isLoaded = false;
    private boolean m_isDestroyed = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF4285F4);
    }

    public void setAdSize(AdSize adSize) {
        int height = Math.round(adSize.m_heightDp * getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setAdUnitId(String adUnitId) {
        m_adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (m_isDestroyed) {
            Log.i(m_logTag, "loadAd(" + m_adUnitId + ") ignored");
            return;
        }
        Log.i(m_logTag, "loadAd(" + m_adUnitId + ")");
        final int errorCode;
        if (m_adUnitId == null || m_adUnitId.isEmpty()) {
            errorCode = AdRequest.ERROR_CODE_INVALID_REQUEST;
        } else if (MobileAds.isNoFill()) {
            errorCode = AdRequest.ERROR_CODE_NO_FILL;
        } else {
            errorCode = -1;
        }
        callListener(new Runnable() {
            @Override
            public void run() {
                m_isLoaded = errorCode < 0;
                if (m_isLoaded) {
                    Log.i(m_logTag, "onAdLoaded(" + m_adUnitId + ")");
                    m_listener.onAdLoaded();
                } else {
                    Log.i(m_logTag, "onAdFailedToLoad(" + m_adUnitId + ", " + errorCode + ")");
                    m_listener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    /** Host: the user taps the loaded banner, which opens its overlay (onAdOpened). */
    public void click() {
        if (!m_isLoaded || m_isDestroyed) {
            Log.i(m_logTag, "click(" + m_adUnitId + ") ignored");
            return;
        }
        Log.i(m_logTag, "click(" + m_adUnitId + ")");
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onAdOpened();
            }
        });
    }

    public void destroy() {
        Log.i(m_logTag, "destroy(" + m_adUnitId + ")");
        m_isDestroyed = true;
        m_isLoaded = false;
    }

    private void callListener(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!m_isDestroyed && m_listener != null) {
                    callback.run();
                }
            }
        });
    }
}
