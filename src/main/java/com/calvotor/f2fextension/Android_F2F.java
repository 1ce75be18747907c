/*
 * Hosts the game as an Android activity and bridges it to native code through F2FAndroidJNI.
 * initActivity builds the layout wrapper, creates the billing, age-gate and Google Play helpers,
 * then hands the context and asset path to native code, either at once or after a delay. The
 * lifecycle callbacks report each app state change to native code. They also pause and resume the
 * ads and Google Play helpers and hold a screen wake lock only between onResume and onPause. The
 * helper managers are created lazily on first access and then cached for the activity's lifetime,
 * so later getter calls all reach the same instances.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.calvotor.f2fextension.google.Android_Play_Google;
import com.calvotor.f2fextension.mopub.Android_Mopub_Ads;
import com.calvotor.f2fextension.unity.Android_Unity_Ads;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class Android_F2F extends f2fBaseActivity
{
	static final String TAG = "Android_F2F";
	public static final int SEGA_INTRO_VIDEO_STARTED = 0;
	public static final int SEGA_INTRO_VIDEO_ENDED = SEGA_INTRO_VIDEO_STARTED + 1;
	public static final int SEGA_ADS_BEGIN_INIT = SEGA_INTRO_VIDEO_ENDED + 1;
	public static final int SEGA_ADS_FINISH_INIT = SEGA_ADS_BEGIN_INIT + 1;
	public static final int SEGA_ADS_DESTROY = SEGA_ADS_FINISH_INIT + 1;
	public static final int SEGA_INTERNET_CHANGE_AVAILABLE = SEGA_ADS_DESTROY + 1;
	public static final int SEGA_INTERNET_CHANGE_UNAVAILABLE = SEGA_INTERNET_CHANGE_AVAILABLE + 1;
	public static final int ADMOB_ADS_SDK = 0;
	public static final int UNITY_ADS_SDK = ADMOB_ADS_SDK + 1;
	/**
	 * Set only at the end of initActivity; InitLocalNotification checks it so no alarm is
	 * scheduled before initialisation has finished.
	 */
	static boolean isInitActivity = false;
	public static Class<?> gameActivityClass = null;
	public static boolean IsInitActivity() {
		return isInitActivity;
	}
	private PowerManager.WakeLock wakeLock;
	
	public static final int GL_VIEW_ID = 10999;
	public static boolean USE_NEW_GG_PLAY_API = false;
	public static String NO_AD_SAVE = "NoAds";
	
	private GLSurfaceView glView = null;
	private Android_Ads mAdsMgr = null;
	private Android_IAB mIABMgr = null;
	private Android_AgeGate mAgeMgr = null;
	private Android_Play mGGPlay = null;
	private RelativeLayout layout_wrapper = null; 
	
	/**
	 * Read only when getAdsMgr first builds the ads manager. Because initActivity reaches
	 * getAdsMgr through setLayoutWrapper, setAdsProvider has to run before initActivity to have
	 * any effect.
	 */
	private int mCurrentAdsUse = ADMOB_ADS_SDK;
	
	/**
	 * Android_Utils.setActivity runs first because later steps, such as setLayoutWrapper and the
	 * notification helpers, may look the activity up through Android_Utils.
	 */
	public void initActivity()
	{
		Android_Utils.setActivity(this);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		
		//Get connection status 
		Android_NetworkStatus networkStatus = Android_NetworkStatus.getInstance(this);
		if(networkStatus != null){
			networkStatus.checkThreadNetworkConnection();
		}
		
		UserValue.context = this;

		ViewGroup contentContainer = ((ViewGroup) findViewById(android.R.id.content));

		// init layout wrapper
		RelativeLayout wrapperLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.main_layout, contentContainer, false);
		setLayoutWrapper(wrapperLayout);
		
		ClearLocalNotification(this);
		
		// init IAB
		getIABMgr();
		
		// init Age gate
		getAgeMgr();
		
		// init GG Play
		getGGPlay();
		
		if (!Android_Utils.NO_TRACKING) {
			Android_Tracking.initialize(getApplication());
			Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
		}

		// The Java object is registered with native code before the context and asset path are
		// sent, on both the immediate and the delayed path.
		F2FAndroidJNI.SetJavaObj(this);

		// A delay of zero or less loads native state inline. Otherwise the same three calls are
		// posted on a Handler created on this thread, so they run later on this thread's looper.
		if (Android_Utils.DELAY_TIME_LOAD_NATIVE_LIB <= 0) {
			F2FAndroidJNI.nativeSetContext(this, this.getAssets());
			F2FAndroidJNI.nativeSetApkPath(getAssetsPath());
			Android_BehaviorTracking.trackAppLaunchTime(System.currentTimeMillis());
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run()
				{
					F2FAndroidJNI.nativeSetContext(Android_F2F.this, Android_F2F.this.getAssets());
					F2FAndroidJNI.nativeSetApkPath(getAssetsPath());
					Android_BehaviorTracking.trackAppLaunchTime(System.currentTimeMillis());
				}
			}, Android_Utils.DELAY_TIME_LOAD_NATIVE_LIB);
		}

		Android_NetworkStatus.ActivateTimer();
		Android_Utils.handleGetScreenSize();
		
		if (!Android_Utils.NO_TRACKING) {
			Android_Tracking.trackAppLaunch();
		}

		// Set last, so a failure in any step above leaves the flag false and local notifications
		// stay disabled.
		isInitActivity = true;

		return;
	}

	/**
	 * Only applies on SDK 19 and above; below that, the call does nothing.
	 */
	public void setSystemUiVisibilityImmersive(Activity activity)
	{
		if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 19)
		{
			activity.getWindow().getDecorView().setSystemUiVisibility(
					activity.getWindow().getDecorView().getSystemUiVisibility() |
							0x00001000 | // don't remove, 18,19 support
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_FULLSCREEN);
			
			// The flags are captured once here. Whenever the system clears the fullscreen bit, for
			// example after the user swipes the bars in, the listener reapplies this snapshot to
			// restore immersive mode.
			final int flags = activity.getWindow().getDecorView().getSystemUiVisibility() | 0x00001000 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			final View decorView = activity.getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						
						decorView.setSystemUiVisibility(flags);
					}
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	protected void onStart() {
		super.onStart();

		setSystemUiVisibilityImmersive(Android_Utils.getActivity());
		
		//Get connection status 
		F2FAndroidJNI.setAppState(F2FAndroidJNI.ANDROID_STATE_LAUNCH);
		// Any exception from the network check or from session tracking is swallowed, so onStart
		// always completes.
		try{
			Android_NetworkStatus.getInstance(this).checkThreadNetworkConnection();
			
			Android_Tracking.trackSessionStart(Android_Utils.getInternetState() != Android_NetworkStatus.INTERNET_NOT_AVAILABLE);
		}catch(Exception ex){}

	}

	protected void onStop() {
		super.onStop();
		
		// Leaving the foreground is where the local notification alarm gets scheduled.
		// ClearLocalNotification in onResume and initActivity cancels it again when the user
		// returns.
		getAdsMgr().onStop(this);
		InitLocalNotification();

		F2FAndroidJNI.setAppState(F2FAndroidJNI.ANDROID_STATE_TERMINAL);

		Android_Tracking.trackSessionEnd();
	}

	/**
	 * Native code is told the app is resigning before the platform pause, and is told it is in the
	 * background only after the wake lock and ads have been paused.
	 */
	protected void onPause() {
		F2FAndroidJNI.setAppState(F2FAndroidJNI.ANDROID_STATE_RESIGN_ACTIVE);
		super.onPause();
		
		wakeLock.release();
		getAdsMgr().onPause();

		F2FAndroidJNI.setAppState(F2FAndroidJNI.ANDROID_STATE_BACKGROUND);
	}

	/**
	 * This mirrors onPause. The wake lock acquired here is released in onPause, so the two calls
	 * stay balanced across each resume–pause pair.
	 */
	protected void onResume() {
		F2FAndroidJNI.setAppState(F2FAndroidJNI.ANDROID_STATE_FOREGROUND);
		super.onResume();
		
		wakeLock.acquire();
		getAdsMgr().onResume();
		getGGPlay().onResume();
		
		ClearLocalNotification(this);
		
		setSystemUiVisibilityImmersive(Android_Utils.getActivity());
		
		F2FAndroidJNI.setAppState(F2FAndroidJNI.ANDROID_STATE_BECOME_ACTIVE);
	}

	protected void onDestroy() {
		Log.d("SSEGA", "onDestroy $$$$");
		super.onDestroy();

		getIABMgr().onFinish();
		exitGame();
	}
	
	/**
	 * Returns true only when the age gate has been created and consumes the key; otherwise the
	 * caller handles the back key itself.
	 */
	public boolean onHandleBackKey()
	{
		if (mAgeMgr != null)
		{
			return mAgeMgr.onBackKey();
		}
		
		return false;
	}

	/**
	 * Schedules notifications, unbinds billing and destroys the ads manager before the process
	 * ends.
	 */
	private void HandleBeforeExit() {
		InitLocalNotification();

		unbindIAPService();
		getAdsMgr().onDestroy();
	}

	public void exitGame(){
		HandleBeforeExit();
		delay(50);
		System.exit(0);
	}

	public void delay(final int milliseconds){
		runOnUiThread(new Runnable(){
			public void run(){
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					public void run(){
						System.out.println("XXX");
					}
				}, milliseconds);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		getGGPlay().onActivityResult(requestCode,resultCode,data);
		
		getIABMgr().onActivityResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * This lazy getter, like the getters for ads, age gate and Google Play, creates its helper on
	 * first use and returns the same instance afterwards.
	 */
	public Android_IAB getIABMgr()
	{
		if (mIABMgr == null)
		{
			mIABMgr = new Android_IAB();		
		}
		
		return mIABMgr;
	}
	
	private void initIABService()
	{
		getIABMgr().onInit(this, null);
	}
	
	private void unbindIAPService() 
	{		
 	    getIABMgr().onFinish();
	}

	protected void setAdsProvider(int value)
	{
		mCurrentAdsUse = value;
	}
	
	/**
	 * ADMOB_ADS_SDK selects Android_Mopub_Ads. Any other provider value selects Android_Unity_Ads.
	 */
	public Android_Ads getAdsMgr()
	{
		if(mAdsMgr == null)
		{
			if (mCurrentAdsUse == ADMOB_ADS_SDK)
			{
				mAdsMgr = new Android_Mopub_Ads();				
			}
			else
			{
				mAdsMgr = new Android_Unity_Ads();	
			}
		}
		
		return mAdsMgr;
	}
	
	public String getLocalPath() {
		return Android_Utils.getActivity().getFilesDir().getPath();
	}
	
	/**
	 * Returns the installed package's source directory. A missing package turns into a
	 * RuntimeException instead of an empty result.
	 */
	public String getAssertPath() {
		PackageManager pManager = Android_Utils.getActivity().getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pManager.getApplicationInfo(Android_Utils.getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		} 
		
		if (appInfo == null)
		{
			return "";
		}

		return appInfo.sourceDir;
	}
	
	/**
	 * The offset and length are taken from the asset's file descriptor. If openFd throws an
	 * IOException, both stay 0 and are still passed to native code.
	 */
	public void readDataInAssert(String fileName) {
		PackageManager pManager = Android_Utils.getActivity().getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pManager.getApplicationInfo(Android_Utils.getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		} 
		
		long offset = 0, len = 0;
		try {
			AssetFileDescriptor afd = Android_Utils.getActivity().getAssets().openFd(fileName);
			offset = afd.getStartOffset();
			len = afd.getLength();
			afd.close();
		} catch (IOException exc) {
			exc.printStackTrace();
		}

		F2FAndroidJNI.readDataAssert(appInfo.sourceDir, fileName, offset, len);
	}
	String sAssetsPath = "";
	/**
	 * Computed once and cached. It prefers an expansion file under external storage's
	 * Android/obb/<package> whose name starts with "main." and ends with ".obb", and otherwise
	 * uses the APK's source directory.
	 */
	public String getAssetsPath()
	{
		if (sAssetsPath.equals(""))
		{
			String path = "";
			ApplicationInfo ai  = getApplicationInfo();
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + ai.packageName;

			File dirObb = new File(path);
			String[] files = dirObb.list(new FilenameFilter()
			{
				 @Override public boolean accept(File dir, String name)
				 {
					 return name.startsWith("main.") && name.endsWith(".obb");
				 }
			});

			// File.list returns names in no guaranteed order, so if several main.*.obb files
			// exist, which one is chosen is not fixed.
			if (files != null && files.length > 0)
			{
				path = path + "/" + files[0];
			}
			else
			{
				path = "";
			}

			File file = new File(path);
			if(file.exists()) sAssetsPath = path;
			else
			{
				// assets package
				sAssetsPath = ai.sourceDir;
			}
		}
		
		return sAssetsPath;
	}
	public int getPopJamMainLayout() {
		return -1;
	}
	
	public int getPopJamButtonLayout() {
		return -1;
	}
	public int GetBannerLayout(int nPosition)
	{
		return 0;
	}
	
	public int GetOuterViewBannerLayout(int nPosition)
	{
		return 0;
	}
	
	public int GetNativeAdsLayout(int nPosition)
	{
   		return 0;
	}
	
	public void SetFixSizeLayout(ViewGroup view)
	{
	}
	
	public void showNativeAds(int indexAds) {}
	public void cacheNativeAds(int indexAds) {}
	public void HideNativeAds(){}
	
	public String GetAdsID(ADS_ID id)
	{
		return "";
	}

	public GLSurfaceView getGLView() {
		return this.glView;
	}

	/**
	 * A view can have only one parent, so it is detached from any previous container before being
	 * added. layout_wrapper must already be set, which initActivity does.
	 */
	public void setGlView(GLSurfaceView glView) {
		this.glView = glView;
		
		if(this.glView.getParent() != null)
			((ViewGroup)this.glView.getParent()).removeView(glView);
		
		this.glView.setId(GL_VIEW_ID);
		layout_wrapper.addView(this.glView);
		
		Android_Utils.setActivity(this);
	}

	public RelativeLayout getLayoutWrapper() {
		return layout_wrapper;
	}

	/**
	 * Returns early for the same instance, so the content view is not reset and the ads and
	 * age-gate managers are not re-bound.
	 */
	public void setLayoutWrapper(RelativeLayout value) {
		if (layout_wrapper == value)
		{
			return;
		}
		
		layout_wrapper = value;

		if (Android_Utils.USE_POPUP_WINDOW)
		{
			// set main view content
			ViewGroup.MarginLayoutParams params;
			// API 24 and 25 use wrap content
			if (Build.VERSION.SDK_INT == 25 || Build.VERSION.SDK_INT == 24) {
				params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}

			params.setMargins(0, 0, 0, 0);
			setContentView(layout_wrapper, params);
		}
		else
		{
			setContentView(layout_wrapper);
		}
		
		// The ads and age-gate managers receive the wrapper only after it has become the content
		// view.
		getAdsMgr().setLayout(layout_wrapper);

		getAgeMgr().setLayout(layout_wrapper);
	}
	
	/**
	 * Three guards must all pass: the age gate allows it, notifications are enabled, and
	 * initActivity has completed.
	 */
	private void InitLocalNotification()
	{
		if (!Android_AgeGate.isEnoughtAge())
		{
			return;
		}
		
		if (!Android_Notification.useNotify())
		{
			return;
		}
		
		if (!IsInitActivity())
		{
			return;
		}
		Android_Notification.getNotifyMgr().setNotifyResourceToSave(this);
		// Set local notification
		Android_Notification.getNotifyMgr().setAlarm(this);

	}
	
	/**
	 * This cancels every notification the app has posted, not only local ones, and then resets the
	 * notification manager's own state.
	 */
	void ClearLocalNotification(Context context)
	{
		if (!Android_Notification.useNotify())
		{
			return;
		}
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		Android_Notification.getNotifyMgr().ResetNotify(context);
		Log.e("LocalNotification_Tag", "Clear all notification");
	}
	
    public void setNotificationParam(String appName, int numberNotify)
    {
    	Android_Notification.getNotifyMgr().setAppName(appName);
    	Android_Notification.getNotifyMgr().setNumberNotify(numberNotify);
    }

	
	public void setUseNotification(boolean isUse)
	{
		Android_Notification.setUseNotify(isUse);
	}

	
	/**
	 * Billing, and Google Play when the new API flag is on, are started only here, and only when
	 * p_state is 0.
	 */
	protected void stateGDPRCallBack(int p_type, int p_state)
	{
		// GDPR dialog closed
		if (p_type == 8)
		{
			if(p_state == 0)
			{
				initIABService();
				if (USE_NEW_GG_PLAY_API)
				{
					getGGPlay().onInit();
				}
			}
		}
	}
	
	public Android_AgeGate getAgeMgr()
	{
		if(mAgeMgr == null)
		{
			mAgeMgr = new Android_AgeGate();
		}
		
		return mAgeMgr;
	}
	
	/**
	 * The game view is hidden while the grid is showing. Any other callback type makes it visible
	 * again.
	 */
	public void gridXpromoteState(int nCallBackType)
	{
		if(nCallBackType == Android_GridAds.GRID_CALLBACK_SHOW){
			View gameView = getGLView();
			if(gameView != null) {
				if(gameView.getVisibility() == View.VISIBLE) {
					gameView.setVisibility(View.INVISIBLE);
					
				}
			}
		}else{
			View gameView = getGLView();
			if(gameView != null) {
				if(gameView.getVisibility() != View.VISIBLE) {
					gameView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * From API 28, the display cutout is recorded once the decor view is attached, because its
	 * window insets exist only after attachment.
	 */
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(Build.VERSION.SDK_INT >= 28) {
			Android_Utils.setDisplayCutout(getWindow().getDecorView().getRootWindowInsets().getDisplayCutout());
		}
	}
	
	public Android_Play getGGPlay()
	{
		if(mGGPlay == null)
		{
			mGGPlay = Android_Play_Google.create();
		}
		
		return mGGPlay;
	}
	
	public void onHandleGGPLay(int nTypeService, boolean bShow)
	{
		getGGPlay().onHandleState(nTypeService, bShow);
	}

	public boolean isSignedIn()
	{
		return getGGPlay().isSignedIn();
	}
	
	/**
	 * The billing client is connected only after a successful Google Play sign-in.
	 */
	public void onGooglePlayConnected(boolean isConnected)
	{
		if (isConnected)
		{
			Log.v(TAG, "onSignInSucceeded");
			
			getIABMgr().connectBillingClient();
		}
		else
		{
			Log.v(TAG, "onSignInFailed");
		}
	}

}
