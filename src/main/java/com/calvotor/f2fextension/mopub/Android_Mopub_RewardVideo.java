/*
 * Sets up MoPub's rewarded video for the device's ad unit and forwards load success or failure to
 * the engine. The base class keeps the activity, and the pause, resume, stop and destroy calls
 * hand it to MoPub's matching lifecycle calls.
 */
package com.calvotor.f2fextension.mopub;

import android.app.Activity;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_AgeGate;
import com.calvotor.f2fextension.Android_RewardVideo;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

/**
 * MoPub reward video, loaded for the reward video unit of the device (the COPPA one under age).
 * Consent goes to MoPub's personal info manager, the kept one too when the video is set up.
 */
public class Android_Mopub_RewardVideo extends Android_RewardVideo
{
	@Override
	public RESULT initRewardVideo( Activity activity )
	{
		super.initRewardVideo( activity );

		String adUnitId = getAdUnitId();
		// An empty id means there is no resource for this unit. The result is then S_NOT_EXIST,
		// and no listener or load is set.
		if ( adUnitId.isEmpty() )
		{
			return RESULT.S_NOT_EXIST;
		}

		int consent = getConsentStatus();
		if ( consent != -1 )
		{
			// Goes through this class's setConsent, so the kept answer is written back and also
			// given to MoPub.
			setConsent( consent == 1 );
		}

		MoPubRewardedVideos.setRewardedVideoListener( new MoPubRewardedVideoListener()
		{
			@Override
			public void onRewardedVideoLoadSuccess( String adUnitId )
			{
				// Reported as REWARD_VIDEO_LOADED (1) with no reward amount or name, whatever ad
				// unit MoPub names.
				F2FAndroidJNI.rewardedVideoAdsCallBack( REWARD_VIDEO_LOADED, 0.0f, "" );
			}

			@Override
			public void onRewardedVideoLoadFailure( String adUnitId, MoPubErrorCode errorCode )
			{
				F2FAndroidJNI.rewardedVideoAdsCallBack( REWARD_VIDEO_LOAD_FAILED, 0.0f, "" );
			}
		} );
		MoPubRewardedVideos.loadRewardedVideo( adUnitId );
		return RESULT.S_OK;
	}

	private String getAdUnitId()
	{
		boolean coppa = !Android_AgeGate.isEnoughtAge();
		if ( Android_Utils.isTablet() )
		{
			return Android_Utils.ADS_ID( coppa ? ADS_ID.ID_MOPUB_TABLET_REWARD_VIDEO_COPPA : ADS_ID.ID_MOPUB_TABLET_REWARD_VIDEO );
		}
		return Android_Utils.ADS_ID( coppa ? ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO_COPPA : ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO );
	}

	@Override
	public void setConsent( boolean consent )
	{
		super.setConsent( consent );
		PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
		// With no manager only the kept value changes. The next initRewardVideo passes it to MoPub
		// again.
		if ( personalInformationManager != null )
		{
			if ( consent )
			{
				personalInformationManager.grantConsent();
			}
			else
			{
				personalInformationManager.revokeConsent();
			}
		}
	}

	@Override
	public void onPause()
	{
		MoPub.onPause( mActivity );
	}

	@Override
	public void onResume()
	{
		MoPub.onResume( mActivity );
	}

	@Override
	public void onStop()
	{
		MoPub.onStop( mActivity );
	}

	@Override
	public void onDestroy()
	{
		// The listener is cleared before MoPub is torn down, so no load result reaches the engine
		// afterwards.
		MoPubRewardedVideos.setRewardedVideoListener( null );
		MoPub.onDestroy( mActivity );
	}
}
