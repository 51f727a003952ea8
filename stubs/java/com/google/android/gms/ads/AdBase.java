package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Not in the AdMob SDK: the flow its ad stand-ins share, public for the reward package. A load
 * answers on the main looper: loaded, ERROR_CODE_INVALID_REQUEST for an empty ad unit id, or
 * ERROR_CODE_NO_FILL while MobileAds.setNoFill(true). A host action logs "action(id)", or
 * "action(id) ignored" when refused. Listener calls are posted to the main looper and dropped by
 * destroy. A full-screen ad is on screen from show() to close(); AdView, a View, keeps one of
 * these and overrides isOnScreen and onClicked.
 */
public abstract class AdBase {
    /** The full-screen ad now on screen, by log tag (one per ad class). */
    private static final Map<String, AdBase> m_shown = new HashMap<String, AdBase>();
    private final String m_logTag;
    private final String m_loadedCall;
    private final String m_failedCall;
    protected String m_adUnitId = null;
    protected AdListener m_listener = null;
    private boolean m_isLoaded = false;
    private boolean m_isDestroyed = false;
    /** Reset by show; a rewarded video sets it when watched to the end. */
    protected boolean m_isWatched = false;
    /** Bumped by destroy, so answers posted before it are dropped. */
    private int m_generation = 0;

    /** loadedCall and failedCall name the listener calls that a load answer logs. */
    protected AdBase(String logTag, String loadedCall, String failedCall) {
        m_logTag = logTag;
        m_loadedCall = loadedCall;
        m_failedCall = failedCall;
    }

    /** The full-screen ad of that log tag now on screen, or null. */
    protected static AdBase shownAd(String logTag) {
        return m_shown.get(logTag);
    }

    public boolean isLoaded() {
        return m_isLoaded;
    }

    public void show() {
        if (allow("show", m_isLoaded)) {
            m_isLoaded = false;
            m_isWatched = false;
            m_shown.put(m_logTag, this);
            callListener(new Runnable() {
                @Override
                public void run() {
                    m_listener.onAdOpened();
                }
            });
        }
    }

    /** Host: the user taps the ad on screen. */
    public void click() {
        if (allow("click", isOnScreen())) {
            callListener(new Runnable() {
                @Override
                public void run() {
                    onClicked();
                }
            });
        }
    }

    /** Host: the user closes the ad on screen (onAdClosed). */
    public void close() {
        if (allow("close", isOnScreen())) {
            m_shown.remove(m_logTag);
            callListener(new Runnable() {
                @Override
                public void run() {
                    m_listener.onAdClosed();
                }
            });
        }
    }

    protected void load() {
        if (!allow("loadAd", !m_isDestroyed)) {
            return;
        }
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
                    Log.i(m_logTag, m_loadedCall + "(" + m_adUnitId + ")");
                    m_listener.onAdLoaded();
                } else {
                    Log.i(m_logTag, m_failedCall + "(" + m_adUnitId + ", " + errorCode + ")");
                    m_listener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    /** Logs "destroy(id)"; from then on the ad ignores loads and calls nothing. */
    protected void destroy() {
        Log.i(m_logTag, "destroy(" + m_adUnitId + ")");
        m_isDestroyed = true;
        drop();
    }

    /** Drops the loaded ad, the ad on screen and the listener calls not yet made. */
    protected void drop() {
        m_generation++;
        m_isLoaded = false;
        if (m_shown.get(m_logTag) == this) {
            m_shown.remove(m_logTag);
        }
    }

    protected boolean isOnScreen() {
        return m_shown.get(m_logTag) == this;
    }

    /** Calls the listener once tapped: onAdLeftApplication unless overridden. */
    protected void onClicked() {
        m_listener.onAdLeftApplication();
    }

    /** Logs the host action on this ad, marked ignored unless allowed; returns allowed. */
    protected boolean allow(String action, boolean allowed) {
        Log.i(m_logTag, action + "(" + m_adUnitId + ")" + (allowed ? "" : " ignored"));
        return allowed;
    }

    /** Runs the callback on the main looper, unless destroyed or without a listener by then. */
    protected void callListener(final Runnable callback) {
        final int generation = m_generation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (generation == m_generation && m_listener != null) {
                    callback.run();
                }
            }
        });
    }
}
