package com.facebook.ads;

/**
 * Stand-in for the Audience Network banner size. BANNER_HEIGHT_50 is a 50dp high, full width bar.
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int m_heightDp;

    private AdSize(int heightDp) {
        m_heightDp = heightDp;
    }
}
