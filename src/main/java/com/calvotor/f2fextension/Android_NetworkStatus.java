/*
 * Polls the device's active network every three seconds and keeps the latest result in a static
 * status, which the static getters read. ActivateTimer drives a ten-second CountDownTimer. Each
 * tick runs checkThreadNetworkConnection through the singleton, and each finish restarts the
 * timer, so polling goes on indefinitely. The engine is told over JNI only when connectivity
 * appears or disappears. An activity must be stored before the timer starts.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;

public class Android_NetworkStatus 
{

    //Private Declaraation
	private static CountDownTimer timer;
	
    private static Activity activity;

	//Static Singleton
    private static Android_NetworkStatus instance = new Android_NetworkStatus();
    
    //Static Value
    private static int networkStatus = Android_NetworkStatus.INTERNET_NOT_AVAILABLE ;
    
    public static final int INTERNET_NOT_AVAILABLE = 0;    //Meaning : no Internet connection 
	public static final int INTERNET_WWAN = 1;             //Meaning : using 3g or other connection
	public static final int INTERNET_WIFI = 2;             //Meaning : using WIFI	

	
	public static Android_NetworkStatus getInstance(Activity ac)
	{
        // The same instance is always returned. A different activity, including null, replaces the
        // stored one, and a null activity makes the check return early.
        if(Android_NetworkStatus.activity != ac)
        {
        	Android_NetworkStatus.activity = ac;
        }
        return instance;
	}
	
	public void checkThreadNetworkConnection()
	{
		if(activity == null){
			return;
		}
		
		int status = INTERNET_NOT_AVAILABLE;
		
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        
        if(null != connMgr)
        {
	        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
	        
	        if (activeInfo != null) 
	        {
	            // connected to the internet
	        	if(activeInfo.getType() == ConnectivityManager.TYPE_WIFI)
	        	{
	        		status = INTERNET_WIFI; 
	        	}
	        	else
	        	{
        		    status = INTERNET_WWAN; 	        		
	        	}
	        }
	        else
	        {
        	    status = INTERNET_NOT_AVAILABLE; 
	        }		        
        }
        
        // Only changes to or from unavailable reach the engine; switching between WIFI and WWAN
        // updates the status without a callback.
        if(status != networkStatus)
		{
        	//Notify Jni when the connection is restored or lost
        	if(networkStatus == INTERNET_NOT_AVAILABLE)
        	{
        		F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTERNET_CHANGE_AVAILABLE);
        	}
        	else if(status == INTERNET_NOT_AVAILABLE)
        	{
        		F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTERNET_CHANGE_UNAVAILABLE);
        	}
		}
        
        networkStatus = status;
        
	}
	
	public static int checkNetwork()
	{
		return networkStatus;
	}
		
	// check internet connection
    public static boolean haveNetworkConnection() 
    {
        return (networkStatus != INTERNET_NOT_AVAILABLE);
    }
    
    public static void ActivateTimer()
    {
    	// When no activity is stored yet, this call only fetches one and returns without starting
    	// the timer, so a second call is needed to begin polling.
    	if(activity == null){
    		activity = Android_Utils.getActivity();
    		return;
    	}
    	
    	if(timer == null)
    	{
    		int millis = 10000;
    		int interval_millis = 3000;
    		timer = new  CountDownTimer(millis, interval_millis)
    		{

				@Override
				public void onTick(long millisUntilFinished) {
					Android_NetworkStatus network = Android_NetworkStatus.getInstance(activity);
            		if(network != null)
                	{
                		network.checkThreadNetworkConnection();// start to check network connection
                	}
				}

				@Override
				public void onFinish() {
					// when finish timer continue running
					ActivateTimer();
				}
            };
    	}
    	
    	// Cancelling before starting restarts the ten-second countdown from zero on every call,
    	// including the call from onFinish.
    	timer.cancel();
    	timer.start();

    }

}
