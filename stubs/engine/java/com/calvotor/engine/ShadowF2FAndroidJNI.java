/*
 * Answers the engine's native methods from Engine's settable fields and only records the
 * callbacks, so no engine logic runs. Until an activity marks the library loaded, each method
 * throws UnsatisfiedLinkError, as Java does for an unlinked native method.
 */
package com.calvotor.engine;

import android.content.Context;
import android.content.res.AssetManager;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.F2FAndroidJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: answers every native method of F2FAndroidJNI through {@link Engine}, which keeps
 * what Java hands over and holds the answers a run sets.
 */
@Implements(F2FAndroidJNI.class)
public class ShadowF2FAndroidJNI {

    @Implementation public static void CallbackGridAds(int intsId) { Engine.record("CallbackGridAds", intsId); }

    @Implementation public static boolean isInterstitialDisplay() { Engine.linked(); return Engine.interstitialDisplay; }

    @Implementation public static boolean isNotLoadIntsId(int intsId) { Engine.linked(); return Engine.notLoadIntsId; }

    @Implementation public static void callbackInterstitialAds(int intsId, int gridPos) { Engine.record("callbackInterstitialAds", intsId, gridPos); }

    @Implementation public static void rewardedVideoAdsCallBack(int errorCode, float rewardCount, String rewardName) {
        Engine.record("rewardedVideoAdsCallBack", errorCode, rewardCount, rewardName);
    }

    @Implementation public static void callbackIAP(int offerId, boolean isSuccess) { Engine.record("callbackIAP", offerId, isSuccess); }

    @Implementation public static void callbackPopJam(int offerId) { Engine.record("callbackPopJam", offerId); }

    @Implementation public static String getPopJamVideoFeedUrl() { Engine.linked(); return Engine.popJamVideoFeedUrl; }

    @Implementation public static int getCountryType() { Engine.linked(); return Engine.countryType; }

    @Implementation public static boolean checkConsentGDPR() { Engine.linked(); return Engine.consentGDPR; }

    @Implementation public static boolean isEnoughtAge() { Engine.linked(); return Engine.enoughAge; }

    @Implementation public static void saveAge(int age) {
        Engine.record("saveAge", age);
        Engine.age = age;
    }

    @Implementation public static boolean isUserConsentGDPR() { Engine.linked(); return Engine.userConsentGDPR; }

    @Implementation public static void callBackLegalForm(int type) { Engine.record("callBackLegalForm", type); }

    @Implementation public static int[] getBannerInfo(int idx) { Engine.linked(); return Engine.banner(idx); }

    @Implementation public static String getURL(int type) { Engine.linked(); return Engine.urls.getOrDefault(type, ""); }

    @Implementation public static void callbackBannerState(int bannerId, int status, int errCode) {
        Engine.record("callbackBannerState", bannerId, status, errCode);
    }

    @Implementation public static int[] GetArrayDate() { Engine.linked(); return Engine.dates(); }

    @Implementation public static int getF2FCoppaAge() { Engine.linked(); return Engine.coppaAge; }

    @Implementation public static int getAge() { Engine.linked(); return Engine.age; }

    @Implementation public static boolean isInitParam() { Engine.linked(); return Engine.initParam; }

    @Implementation public static String GetNotifyParam(int index, int number) { Engine.linked(); return Engine.notifyText(index); }

    @Implementation public static void SetJavaObj(Object javaobj) {
        Engine.javaObj = javaobj;
        Engine.record("SetJavaObj", javaobj.getClass().getName());
    }

    @Implementation public static String GETSTR(int strID) { Engine.linked(); return Engine.string(strID); }

    @Implementation public static RESULT showBannerAds(int atype) {
        Engine.record("showBannerAds", atype);
        return RESULT.S_OK;
    }

    @Implementation public static RESULT hideBannerAds() {
        Engine.record("hideBannerAds");
        return RESULT.S_OK;
    }

    @Implementation public static boolean isUserWithdrawConsent() { Engine.linked(); return Engine.userWithdrawConsent; }

    @Implementation public static int getSizeBannerType(int atype) { Engine.linked(); return Engine.bannerSizeType.getOrDefault(atype, 0); }

    @Implementation public static float getScaleBannerType(int atype) { Engine.linked(); return Engine.bannerScale.getOrDefault(atype, 1f); }

    @Implementation public static void callFuncBtnOK() { Engine.record("callFuncBtnOK"); }

    @Implementation public static void callFuncBtnCancel() { Engine.record("callFuncBtnCancel"); }

    @Implementation public static int canHandleBackButtonAtState(int type) {
        Engine.record("canHandleBackButtonAtState", type);
        return Engine.backKeyAnswer;
    }

    @Implementation public static void setSupportNewGGPlayAPI(boolean active) { Engine.record("setSupportNewGGPlayAPI", active); }

    @Implementation public static void setScreenSize(int width, int height) {
        Engine.screenWidth = width;
        Engine.screenHeight = height;
        Engine.record("setScreenSize", width, height);
    }

    @Implementation public static void setScreenScaleDesity(float widthScale, float heightScale) {
        Engine.scaleWidth = widthScale;
        Engine.scaleHeight = heightScale;
        Engine.record("setScreenScaleDesity", widthScale, heightScale);
    }

    @Implementation public static void callBackSegaState(int state) { Engine.record("callBackSegaState", state); }

    @Implementation public static void setSupportPlayPass() { Engine.record("setSupportPlayPass"); }

    @Implementation public static void setPremiumUserInfo(int bIsSubscription) { Engine.record("setPremiumUserInfo", bIsSubscription); }

    @Implementation public static void infoPlayPassChangeHandler(int offid, int problemType) {
        Engine.record("infoPlayPassChangeHandler", offid, problemType);
    }

    @Implementation public static void setAppState(int val) {
        Engine.appStates.add(val);
        Engine.record("setAppState", val);
    }

    @Implementation public static void addItemIAP(String itemName, String price, int amount, boolean isSuccess) {
        Engine.record("addItemIAP", itemName, price, amount, isSuccess);
    }

    @Implementation protected static void nativeSetContext(Context context, AssetManager assetmgr) {
        Engine.context = context;
        Engine.record("nativeSetContext", context.getClass().getName());
    }

    @Implementation protected static void nativeSetApkPath(String path) {
        Engine.apkPath = path;
        Engine.record("nativeSetApkPath", path);
    }

    @Implementation protected static void readDataAssert(String fullzipname, String resname, long offset, long fd) {
        Engine.record("readDataAssert", fullzipname, resname, offset, fd);
    }
}
