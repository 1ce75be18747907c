package com.mopub.mobileads;

/** Stand-in for the MoPub SDK's rewarded video callbacks: the load outcomes (see {@link MoPubRewardedVideos}). */
public interface MoPubRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String adUnitId);

    void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode);
}
