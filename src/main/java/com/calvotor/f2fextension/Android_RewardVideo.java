package com.calvotor.f2fextension;

import android.app.Activity;

import com.calvotor.RESULT;

/**
 * Reward video of one provider, made by Android_Ads.initRewardVideo. Load outcomes reach the
 * engine through F2FAndroidJNI.rewardedVideoAdsCallBack; a setup that fails is reported there by
 * Android_Ads with -3.
 */
public class Android_RewardVideo {
    public static final String CONSENT_STATUS = "REWARD_VIDEO_CONSENT_STATUS";

    public static final int REWARD_VIDEO_LOADED = 1;
    public static final int REWARD_VIDEO_LOAD_FAILED = -1;

    protected Activity mActivity;

    public RESULT initRewardVideo(Activity activity) {
        mActivity = activity;
        return RESULT.S_OK;
    }

    /**
     * Kept under the key that Android_Ads uses before a reward video exists: 1 granted, 0
     * withdrawn.
     */
    public void setConsent(boolean consent) {
        UserValue.saveValueInt(CONSENT_STATUS, consent ? 1 : 0);
    }

    /**
     * The kept consent: 1, 0, or -1 when none was given.
     */
    protected int getConsentStatus() {
        return UserValue.getValueDataInt(CONSENT_STATUS, -1);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
