/*
 * Declares the Java side of a JNI bridge: static native methods, implemented in a native library,
 * through which Java reports ad, purchase, consent and lifecycle events and asks for age, consent,
 * banner, URL and string data. Three static Java methods forward interstitial, purchase and state
 * events into those natives, one of them toggling the GL view first. Each native method resolves
 * only once the library that defines it is loaded; calling it earlier throws UnsatisfiedLinkError.
 */
package com.calvotor.f2fextension;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;

import com.calvotor.RESULT;

public class F2FAndroidJNI {
    /**
     * Lifecycle codes run 0 to 5 in launch-to-terminal order.
     */
    public final static int ANDROID_STATE_LAUNCH = 0;
    public final static int ANDROID_STATE_BACKGROUND = 1;
    public final static int ANDROID_STATE_FOREGROUND = 2;
    public final static int ANDROID_STATE_BECOME_ACTIVE = 3;
    public final static int ANDROID_STATE_RESIGN_ACTIVE = 4;
    public final static int ANDROID_STATE_TERMINAL = 5;

    /**
     * These ids are not numbered in name order (over-age is 100005, under-age 100006), so refer to
     * them by name, never by position.
     */
    public final static int STRING_LEGAL_UNDER_AGE = 100006;
    public final static int STRING_LEGAL_OVER_AGE = 100005;
    public final static int STRING_LEGAL_OPTOUT_INS = 100008;
    public final static int STRING_LEGAL_DEVICEID_SHARE = 100007;
    public final static int STRING_MORE_INFO_IOS = 100009;
    public final static int STRING_MORE_INFO_ANDROID = 100010;
    public final static int STRING_MORE_INFO = 100011;
    public final static int STRING_BTN_SET_AGE = 100012;
    public final static int STRING_BTN_OPT_OUT = 100013;
    public final static int STRING_BTN_WD_CONSENT = 100014;

    public final static int STRING_SCR_WD_CONSENT = 100015;
    public final static int STRING_SCR_WD_CONSENT_OVER = 100016;
    public final static int STRING_SCR_WD_CONSENT_OVER1 = 100017;
    public final static int STRING_SCR_WD_CONSENT_OVER2 = 100018;

    public final static int STRING_GDPR_PRIVACY = 100019;
    public final static int STRING_GDPR_TERM = 100020;
    public final static int STRING_GDPR_CLICK = 100021;


    public final static int STRING_BACKKEY_DISABLE = 100024;

    /**
     * Dialog button ids sit in a small-number range, apart from the 1000xx text ids above.
     */
    public final static int F2F_STR_DIALOG_BUTTON_CANCEL = 38;
    public final static int F2F_STR_DIALOG_BUTTON_OK = 39;

    /**
     * Ordinals run 0 to 2 in declaration order, so inserting or reordering constants shifts them.
     */
    enum SEGA_WEBSITES {
        TERMS_OF_USE,
        PRIVCY_POLICY,
        CONTACT
    }

    public native static void CallbackGridAds(int intsId);

    public native static boolean isInterstitialDisplay();

    public native static boolean isNotLoadIntsId(int intsId);

    public native static void callbackInterstitialAds(int intsId, int gridPos);

    public native static void rewardedVideoAdsCallBack(int errorCode, float rewardCount, String rewardName);

    public native static void callbackIAP(int offerId, boolean isSuccess);

    public native static void callbackPopJam(int offerId);

    public native static String getPopJamVideoFeedUrl();

    public native static int getCountryType();

    public native static boolean checkConsentGDPR();

    public native static boolean isEnoughtAge();

    public native static void saveAge(int age);

    public native static boolean isUserConsentGDPR();

    public native static void callBackLegalForm(int type);

    public native static int[] getBannerInfo(int idx);

    public native static String getURL(int type);

    public native static void callbackBannerState(int bannerId, int status, int errCode);

    public native static int[] GetArrayDate();

    public native static int getF2FCoppaAge();

    public native static int getAge();

    public native static boolean isInitParam();

    public native static String GetNotifyParam(int index, int number);

    public native static void SetJavaObj(Object m_javaobj);

    public native static String GETSTR(int strID);

    public native static RESULT showBannerAds(int atype);

    public native static RESULT hideBannerAds();

    public native static boolean isUserWithdrawConsent();

    public native static int getSizeBannerType(int atype);

    public native static float getScaleBannerType(int atype);

    public native static void callFuncBtnOK();

    public native static void callFuncBtnCancel();

    public native static int canHandleBackButtonAtState(int type);

    public native static void setSupportNewGGPlayAPI(boolean active);

    public native static void setScreenSize(int width, int height);

    public native static void setScreenScaleDesity(float widthScale, float heightScale);

    public native static void callBackSegaState(int state);

    public native static void setSupportPlayPass();

    public native static void setPremiumUserInfo(int bIsSubscription);

    public native static void infoPlayPassChangeHandler(int offid, int problemType);

    public native static void setAppState(int val);

    public static native void addItemIAP(String itemName, String price, int amount, boolean isSuccess);

    /**
     * These keys are not final, so any code can reassign them at run time.
     */
    public static String PREVIOUS_SUBCRIBLE_STATE = "PREVIOUS_SUBCRIBLE_STATE";
    public static String NO_AD_SAVE = "NoAds";

    /**
     * Package-private, so only classes in com.calvotor.f2fextension can call these three natives.
     */
    static native void nativeSetContext(Context _context, AssetManager _assetmgr);

    static native void nativeSetApkPath(String _str);

    static native void readDataAssert(String _fullzipname, String _resname, long offset, long fd);

    /**
     * Status 1 hides the GL view and status 3 shows it; any other status leaves it alone, and
     * every status is then forwarded to native code. View visibility changes must run on the UI
     * thread, so callers on other threads would fail here.
     */
    public static void jni_callbackInterstitialAds(int intsId, int status) {
        // Hide the GL view while the ad is up and show it again afterwards
        if (status == 1) {
            // The cast throws ClassCastException if the current activity is not an Android_F2F;
            // the null check below guards only the view.
            View glView = ((Android_F2F) Android_Utils.getActivity()).getGLView();
            if ((glView != null)) {
                    // A GONE view is not VISIBLE, so it stays GONE rather than turning INVISIBLE.
                    if (glView.getVisibility() == View.VISIBLE)
                        glView.setVisibility(View.INVISIBLE);
            }
        } else if (status == 3) {
            View glView = ((Android_F2F) Android_Utils.getActivity()).getGLView();
            if (glView != null) {
                // Any hidden state, INVISIBLE or GONE, becomes VISIBLE.
                if (glView.getVisibility() != View.VISIBLE)
                    glView.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the visibility change, so native code sees the view already updated; status
        // 2, for example, comes straight here.
        callbackInterstitialAds(intsId, status);
    }

    public static void jni_callbackIAP(int offerId, boolean isSuccess) {
        // Plain relay with no added checks.
        callbackIAP(offerId, isSuccess);

    }

    public static void jni_callback_SEGA_State(int state) {
        // Events arriving before Android_F2F reports its activity as initialised are dropped, not
        // queued.
        if ( Android_F2F.IsInitActivity())
            callBackSegaState(state);
    }
}
