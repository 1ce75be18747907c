package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a MoPub interstitial (no ad service is rebuilt here): load reports on the main
 * thread, loaded for a non-empty ad unit and failed for an empty one. Nothing here shows it.
 */
public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
    }

    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mDestroyed = false;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                if (mAdUnitId == null || mAdUnitId.isEmpty()) {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                } else {
                    mListener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
