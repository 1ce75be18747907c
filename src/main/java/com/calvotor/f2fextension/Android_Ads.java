/*
 * Coordinates one activity's ad objects (grid promotion, PopJam button, banner, interstitial and
 * reward video) and reports their state to native code through F2FAndroidJNI. The activity is
 * expected to call setLayout before init, because the grid and PopJam objects are built on
 * mLayout. init posts initAdvertisement to the UI thread. initAdvertisement creates each missing
 * object, wires the grid listener that pauses the banner and forwards visibility changes, and then
 * sets isInitialized. Lifecycle calls pass through to whichever ad objects exist, the valid*
 * methods report through RESULT whether an object can be used, and nearly every entry point
 * returns early when Android_Utils.NO_ADS is set.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.calvotor.RESULT;
import com.calvotor.ptxpromo.GridLaunchButton;
import com.calvotor.ptxpromo.PTXPromo;

import java.util.Map;
import java.util.ResourceBundle;

public class Android_Ads {
    String TAG = "f2fextension Ads";

    /**
     * Set only by initAdvertisement and cleared by reInit and onDestroy; onPause and the valid*
     * checks consult it before touching any ad object.
     */
    protected boolean isInitialized = false;
    protected RelativeLayout mLayout;
    protected Android_InterstitialAds mInterAds;
    protected Android_GridAds mGridAds;
    protected Android_BannerAds mBannerAds;
    protected Android_RewardVideo mRewardVideo;
    protected Android_PopJam mPopJamAds;
    /**
     * Static, so one value is shared by every instance; setRewardProvider stores one of the
     * *_RV_PROVIDER constants here.
     */
    public static int android_rewardvideo_provider;

    public static final int MOPUB_RV_PROVIDER = 0;
    public static final int IRONSOURCE_RV_PROVIDER = 1;

    protected boolean gridShowBeforeInit = false;
    public void setLayout(RelativeLayout layout) {
        this.mLayout = layout;
    }
    /**
     * Passes the choice to the reward video when it exists, otherwise saves 0 under CONSENT_STATUS
     * in the stored user values.
     */
    public void withdrawConsent() {
        if(this.mRewardVideo!=null)
            mRewardVideo.setConsent(false);
        else {
            UserValue.saveValueInt(Android_RewardVideo.CONSENT_STATUS, 0);
        }
    }
    /**
     * Same as withdrawConsent but saves 1; the return value is false on both paths.
     */
    public boolean grantConsent() {
        if(this.mRewardVideo!=null)
            mRewardVideo.setConsent(true);
        else {
            UserValue.saveValueInt(Android_RewardVideo.CONSENT_STATUS, 1);
        }
        return false;
    }
    /**
     * Posts to the UI thread because initAdvertisement builds view-backed objects on mLayout,
     * which Android requires on that thread.
     */
    public void init() {
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initAdvertisement();
            }
        });
    }

    /**
     * Acts only after a successful init. Clearing the flag first lets initAdvertisement set it
     * again and return true. The interstitial and banner are destroyed, while the grid, PopJam and
     * reward video objects are kept and reused, because initAdvertisement only creates objects
     * that are null.
     */
    public void reInit() {
        if(Android_Utils.NO_ADS)
            return;

        if(!isInitialized)
            return;
        isInitialized = false;
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mInterAds != null) {
                    mInterAds.onDestroy();
                    mInterAds = null;
                }

                if(mBannerAds != null) {
                    mBannerAds.onDestroy();
                    mBannerAds = null;
                }

                initAdvertisement();
            }
        });
    }

    /**
     * Returns true only on the call that flips isInitialized: the first call gives true, a second
     * gives false, and a call after reInit gives true again. Grid and PopJam creation runs
     * whatever the flag says, so each is built at most once while its field stays non-null.
     */
    protected boolean initAdvertisement() {
        if(Android_Utils.NO_ADS)
            return false;

        if(mGridAds == null) {
            mGridAds = new Android_GridAds(Android_Utils.getActivity(), mLayout);
            mGridAds.setGridEventListener(new PTXPromo.GridPromoteEventListener() {
                @Override
                public void onButtonVisible(boolean bVisible) {
                    if (bVisible) {
                        // Subscribed users never see the grid button: it is hidden at once and no
                        // SHOW callback reaches native code.
                        if (Android_IAB.stateUserRemoveAds() == Android_IAB.STATE_SUBSCRIPTON_USER) {
                            mGridAds.hideGridButton();
                        } else {
                            // grid button visible
                            F2FAndroidJNI.CallbackGridAds(Android_GridAds.GRID_CALLBACK_GRID_BUTTON_SHOW);
                        }

                    } else {
                        // grid button hidden
                        F2FAndroidJNI.CallbackGridAds(Android_GridAds.GRID_CALLBACK_GRID_BUTTON_HIDE);
                    }
                }

                @Override
                public void onButtonClick() {

                }

                @Override
                public void onServerloadedResult(boolean bSuccess) {
                    if (bSuccess) {
                        // When loading succeeds while the grid should be showing but is not in
                        // STATE_SHOW, the button is hidden now and shown 1000 ms later.
                        if (mGridAds.needToShowGridButton && PTXPromo.GetGridButtonState() != GridLaunchButton.STATE_SHOW) {
                            // hide the button now and show it again after a short delay
                            Handler handler = new Handler();
                            PTXPromo.HideGridButton();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again inside the runnable because
                                    // needToShowGridButton may change during the delay.
                                    if (mGridAds.needToShowGridButton) {
                                        PTXPromo.ShowGridButton();
                                        Log.v(Android_GridAds.TAG_NAME, "Show Grid Button");
                                    }
                                }
                            }, 1000);
                        }
                        Log.v(Android_GridAds.TAG_NAME, "Grid Button Init Success");
                    } else {
                        Log.v(Android_GridAds.TAG_NAME, "Grid Button Init Failed");
                    }
                }

                @Override
                public void onGridPromotedVisible(boolean bVisible) {
                    // Opening the grid pauses the banner, notifies native code and the activity,
                    // and hides the PopJam button; closing it reverses each step. The cast
                    // requires the current activity to be an Android_F2F.
                    if (bVisible) {
                        if (mBannerAds != null) {
                            mBannerAds.onPause(false);
                        }
                        // promote grid opened
                        F2FAndroidJNI.CallbackGridAds(Android_GridAds.GRID_CALLBACK_SHOW);
                        ((Android_F2F) Android_Utils.getActivity()).gridXpromoteState(Android_GridAds.GRID_CALLBACK_SHOW);
                        // Guards both cases where mPopJamAds is unusable: not yet initialized, or
                        // never created because of its position.
                        if(validPopJamButton() == RESULT.S_OK)
                            mPopJamAds.setVisibleButton(false);
                    } else {
                        if (mBannerAds != null) {
                            mBannerAds.onResume();
                        }
                        // promote grid closed
                        F2FAndroidJNI.CallbackGridAds(Android_GridAds.GRID_CALLBACK_HIDE);
                        ((Android_F2F) Android_Utils.getActivity()).gridXpromoteState(Android_GridAds.GRID_CALLBACK_HIDE);
                        if(validPopJamButton() == RESULT.S_OK)
                            mPopJamAds.setVisibleButton(true);
                    }
                }
            });
        }

        if(mPopJamAds == null) {
            // A position of -2 skips creation, so validPopJamButton later returns S_NULL_POINTER.
            if(Android_PopJam.getPosition() != -2)
                mPopJamAds = new Android_PopJam(Android_Utils.getActivity(), mLayout);
        }

        if(isInitialized)
            return false;

        isInitialized = true;

        return true;
    }

    /**
     * Unlike onResume, this does nothing before initialization.
     */
    public void onPause() {
        if(Android_Utils.NO_ADS)
            return;

        if(!isInitialized)
            return;

        if(mBannerAds != null)
            mBannerAds.onPause(false);

        if(mRewardVideo != null)
            mRewardVideo.onPause();
    }

    public void onResume() {
        if(Android_Utils.NO_ADS)
            return;

        Log.d(TAG, "onResume");

        if(mBannerAds != null)
            mBannerAds.onResume();

        if(mRewardVideo != null)
           mRewardVideo.onResume();
    }

    /**
     * The flag is cleared at once on the calling thread, and teardown runs later on the UI thread.
     * The interstitial and banner references are nulled, but the reward video reference is kept
     * after its onDestroy. The native callback fires after all of these steps.
     */
    public void onDestroy() {
        if(Android_Utils.NO_ADS)
            return;

        isInitialized = false;

        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mInterAds != null) {
                    mInterAds.onDestroy();
                    mInterAds = null;
                }

                if(mBannerAds != null) {
                    mBannerAds.onDestroy();
                    mBannerAds = null;
                }

                if(mRewardVideo != null)
                    mRewardVideo.onDestroy();

                // ads destroyed
                F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_ADS_DESTROY);
            }
        });
    }

    /**
     * Forwards to every ad object that exists; the activity argument is not used.
     */
    public void onStop(Activity activity) {
        if(Android_Utils.NO_ADS)
            return;

        if(mInterAds != null)
            mInterAds.onStop();

        if(mBannerAds != null)
            mBannerAds.onStop();

        if(mRewardVideo != null)
            mRewardVideo.onStop();
    }

    public void onStart(Activity activity) {
        if(Android_Utils.NO_ADS)
            return;
    }

    /**
     * Checks initialization before the null test, so an uninitialized grid reports S_NOT_INITED
     * even when the object exists.
     */
    public RESULT validGridButton() {
        if(!isInitialized)
            return RESULT.S_NOT_INITED;

        if(mGridAds == null)
            return RESULT.S_NULL_POINTER;

        return RESULT.S_OK;
    }

    public RESULT validPopJamButton() {
        if(!isInitialized)
            return RESULT.S_NOT_INITED;

        if(mPopJamAds == null)
            return RESULT.S_NULL_POINTER;

        return RESULT.S_OK;
    }

    /**
     * With NO_ADS set this reports S_OK, while validInterstitial reports S_ERROR in the same mode.
     */
    public RESULT validBannerAds() {
        if(Android_Utils.NO_ADS)
            return RESULT.S_OK;

        if(!isInitialized)
            return RESULT.S_NOT_INITED;

        if(mBannerAds == null)
            return RESULT.S_NULL_POINTER;

        return RESULT.S_OK;
    }

    /**
     * Succeeds only when initialized and a banner exists. Either failure sends the fixed (-1, 0,
     * -1) state to native code and returns S_FAILED.
     */
    public RESULT cacheBannerAds(boolean cache) {
        if(isInitialized)
            if(mBannerAds != null) {
                mBannerAds.cacheBanner(cache);
                return RESULT.S_OK;
            }

        F2FAndroidJNI.callbackBannerState(-1, 0, -1);
        return RESULT.S_FAILED;
    }

    public boolean usePopUpBanner() {
        return Android_Utils.USE_POPUP_WINDOW;
    }

    protected RESULT validRewardVideo() {
        if(!isInitialized)
            return RESULT.S_NOT_INITED;

        if(mRewardVideo == null)
            return RESULT.S_NULL_POINTER;

        return RESULT.S_OK;
    }

    /**
     * Only writes the shared static; nothing in this class reads it back.
     */
    public void setRewardProvider(int rewardProvider) {
        android_rewardvideo_provider = rewardProvider;
    }

    /**
     * Index values 0 to 3 for interstitial kinds; NUMBER_INTERS is their count.
     */
    public static final int INTERSTITIAL_PRESTITIAL     = 0;
    public static final int INTERSTITIAL_INTERESTITIAL  = 1;
    public static final int INTERSTITIAL_RESUME         = 2;
    public static final int INTERSTITIAL_XPROMOTION     = 3;
    public static final int NUMBER_INTERS               = 4;

    /**
     * Same ordering as the other checks, with NO_ADS reported as S_ERROR first.
     */
    protected RESULT validInterstitial() {
        if(Android_Utils.NO_ADS)
            return RESULT.S_ERROR;

        if(!isInitialized)
            return RESULT.S_NOT_INITED;

        if(mInterAds == null)
            return RESULT.S_NULL_POINTER;

        return RESULT.S_OK;
    }

    /**
     * Returns false whenever no interstitial object exists, including before init and after
     * destroy.
     */
    public boolean isInterstitialDisplay() {
        if(mInterAds != null)
            return mInterAds.isInterstitialDisplay();

        return false;
    }

    /**
     * Reads the "version" key from the play-services-base resource bundle and logs it beside the
     * analytics library's reported version and two fixed strings.
     */
    public void printfSDK() {
        if(Android_Utils.NO_ADS)
            return;

        final ResourceBundle packageBundle = ResourceBundle.getBundle("play-services-base");

        String googleSdkVersion = "UNKNOWN";

        if(packageBundle != null) {
            googleSdkVersion = packageBundle.getString("version");
        }

        Log.v(TAG_SDK_VER, "Appflyer sdk version :"+AppsFlyerLib.getInstance().getSdkVersion());
        Log.v(TAG_SDK_VER, "Google Base sdk version :"+googleSdkVersion);
        Log.v(TAG_SDK_VER, "Crashlytics sdk version :"+"2.9.8");
        Log.v(TAG_SDK_VER, "Fabric sdk version :"+"1.27.0");
    }

    protected static final String TAG_SDK_VER = "F2F SDK VERSION";

    public String getAdsId(int index, boolean process_coppa) {
        return "";
    }
    /**
     * Returns the map it receives, with no entries added or removed.
     */
    public Map<String,Object> setChildTag(Map<String, Object> targeting) {
        return targeting;
    }

    public void setGDPRApplicable(boolean isGDPRApplicable) {

    }

    protected void initRewardVideo() {

    }
}
