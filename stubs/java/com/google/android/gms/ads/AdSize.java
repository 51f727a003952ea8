package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob banner size. SMART_BANNER is a 50dp high, full width bar.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int m_heightDp;

    private AdSize(int heightDp) {
        m_heightDp = heightDp;
    }
}
