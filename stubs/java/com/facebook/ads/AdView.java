package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Audience Network banner view: a plain solid bar, MATCH_PARENT wide and as high
 * as its AdSize. A load answers on the main looper (AudienceNetworkAds decides the answer); the
 * view is invalidated until loaded and after destroy.
 */
public class AdView extends View implements Ad {
    private static final String m_logTag = "AdView";
    private final String m_placementId;
    private AdListener m_listener = null;
    private boolean m_isLoaded = false;
    private boolean m_isDestroyed = false;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        m_placementId = placementId;
        setBackgroundColor(0xFF3B5998);
        int height = Math.round(adSize.m_heightDp * getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public String getPlacementId() {
        return m_placementId;
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public boolean isAdInvalidated() {
        return !m_isLoaded || m_isDestroyed;
    }

    public void loadAd() {
        if (m_isDestroyed) {
            Log.i(m_logTag, "loadAd(" + m_placementId + ") ignored");
            return;
        }
        Log.i(m_logTag, "loadAd(" + m_placementId + ")");
        final AdError error = AudienceNetworkAds.loadError(m_placementId);
        callListener(new Runnable() {
            @Override
            public void run() {
                m_isLoaded = error == null;
                if (m_isLoaded) {
                    Log.i(m_logTag, "onAdLoaded(" + m_placementId + ")");
                    m_listener.onAdLoaded(AdView.this);
                } else {
                    Log.i(m_logTag, "onError(" + m_placementId + ", " + error.getErrorCode() + ", "
                            + error.getErrorMessage() + ")");
                    m_listener.onError(AdView.this, error);
                }
            }
        });
    }

    /** Host: the user taps the loaded banner (onAdClicked). */
    public void click() {
        if (isAdInvalidated()) {
            Log.i(m_logTag, "click(" + m_placementId + ") ignored");
            return;
        }
        Log.i(m_logTag, "click(" + m_placementId + ")");
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onAdClicked(AdView.this);
            }
        });
    }

    public void destroy() {
        Log.i(m_logTag, "destroy(" + m_placementId + ")");
        m_isDestroyed = true;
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
