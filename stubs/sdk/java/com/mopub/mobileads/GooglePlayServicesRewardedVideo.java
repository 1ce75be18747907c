package com.mopub.mobileads;

import android.os.Bundle;

import com.mopub.common.MediationSettings;

/** Stand-in for the MoPub Google rewarded video adapter: its mediation settings keep the extras they are given. */
public class GooglePlayServicesRewardedVideo {
    public static class GooglePlayServicesMediationSettings implements MediationSettings {
        private final Bundle mExtras;

        public GooglePlayServicesMediationSettings(Bundle extras) {
            mExtras = extras;
        }

        public Bundle getExtras() {
            return mExtras;
        }
    }
}
