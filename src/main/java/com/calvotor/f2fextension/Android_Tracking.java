/*
 * Sends app and ad analytics events to the AppsFlyer SDK and keeps the static state that gates
 * them. initialize must run first, since it stores the Application and context that every SDK call
 * uses. trackAppLaunch then initializes the SDK once and starts it, but only while F2FAndroidJNI
 * reports GDPR consent. Event helpers build string-keyed maps, usually with the AppsFlyer user ID
 * as ses_id, and route them through _logEvent, which drops everything when
 * Android_Utils.NO_TRACKING is set. Session helpers pair with the SESSION_LENGTH timer in
 * Android_Utils to report session length in seconds.
 */
package com.calvotor.f2fextension;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class Android_Tracking {

    static final String TAG = "Android_Tracking";

    private static Application application;

    private static Context applicationContext;

    /**
     * True once trackAppLaunch has passed its NO_TRACKING and consent checks; nothing here resets
     * it.
     */
    private static Boolean is_start_tracking = false;

    /**
     * Set once the SDK init call has been made; later init calls return early.
     */
    private static Boolean have_init_analytics = false;

    /**
     * Event names sent to the SDK are the constant names themselves, e.g. ad_request is sent as
     * "ad_request".
     */
    public enum EEvent{
        ad_initialize,
        ad_complete,
        ad_request,
        ad_impression,
        ad_banner_clicked,
        ad_native_clicked,
        ad_interstitial_clicked,
        ad_clicked,
        pause_menu_open,
        pause_menu_duration,
        level_start,
        level_complete,
        app_reopen,
        first_open
    }

    public enum EParam
    {
        // define common params
        ses_id,
        timestamp,

        // ad-related params
        ad_type
    }

    /**
     * Constant names are sent as the ad_type parameter value, e.g. banner_ads is sent as
     * "banner_ads".
     */
    public enum EAdType
    {
        interstitial,
        ad_native,
        cross_ads,
        banner_ads
    }

    /**
     * Copies each entry into a Bundle as a string extra; a null map yields an empty Bundle.
     */
    private static Bundle getBundle(Map<String, String> paramList){
        Bundle b = new Bundle();
        if(paramList != null) {
            for (Map.Entry<String, String> entry : paramList.entrySet()) {
                b.putString(entry.getKey(), entry.getValue());
            }
        }
        return b;
    }

    /**
     * Returns without work when consent is missing or init already ran, so repeated calls are
     * harmless. The dev key comes from Android_Utils.ADS_ID, which gives an empty string if no
     * activity has been set yet. The listener callbacks only log attribution data.
     */
    private static void init(){
        if (!F2FAndroidJNI.isUserConsentGDPR()) return;
        if (have_init_analytics) return;
        AppsFlyerLib.getInstance().init(Android_Utils.ADS_ID(ADS_ID.ID_APPSFYLER_DEV_KEY), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                for (String attrName : map.keySet())
                    Log.d(TAG, "attribute: " + attrName + " = " + map.get(attrName));
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d(TAG, "error getting conversion data: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet())
                    Log.d(TAG, "attribute: " + attrName + " = " + map.get(attrName));
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d(TAG, "error onAttributionFailure : " + s);
            }

        }, applicationContext);

        have_init_analytics = true;
        // call start tracking for appsflyer
        trackAppLaunch();
    }


    /**
     * Both overloads are the single NO_TRACKING gate for event sends; the payload map is passed as
     * given, and null means no parameters.
     */
    private static void _logEvent(EEvent event, Map<String, Object> data) {
        if (Android_Utils.NO_TRACKING) return;
        AppsFlyerLib.getInstance().trackEvent(applicationContext, event.toString(), data);
    }

    private static void _logEvent(String event, Map<String, Object> data) {
        if (Android_Utils.NO_TRACKING) return;
        AppsFlyerLib.getInstance().trackEvent(applicationContext, event, data);
    }

    protected static void trackAdInitialize(){
        Log.d(TAG, "@trackAdInitialize");
        _logEvent(EEvent.ad_initialize, null);
    }

    protected static void trackAdComplete(){
        Log.d(TAG, "@trackAdComplete");
        _logEvent(EEvent.ad_complete, null);
    }

    /**
     * Must run before the other methods: getDeviceID, stopTracking and the SDK calls all read the
     * fields set here.
     */
    public static void initialize(Application app) {
        application = app;
        applicationContext = application.getApplicationContext();
        if(Android_Utils.NO_TRACKING) return;
    }

    /**
     * A leave value of 1 passes true to the SDK's stopTracking, and any other value passes false;
     * does nothing before initialize.
     */
    public static void stopTracking(int leave){
        if (applicationContext == null) return;
        if (leave == 1){
            AppsFlyerLib.getInstance().stopTracking(true, applicationContext);
        }
        else{
            AppsFlyerLib.getInstance().stopTracking(false, applicationContext);
        }
    }

    /**
     * Without consent the method returns before setting is_start_tracking, so a call made after
     * consent is given can still start tracking. Once started, repeat calls do nothing.
     */
    public static void trackAppLaunch() {
        if (Android_Utils.NO_TRACKING) return;
        if (!F2FAndroidJNI.isUserConsentGDPR()) return;
        if (is_start_tracking) return;
        // The flag is set before init because init calls back into this method; the flag makes
        // that inner call return instead of recursing.
        is_start_tracking = true;
        init();
        AppsFlyerLib.getInstance().startTracking(application);
    }

    /**
     * Sends ad_request with ses_id set to the AppsFlyer user ID and ad_type set to the constant
     * name, e.g. interstitial gives {ses_id: uid, ad_type: "interstitial"}.
     */
    public static void trackAdRequest(EAdType adType){
        Log.d(TAG, "@trackAdRequest - type=" + adType.toString());
        HashMap<String, Object> data = new HashMap<String, Object>(1);
        data.put(Android_Tracking.EParam.ses_id.toString(), getDeviceID());
        data.put(Android_Tracking.EParam.ad_type.toString(), adType.toString());

        _logEvent(EEvent.ad_request, data);
    }

    /**
     * Same payload as trackAdRequest, under the ad_impression event.
     */
    public static void trackAdImpression(EAdType adType){
        Log.d(TAG, "@trackAdImpression - type=" + adType.toString());
        HashMap<String, Object> data = new HashMap<String, Object>(1);
        data.put(Android_Tracking.EParam.ses_id.toString(), getDeviceID());
        data.put(Android_Tracking.EParam.ad_type.toString(), adType.toString());
        _logEvent(EEvent.ad_impression, data);
    }

    /**
     * interstitial, banner_ads and ad_native each map to their own click event; for cross_ads no
     * event is sent.
     */
    public static void trackAdClick(EAdType adType){
        Log.d(TAG, "@trackAdClick - type=" + adType.toString());
        HashMap<String, Object> data = new HashMap<String, Object>(1);
        data.put(Android_Tracking.EParam.ses_id.toString(), getDeviceID());
        data.put(Android_Tracking.EParam.ad_type.toString(), adType.toString());
        if (adType == EAdType.interstitial){
            _logEvent(EEvent.ad_interstitial_clicked, data);
        }
        else if (adType == EAdType.banner_ads){
            _logEvent(EEvent.ad_banner_clicked, data);
        }
        else if (adType == EAdType.ad_native){
            _logEvent(EEvent.ad_native_clicked, data);
        }
    }

    public static void trackEvent(String eventName){
        Log.d(TAG, "@trackEvent: " + eventName);
        _logEvent(eventName, null);
    }

    /**
     * Wraps the single name and value pair in a one-entry map.
     */
    public static void trackEvent(String eventName, String paramName, String paramValue){
        Log.d(TAG, "@trackEvent: " + eventName +  ", name: " + paramName + ", " + paramValue);
        HashMap<String, Object> data = new HashMap<String, Object>(1);
        data.put(paramName, paramValue);
        _logEvent(eventName, data);
    }

    public static void trackEvent(String eventName, HashMap<String, Object> data){
        Log.d(TAG, "@trackEvent: " + eventName);
        _logEvent(eventName, data);
    }

    /**
     * Checks NO_TRACKING itself because it calls the SDK directly rather than through _logEvent.
     */
    public static void trackEventJSON(String eventName, String jsonData){
        if (Android_Utils.NO_TRACKING) return;
        Map<String, Object> data = null;
        // A null input skips parsing and ends up as an event without parameters.
        if (jsonData == null || jsonData == "")
             data = new HashMap<String, Object> ();
        else
        {
            Gson gson = new Gson();
            // Gson turns a JSON object into a map of its top-level keys; nested objects become
            // maps and numbers become Double, e.g. {"level":3} gives level=3.0.
            data = gson.fromJson(jsonData, new TypeToken<HashMap<String, Object>>() {}.getType());
        }

        if (data !=null && !data.isEmpty())
        for (Map.Entry<String, Object> entry : data.entrySet())
        {
            Log.d(TAG, "eventName " + eventName +" | " + entry.getKey() +"/"+ entry.getValue());
        }

        // A null or empty map is sent as null, so the SDK gets an event without parameters rather
        // than an empty parameter map.
        if (data == null || data.isEmpty()){
            AppsFlyerLib.getInstance().trackEvent(applicationContext, eventName, null);
        }
        else{
            AppsFlyerLib.getInstance().trackEvent(applicationContext, eventName, data);
        }
    }

    /**
     * Logs an error and returns an empty string when initialize has not run; callers put that
     * value straight into ses_id.
     */
    public static String getDeviceID(){
        if (application != null)
            return AppsFlyerLib.getInstance().getAppsFlyerUID(application.getApplicationContext());
        else{
            Log.e(TAG, "Cannot retrieve device UUID");
            return "";
        }
    }

    /**
     * Starts the SESSION_LENGTH timer that trackSessionEnd reads. It then sends session_start with
     * no parameters, followed by exactly one connectivity event carrying ses_id.
     */
    public static void trackSessionStart(boolean has_network){
        Android_Utils.startTimer(Android_Utils.TimerName.SESSION_LENGTH);
        trackEvent("session_start");

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(EParam.ses_id.toString(), getDeviceID());
        if (has_network){
            trackEvent("session_with_connectivity", data);
        }
        else{
            trackEvent("session_without_connectivity", data);
        }
    }

    public static void trackSessionEnd(){
        // tracking how long user use this app
        long session_length = Android_Utils.stopTimer(Android_Utils.TimerName.SESSION_LENGTH);

        // stopTimer returns whole seconds, so a session under one second, or one with no running
        // timer, gives 0 and sends nothing. E.g. 125400 ms yields 125 and num_sec "125".
        if (session_length > 0){
            Log.d(TAG, "trackSessionEnd, length = " + session_length);
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(EParam.ses_id.toString(), getDeviceID());
            data.put("num_sec", Long.toString(session_length));

            trackEvent("session_length", data);
        }
    }
}
