/*
 * Adapts the tracking interface to AppsFlyer attribution and Crashlytics crash reporting. onCreate
 * stores the application in the shared static fields through the base class and starts Fabric with
 * Crashlytics and its NDK kit. init then registers the dev key with a listener that only logs
 * results, and switches device tracking according to the age gate. track, startTrack, stopTrack
 * and getDeviceTrackingID pass the stored application or its context to the AppsFlyer singleton,
 * so onCreate must run before them. getStringTrack turns the generic REVENUE and CURRENCY keys
 * into AppsFlyer parameter names.
 */
package com.calvotor.f2fextension.tracking;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.calvotor.f2fextension.Android_AgeGate;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

public class Android_Tracking_Appsflyer extends Android_Tracking_Interface
{
	final static String TAG = "Android_Appsflyer";

    public static Android_Tracking_Interface create ()
    {
        // Factory that returns the AppsFlyer implementation typed as the base interface.
        return new Android_Tracking_Appsflyer();
    }

	@Override
	public void onCreate(Activity activity, Application application)
	{
		super.onCreate(activity, application);

		Fabric.with(activity, new Crashlytics(), new CrashlyticsNdk());
	}

	@Override
	public void init(String devKey)
    {
		super.init(devKey);

        // START appflyer for tracking
        AppsFlyerLib.getInstance().init(devKey,
                new AppsFlyerConversionListener() {
                    // Every listener callback only writes to the log, so conversion and
                    // attribution data are not kept anywhere.
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        for (String attrName : conversionData.keySet())
                            Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        Log.d(TAG, "error getting conversion data: " + errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                        for (String attrName : attributionData.keySet()) {
                            Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                        }
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        Log.d(TAG, "error onAttributionFailure : " + errorMessage);
                    }
                },
                applicationContext);

        // check age for tracking purpose
        if (Android_AgeGate.isEnoughtAge())
        {
            // Device tracking stays enabled only when the age gate passes; otherwise it is
            // disabled right after the SDK is initialised.
            AppsFlyerLib.getInstance().setDeviceTrackingDisabled(false);
        }
        else
        {
            AppsFlyerLib.getInstance().setDeviceTrackingDisabled(true);
        }
        // END appflyer for tracking
    }

	@Override
	public void track(String eventName,  Map<String, Object> eventValues)
    {
		super.track(eventName, eventValues);

		// START appflyer event tracking
        if(eventValues!=null && eventValues.isEmpty()==false)
        {
            // A null map and an empty map are both sent as null event values, so AppsFlyer never
            // receives an empty map.
            AppsFlyerLib.getInstance().trackEvent(applicationContext, eventName, eventValues);
        }else{
            AppsFlyerLib.getInstance().trackEvent(applicationContext, eventName, null);
        }

        // END appflyer event tracking
    }

	@Override
	public void startTrack()
	{
		// startTracking takes the Application object itself rather than its context, so it relies
		// on onCreate having stored it.
		super.startTrack();

		// START appflyer track
		AppsFlyerLib.getInstance().startTracking(application);
		// END appflyer track
	}

	@Override
	public void stopTrack(int stopFlag)
    {
		super.stopTrack(stopFlag);

		// START appflyer stop track
        if (1 == stopFlag)
        {
            // Only a flag of exactly 1 passes true; 0, 2, -1 or any other value passes false.
            AppsFlyerLib.getInstance().stopTracking(true, applicationContext);
            // END appflyer stop track
        }
        else
        {
            AppsFlyerLib.getInstance().stopTracking(false, applicationContext);
        }
	}

	@Override
	public void printVerionWithTag(String tag)
    {
		super.printVerionWithTag(tag);

        // The SDK version line uses the caller's tag, while the next two lines log under this
        // class's TAG.
        Log.v(tag, "Appflyer sdk version :" + AppsFlyerLib.getInstance().getSdkVersion());
        Log.v(TAG, "Crashlytics sdk version :" + "2.9.8");
        Log.v(TAG, "Fabric sdk version :" + "1.31.2");
    }

	@Override
	public String getDeviceTrackingID()
	{
		// Before onCreate has stored the application, this logs an error and returns an empty
		// string.
		if (application != null)
		{
			return AppsFlyerLib.getInstance().getAppsFlyerUID (application.getApplicationContext());
		}

		Log.e(TAG, "Cannot retrieve device UUID");
		return "";
	}

    @Override
    public String getStringTrack(String nameTrack)
    {
        // equals is called on nameTrack, so it must be non-null. For example, REVENUE gives
        // "af_revenue", and any unmapped name gives an empty string.
        if(nameTrack.equals(REVENUE))
        {
            return "af_revenue";
        }
        else if(nameTrack.equals(CURRENCY))
        {
            return "af_currency";
        }
        return "";
    }

	@Override
	public void logException(Exception e)
    {
		// IllegalStateException is caught before RuntimeException because it is a subclass. Either
		// way, runtime failures from Crashlytics are logged instead of thrown to the caller.
		try
        {
			Crashlytics.logException(e);
		}
		catch(IllegalStateException ex)
		{
			Log.e(TAG, "logException : IllegalStateException : " + ex.getMessage());
		}
        catch(RuntimeException ex)
        {
            Log.e(TAG, "logException : RuntimeException: " + ex.getMessage());
        }
	}
};
