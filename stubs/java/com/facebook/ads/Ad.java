package com.facebook.ads;

/**
 * Stand-in for the Audience Network ad handed to listeners; it is the ad object itself.
 */
public interface Ad {
    String getPlacementId();
}
