package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Not in the Audience Network SDK: the flow its ad stand-ins share. A load answers on the main
 * looper (AudienceNetworkAds decides the answer). A host action logs "action(id)", or
 * "action(id) ignored" when refused. Listener calls are posted to the main looper and dropped after
 * destroy. A full-screen ad is on screen from show() to close(); AdView, a View, keeps one of
 * these and overrides isOnScreen.
 */
abstract class AdBase<L extends AdListener> implements Ad {
    /** The full-screen ad now on screen, by log tag (one per ad class). */
    private static final Map<String, AdBase<?>> m_shown = new HashMap<String, AdBase<?>>();
    private final String m_logTag;
    private final String m_placementId;
    L m_listener = null;
    /** Never true after destroy. */
    private boolean m_isLoaded = false;
    private boolean m_isDestroyed = false;
    /** Reset by show; a rewarded video sets it when watched to the end. */
    boolean m_isWatched = false;

    AdBase(String logTag, String placementId) {
        m_logTag = logTag;
        m_placementId = placementId;
    }

    /** The full-screen ad of that log tag now on screen, or null. */
    static AdBase<?> shownAd(String logTag) {
        return m_shown.get(logTag);
    }

    @Override
    public String getPlacementId() {
        return m_placementId;
    }

    public void setAdListener(L listener) {
        m_listener = listener;
    }

    public boolean isAdLoaded() {
        return m_isLoaded;
    }

    public void loadAd() {
        if (!allow("loadAd", !m_isDestroyed)) {
            return;
        }
        final AdError error = AudienceNetworkAds.loadError(m_placementId);
        callListener(new Runnable() {
            @Override
            public void run() {
                m_isLoaded = error == null;
                if (m_isLoaded) {
                    Log.i(m_logTag, "onAdLoaded(" + m_placementId + ")");
                    m_listener.onAdLoaded(ad());
                } else {
                    Log.i(m_logTag, "onError(" + m_placementId + ", " + error.getErrorCode() + ", "
                            + error.getErrorMessage() + ")");
                    m_listener.onError(ad(), error);
                }
            }
        });
    }

    public void show() {
        if (allow("show", m_isLoaded)) {
            m_isLoaded = false;
            m_isWatched = false;
            m_shown.put(m_logTag, this);
            callListener(new Runnable() {
                @Override
                public void run() {
                    onShown();
                }
            });
        }
    }

    /** Host: the user taps the ad on screen (onAdClicked). */
    public void click() {
        if (allow("click", isOnScreen())) {
            callListener(new Runnable() {
                @Override
                public void run() {
                    m_listener.onAdClicked(ad());
                }
            });
        }
    }

    /** Host: the user closes the ad on screen. */
    public void close() {
        leaveScreen("close", new Runnable() {
            @Override
            public void run() {
                onClosed();
            }
        });
    }

    /** Host: the ad on screen fails to display and leaves the screen (onError, internal error). */
    public void fail() {
        leaveScreen("fail", new Runnable() {
            @Override
            public void run() {
                m_listener.onError(ad(), new AdError(2001, "Internal error"));
            }
        });
    }

    /** Takes the ad off screen, then calls the listener, if the ad is on screen. */
    private void leaveScreen(String action, Runnable callback) {
        if (allow(action, isOnScreen())) {
            m_shown.remove(m_logTag);
            callListener(callback);
        }
    }

    public void destroy() {
        Log.i(m_logTag, "destroy(" + m_placementId + ")");
        m_isDestroyed = true;
        m_isLoaded = false;
        if (m_shown.get(m_logTag) == this) {
            m_shown.remove(m_logTag);
        }
    }

    /** The ad handed to the listener. */
    Ad ad() {
        return this;
    }

    boolean isOnScreen() {
        return m_shown.get(m_logTag) == this;
    }

    /** Calls the listener once shown; nothing unless overridden. */
    void onShown() {
    }

    /** Calls the listener once closed; nothing unless overridden. */
    void onClosed() {
    }

    /** Logs the host action on this ad, marked ignored unless allowed; returns allowed. */
    boolean allow(String action, boolean allowed) {
        Log.i(m_logTag, action + "(" + m_placementId + ")" + (allowed ? "" : " ignored"));
        return allowed;
    }

    /** Runs the callback on the main looper, unless destroyed or without a listener by then. */
    void callListener(final Runnable callback) {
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
