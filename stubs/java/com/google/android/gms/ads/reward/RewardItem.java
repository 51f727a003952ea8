package com.google.android.gms.ads.reward;

/**
 * Stand-in for the AdMob reward handed to onRewarded. The project reads nothing from it.
 */
public interface RewardItem {
}
