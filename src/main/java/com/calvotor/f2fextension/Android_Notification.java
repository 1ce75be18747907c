/*
 * Schedules a fixed series of local notifications whose texts and times come from the native
 * engine. setNotifyResourceToSave copies each entry's text and display time into shared
 * preferences once per process, and a saved counter marks the next entry to show. setAlarm sets
 * one wake-up alarm for the counter's entry, which broadcasts to Android_AlarmReceiver. onAlarm
 * then shows that entry's text and advances the counter, leaving the next alarm to a later
 * setAlarm call. ResetNotify returns the series to its first entry.
 */
package com.calvotor.f2fextension;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class Android_Notification 
{

	private static String NOTIFY_TAG = "LocalNotification";
	private static final String PAD = "PAD";
	/**
	 * The flag is shared by all instances; when it is false, both setAlarm and onAlarm return
	 * without doing anything.
	 */
	private static boolean _useNotification = true;
	
	/**
	 * The number of entries copied and scheduled; scheduling stops once the counter reaches this
	 * value.
	 */
	int number_notify = 7;
	
	static Android_Notification notify_mgr;
	/**
	 * The flag is static, so the copy runs at most once per process, even if number_notify changes
	 * afterwards.
	 */
	private static boolean have_set_notify_resource = false;
	
	public static Android_Notification getNotifyMgr() {
		if (notify_mgr == null) {
			// The object is created lazily from the utility's current activity, and later calls
			// return the same object whatever the context.
			notify_mgr = new Android_Notification(Android_Utils.getActivity());
		}
		return notify_mgr;
	}
	
	public static Boolean useNotify()
	{
		return _useNotification;
	}
	
	public static void setUseNotify(Boolean value)
	{
		_useNotification = value;
	}
	
	Context context;

	public Android_Notification(Context c) {
		Log.e(NOTIFY_TAG, "Android_Notification");
		context = c;
	}
	
	String appName;

	public void setAppName(String name) {
		appName = name;
	}
	
	public void setNumberNotify(int v)
	{
		number_notify = v;
	}
	
	public void ResetNotify(Context con)
	{
		setNotifyCounterToSave(con, 0);
	}
	
	int getNotifyCounterFromSave(Context con)
	{
		int index = 0;
		if(con != null)
		{
			SharedPreferences sharedPref = con.getSharedPreferences(
						con.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
			index = sharedPref.getInt(con.getString(R.string.save_notification), 0);
		}
		
		return index;
	}
	
	void setNotifyCounterToSave(Context con, int value)
	{
		if(con == null)
		{
			return;
		}
		
		SharedPreferences sharedPref = con.getSharedPreferences(
					con.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(con.getString(R.string.save_notification), value);
        editor.commit();
	}
	
	String getNotifyDisplayStringFromSave(Context con, int index)
	{
		String text = "";
		if(con != null)
		{
			SharedPreferences sharedPref = con.getSharedPreferences(
						con.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
			// Texts are keyed by the bare index, so entry 3 is stored under "3"; a missing key
			// yields an empty string.
			text = sharedPref.getString(Integer.toString(index),"");
		}
		
		return text;
	}
	
	long getNotifyDisplayTimeFromSave(Context con, int index)
	{
		long time = 0;
		if(con == null)
		{
			return time;
		}
		
		SharedPreferences sharedPref = con.getSharedPreferences(
				con.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
		
		// Times share the same file, so the prefix keeps them apart from the texts: entry 3 is
		// stored under "PAD3".
		String key = PAD + Integer.toString(index);
		time = sharedPref.getLong(key, 0);
		
		return time;
	}
	
	public void setNotifyResourceToSave(Context con)
	{
		if(con == null)
		{
			return;
		}
		
		if(!Android_F2F.IsInitActivity())
		{
			return;
		}

		if(have_set_notify_resource)
		{
			return;
		}
		
		// Each early return leaves the flag unset, so a later call retries once the activity and
		// the engine parameters are ready.
		if(!F2FAndroidJNI.isInitParam() )
		{
			return;
		}

		Calendar calendarDisplay;
		
		SharedPreferences sharedPref = con.getSharedPreferences(
					con.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
		for(int i = 0; i < number_notify; ++i)
		{
			 editor.putString(Integer.toString(i), F2FAndroidJNI.GetNotifyParam(i,6));
			 calendarDisplay = getTimeDisplayNotify(i);
			 // The time is stored as epoch milliseconds, the form AlarmManager expects in
			 // setAlarm.
			 editor.putLong(PAD + Integer.toString(i), calendarDisplay.getTimeInMillis());
		}
		
        editor.commit();
		
		have_set_notify_resource = true;
	}
	
	public void setAlarm(Context con) {
		
		if(con == null){
			return;
		}

        // checkAgeGate
        if(!Android_AgeGate.isEnoughtAge())
        {
            return;
        }
        
        if(!_useNotification)
        {
        	return;
        }

		int index = getNotifyCounterFromSave(con);
		
		// With the default of seven entries, a counter of 7 means every entry has been shown, so
		// no alarm is set.
		if(index >= number_notify)
	    { 
			return;
		}
		
		// set next display local Notification
		long notifyTime = getNotifyDisplayTimeFromSave(con, index);
		// Zero is the default for a time that was never saved, which is the case when
		// setNotifyResourceToSave has not run yet.
		if (notifyTime <= 0) 
		{
			return;
		}
		
		//set alarm notify
		 AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE );
         Intent alarmIntent = new Intent(con, Android_AlarmReceiver.class);
         alarmIntent.addCategory("android.intent.category.DEFAULT");
         alarmIntent.setAction("android.media.action.DISPLAY_NOTIFICATION");
         // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
         // so a new alarm replaces any earlier pending one instead of adding another.
         PendingIntent pending = PendingIntent.getBroadcast( con, 101,
                                                               alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT );

         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH-mm-ss");
         // The formatted time is used only for the log line below.
         String displayTime = sdf.format(notifyTime);
         
         Log.e(NOTIFY_TAG, "Time Actual is : " + displayTime);
         
         // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when that time arrives.
         am.set( AlarmManager.RTC_WAKEUP, notifyTime, pending );
		
	}

	public void onAlarm(Context con) {
		
		Log.e(NOTIFY_TAG,"onReceive Alarm Receiver : ");
		if(con == null)
		{
			return;
		}
		
		// checkAgeGate
		Android_AgeGate.setContext(con);
        if(!Android_AgeGate.isEnoughtAge())
        {
            Log.e(NOTIFY_TAG,"user not enought age so dont trigger notification");
            return;
        }
        
        if(!_useNotification)
        {
        	return;
        }
        
		int displayIndex = getNotifyCounterFromSave(con);
		Log.e(NOTIFY_TAG,"onReceive Alarm Receiver : "+ displayIndex);
		String text = getNotifyDisplayStringFromSave(con, displayIndex);
		Log.e(NOTIFY_TAG,"onReceive TEXT : "+ text);

		//set display index to next
		setNotifyCounterToSave(con, displayIndex + 1);
		
		NotificationManager notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	    
		Intent notificationIntent = new Intent();
		
		Class cls = null;
		try {
			cls = Class.forName("com.calvotor.afterburnerclimax.AfterBurnerClimax");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(cls == null){
			return;
		}
		
		notificationIntent.setClass(con, cls);
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    // Using the current time as the request code gives each notification its own PendingIntent
	    // instead of reusing the previous one.
	    PendingIntent contentIntent = PendingIntent.getActivity(con, (int)System.currentTimeMillis(), notificationIntent, 0);
	    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
	    bigTextStyle.setBigContentTitle(appName).bigText(text);
	    Bitmap icon_bitmap = BitmapFactory.decodeResource(con.getResources(), R.mipmap.ic_launcher);
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(con)
	        .setSmallIcon(R.drawable.icon_sega)
	        .setContentTitle(appName)
	        .setLargeIcon(icon_bitmap)
	        .setTicker(text)
	        .setContentText(text);
	    builder.setStyle(bigTextStyle);
	    builder.setContentIntent(contentIntent);

	    // Android Oreo requires a Channel ID to display a notification for that channel.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        int importance = NotificationManager.IMPORTANCE_DEFAULT;
	        NotificationChannel channel = new NotificationChannel(
	                "YOUR_CHANNEL_ID",
	                "Channel human readable title",
	                importance);
	        notificationManager.createNotificationChannel(channel);
	        builder.setChannelId("YOUR_CHANNEL_ID");
	    }

	    // Build the notification and set it to NotificationManager.
	    notificationManager.notify(10, builder.build());
		
	}
	
	private Calendar getTimeDisplayNotify(int index) 
	{
		Calendar calendar = Calendar.getInstance(); 
		// The engine gives six values for each notification in turn: year, month 1-12, day, hour,
		// minute, second. Fields not set, such as milliseconds, keep the current time's values.
		int[] array = Arrays.copyOfRange(F2FAndroidJNI.GetArrayDate(), index * 6, index * 6 + 6);
		calendar.set(Calendar.YEAR, array[0]);

		// Calendar months start at zero, so a value of 12 becomes 11, which is December.
		calendar.set(Calendar.MONTH, array[1] - 1);
		calendar.set(Calendar.DAY_OF_MONTH, array[2]);
		calendar.set(Calendar.HOUR_OF_DAY, array[3]);
		calendar.set(Calendar.MINUTE, array[4]);
		calendar.set(Calendar.SECOND, array[5]);
        Log.e ( NOTIFY_TAG, "Time correct is : " + array[0] + "-" + array[1] + "-" + array[2] + " " + array[3] + "-" + array[4] + "-" + array[5]);
        
		return calendar;
	}
	
}
