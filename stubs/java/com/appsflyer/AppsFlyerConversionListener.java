package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer conversion listener: told on the main looper what install
 * attribution the service reported.
 */
public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
