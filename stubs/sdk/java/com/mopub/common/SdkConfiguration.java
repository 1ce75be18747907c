/*
 * Builds a configuration from an ad unit id, mediation settings and network maps keyed by adapter
 * class name; build wraps the settings array and a copy of the outer network map in read-only
 * views.
 */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MoPub SDK configuration: keeps the ad unit, mediation settings and mediated
 * network configurations it is built with.
 */
public class SdkConfiguration {
    private final String mAdUnitId;
    private final List<MediationSettings> mMediationSettings;
    private final Map<String, Map<String, String>> mNetworkConfigurations;

    private SdkConfiguration(Builder builder) {
        mAdUnitId = builder.adUnitId;
        mMediationSettings = Collections.unmodifiableList(Arrays.asList(builder.mediationSettings));
        mNetworkConfigurations = Collections.unmodifiableMap(new HashMap<>(builder.networkConfigurations));
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public List<MediationSettings> getMediationSettings() {
        return mMediationSettings;
    }

    public Map<String, Map<String, String>> getMediatedNetworkConfigurations() {
        return mNetworkConfigurations;
    }

    public static class Builder {
        private final String adUnitId;
        private MediationSettings[] mediationSettings = new MediationSettings[0];
        private final Map<String, Map<String, String>> networkConfigurations = new HashMap<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withMediationSettings(MediationSettings... settings) {
            mediationSettings = settings;
            return this;
        }

        public Builder withMediatedNetworkConfiguration(String adapterClassName, Map<String, String> configuration) {
            networkConfigurations.put(adapterClassName, new HashMap<>(configuration));
            return this;
        }

        /** The stand-in logs nothing. */
        public Builder withLogLevel(MoPubLog.LogLevel level) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
