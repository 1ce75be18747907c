package com.calvotor.f2fextension;

/**
 * Interstitials of the Android_Ads slots (INTERSTITIAL_PRESTITIAL to INTERSTITIAL_XPROMOTION). The
 * provider subclass creates and loads them and reports their states to the engine through
 * F2FAndroidJNI.jni_callbackInterstitialAds.
 */
public class Android_InterstitialAds {
    public static final int INTERSTITIAL_STATE_FAILED = -1;
    public static final int INTERSTITIAL_STATE_LOADED = 0;

    public void initInterstitialXPromotion() {
    }

    public void initInterstitial() {
    }

    /**
     * The engine puts the interstitials on screen, so it answers whether one shows.
     */
    public boolean isInterstitialDisplay() {
        return F2FAndroidJNI.isInterstitialDisplay();
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
