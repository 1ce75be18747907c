package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution listener (the real SDK is not served): the callbacks the
 * tracking service would make with the attribution data its servers send back.
 */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
