/*
 * Base tracking hooks with no-op defaults that a provider subclass overrides. onCreate is the only
 * method with behaviour: it stores the application and its context in static fields shared by
 * every instance and subclass.
 */
package com.calvotor.f2fextension.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

public class Android_Tracking_Interface
{
	final static String TAG = "Android_Tracking_Interface";

    /**
     * These fields are static, so values set by any instance's onCreate are seen by all instances,
     * and they stay null until onCreate runs.
     */
    static protected Application application;
    static protected Context applicationContext;

    // hold value for tracking Argument
    public final static String REVENUE ="REVENUE";
    public final static String CURRENCY ="CURRENCY";

	public void onCreate(Activity activity, Application application)
    {
        this.application = application;
        this.applicationContext = application.getApplicationContext();
    };

    public void init(String devKey)
    {

    };
    public void track(String eventName,  Map<String, Object> eventValues)
    {

    };
    public void startTrack()
    {

    };
    public void stopTrack(int stopFlag)
    {

    };

    public void printVerionWithTag(String tag)
    {

    };
    public String getDeviceTrackingID()
    {
        return "";
    };
    public String getStringTrack(String nameTrack)
    {
        return "";
    }
    public void logException(Exception e)
    {

    };
};
