package com.ironsource.mediationsdk.sdk;

/** Stand-in for the IronSource SDK's rewarded video callbacks: the availability change (see IronSource). */
public interface RewardedVideoListener {
    void onRewardedVideoAvailabilityChanged(boolean available);
}
