package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the IronSource SDK (no ad service is rebuilt here): keeps the consent it is given;
 * init loads a rewarded video for its ad units and reports availability on the main thread, true
 * for a non-empty app key and false for an empty one. Nothing here plays a video, and pause and
 * resume have nothing to do.
 */
public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    private static RewardedVideoListener sRewardedVideoListener;
    private static Boolean sConsent = null;

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void setConsent(boolean consent) {
        sConsent = consent;
    }

    /** Null until set. */
    public static Boolean getConsent() {
        return sConsent;
    }

    public static void init(Activity activity, final String appKey, final AD_UNIT... adUnits) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AD_UNIT unit : adUnits) {
                    if (unit == AD_UNIT.REWARDED_VIDEO && sRewardedVideoListener != null) {
                        sRewardedVideoListener.onRewardedVideoAvailabilityChanged(appKey != null && !appKey.isEmpty());
                    }
                }
            }
        });
    }

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}
}
