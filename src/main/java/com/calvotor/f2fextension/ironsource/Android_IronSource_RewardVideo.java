/*
 * Starts IronSource's rewarded video unit and turns each change in its availability into a load
 * result for the engine. The base class keeps the activity that the pause and resume calls pass to
 * IronSource, and it stores the consent that is handed over before init.
 */
package com.calvotor.f2fextension.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_AgeGate;
import com.calvotor.f2fextension.Android_RewardVideo;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

/**
 * IronSource reward video, started with the app key (the COPPA one under age). The kept consent is
 * handed over before IronSource starts; its availability changes reach the engine.
 */
public class Android_IronSource_RewardVideo extends Android_RewardVideo
{
	@Override
	public RESULT initRewardVideo( Activity activity )
	{
		super.initRewardVideo( activity );

		String appKey = Android_Utils.ADS_ID( Android_AgeGate.isEnoughtAge() ? ADS_ID.ID_IRONSRC_REWARD_VIDEO : ADS_ID.ID_IRONSRC_REWARD_VIDEO_COPPA );
		// With no key for this age group the result is S_NOT_EXIST, and no listener or init is
		// set.
		if ( appKey.isEmpty() )
		{
			return RESULT.S_NOT_EXIST;
		}

		int consent = getConsentStatus();
		// -1 means no consent was ever kept, so IronSource is told nothing.
		if ( consent != -1 )
		{
			IronSource.setConsent( consent == 1 );
		}

		IronSource.setRewardedVideoListener( new RewardedVideoListener()
		{
			@Override
			public void onRewardedVideoAvailabilityChanged( boolean available )
			{
				// True becomes REWARD_VIDEO_LOADED (1) and false becomes REWARD_VIDEO_LOAD_FAILED
				// (-1). No reward amount or name is sent.
				F2FAndroidJNI.rewardedVideoAdsCallBack( available ? REWARD_VIDEO_LOADED : REWARD_VIDEO_LOAD_FAILED, 0.0f, "" );
			}
		} );
		IronSource.init( activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO );
		return RESULT.S_OK;
	}

	@Override
	public void setConsent( boolean consent )
	{
		super.setConsent( consent );
		IronSource.setConsent( consent );
	}

	@Override
	public void onPause()
	{
		IronSource.onPause( mActivity );
	}

	@Override
	public void onResume()
	{
		IronSource.onResume( mActivity );
	}

	@Override
	public void onDestroy()
	{
		// Only the listener is dropped, so later availability changes stop reaching the engine.
		IronSource.setRewardedVideoListener( null );
	}
}
