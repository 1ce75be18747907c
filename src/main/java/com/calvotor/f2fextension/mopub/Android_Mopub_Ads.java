/*
 * Integrates the MoPub mediation SDK as the app's ad backend, layered over the Android_Ads base
 * class. Consent and GDPR calls go to the base class first, then pass the same decision to MoPub's
 * personal-info manager and to the Millennial, Verizon and InMobi SDKs. Ad unit ids are picked by
 * form factor, placement and an age check. initAdvertisement builds the MoPub configuration from
 * age and country-type flags read through F2FAndroidJNI. Interstitial, reward-video and banner
 * objects are created only inside MoPub's init callback, which ends by telling the native side
 * that ad init is done.
 */
package com.calvotor.f2fextension.mopub;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.millennialmedia.MMSDK;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.AppLovinAdapterConfiguration;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.mopub.mobileads.InMobiGDPR;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_Ads;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_AgeGate;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ironsource.Android_IronSource_RewardVideo;
import com.unity3d.ads.UnityAds;
import com.verizon.ads.VASAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class Android_Mopub_Ads extends Android_Ads
{
	/**
	 * The base class is told first; MoPub revocation is skipped when its manager is not available,
	 * but the Millennial, Verizon and InMobi calls run either way.
	 */
	@Override
	public void withdrawConsent()
	{
		super.withdrawConsent();
		PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
		if ( personalInformationManager != null )
		{
			personalInformationManager.revokeConsent();
		}

		//Millennial
		MMSDK.setConsentRequired(false);
		//Verizon
		Map<String, String> map = new HashMap<>();
		// Verizon consent is passed as an "iab" entry, "0" here and "1" in grantConsent.
		map.put("iab", "0");
		VASAds.setConsentData(map, false);
		//Inmobi
		InMobiGDPR.revokeConsent();
	}

	@Override
	public boolean grantConsent()
	{
		super.grantConsent();
		PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
		if ( personalInformationManager != null )
		{
			personalInformationManager.grantConsent();
		}

		//Millennial
		MMSDK.setConsentRequired(true);
		//Verizon
		Map<String, String> map = new HashMap<>();
		map.put("iab", "1");
		VASAds.setConsentData(map, false);
		//Inmobi
		InMobiGDPR.grantConsent();

		// Reports success only when MoPub's manager existed, even though the other three SDKs were
		// updated regardless.
		return ( personalInformationManager != null );
	}

	@Override
	public void setGDPRApplicable(boolean eu )
	{
		super.setGDPRApplicable( eu );
		PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
		if ( personalInformationManager != null )
		{
			// InMobi's GDPR flag is only updated while MoPub's manager is available, and only the
			// eu case changes anything on the MoPub side, by forcing GDPR on.
			if ( eu )
			{
				personalInformationManager.forceGdprApplies();
				InMobiGDPR.isGDPRApplicable(true);
			}
			else
			{
				InMobiGDPR.isGDPRApplicable(false);
			}
		}
	}
	@Override
	public Map<String, Object> setChildTag(Map<String, Object> requestParameters)
	{
		// A null map is replaced, so the caller always gets a map back with both tag keys set.
		if (requestParameters == null) {
			requestParameters = new HashMap<>();
		}
		int country = F2FAndroidJNI.getCountryType();
		if( !F2FAndroidJNI.isEnoughtAge() )
		{
			requestParameters.put("tagForChildDirectedTreatment", true);
		}
		else
		{
			requestParameters.put("tagForChildDirectedTreatment", false);
		}

		// Example: country type 1 and under age gives both tags true; country type 3 and under age
		// gives child-directed true but under-age-of-consent false.
		if( ( country == 1 ) && ( !F2FAndroidJNI.isEnoughtAge() ) )
		{
			requestParameters.put("tagForUnderAgeOfConsent", true);
		}
		else
		{
			requestParameters.put("tagForUnderAgeOfConsent", false);
		}

		return requestParameters;
	}

    @Override
    public String getAdsId(int ads_index, boolean isTablet)
    {
		// Each placement has a tablet and a phone id, plus a COPPA variant returned when
		// Android_AgeGate reports the user under age; this check goes through Android_AgeGate,
		// while setChildTag uses F2FAndroidJNI.
		if ( isTablet )
		{
			if ( ads_index == INTERSTITIAL_PRESTITIAL )
			{
				if ( !Android_AgeGate.isEnoughtAge() )
				{
					return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_TABLET_PRESTITIAL_COPPA );
				}
				return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_TABLET_PRESTITIAL );
			}
			else if ( ads_index == INTERSTITIAL_INTERESTITIAL )
			{
				if ( !Android_AgeGate.isEnoughtAge() )
				{
					return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_TABLET_INTERESTITIAL_COPPA );
				}
				return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_TABLET_INTERESTITIAL );
			}
			else if ( ads_index == INTERSTITIAL_RESUME )
			{
				if ( !Android_AgeGate.isEnoughtAge() )
				{
					return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA );
				}
				return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL );
			}
			else if ( ads_index == INTERSTITIAL_XPROMOTION )
			{
				if ( !Android_AgeGate.isEnoughtAge() )
				{
					return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL_COPPA );
				}
				return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL );
			}
		}
		else
		{
			if ( ads_index == INTERSTITIAL_PRESTITIAL )
			{
				if ( !Android_AgeGate.isEnoughtAge() )
				{
					return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_PHONE_PRESTITIAL_COPPA );
				}
				return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_PHONE_PRESTITIAL );
			}
			else if ( ads_index == INTERSTITIAL_INTERESTITIAL )
			{
				if ( !Android_AgeGate.isEnoughtAge() )
				{
					return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_PHONE_INTERESTITIAL_COPPA );
				}
				return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_PHONE_INTERESTITIAL );
			}
			else if ( ads_index == INTERSTITIAL_RESUME )
			{
				if ( !Android_AgeGate.isEnoughtAge() )
				{
					return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA );
				}
				return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL );
			}
			else if ( ads_index == INTERSTITIAL_XPROMOTION )
			{
				if ( !Android_AgeGate.isEnoughtAge() )
				{
					return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA );
				}
				return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL );
			}
		}
		// Any index not matched above lands here, so an unknown index on a tablet still gets the
		// phone prestitial id, and never a COPPA variant.
		return Android_Utils.ADS_ID( ADS_ID.ID_MOPUB_PHONE_PRESTITIAL );
    }

    @Override
    protected boolean initAdvertisement()
    {
		// With ads disabled nothing is set up and false is returned, so the init callback below
		// never runs and no ad objects are built.
		if ( Android_Utils.NO_ADS )
		{
			return false;
		}

	    // The base class must succeed first; its failure stops here before MoPub is touched.
	    if ( !super.initAdvertisement() )
	    {
		    return false;
	    }

	    // MoPub initialises with the interstitial id for the current form factor, which may be the
	    // COPPA variant.
	    final String adUnitId = getAdsId( INTERSTITIAL_INTERESTITIAL, Android_Utils.isTablet() );

	    final List< String > additionalNetworks = new ArrayList<>(  );
	    // AdColony Rewarded Video
	    additionalNetworks.add( "com.mopub.mobileads.AdColonyRewardedVideo" );
	    // Admob Rewarded Video
	    additionalNetworks.add( "com.mopub.mobileads.GooglePlayServicesRewardedVideo" );
	    // Applovin Rewarded Video
	    additionalNetworks.add( "com.mopub.mobileads.AppLovinCustomEventRewardedVideo" );
	    // Facebook Rewarded Video
	    additionalNetworks.add( "com.mopub.mobileads.FacebookRewardedVideo" );
	    // Verizon Rewarded Video
	    additionalNetworks.add( "com.mopub.mobileads.VerizonRewardVideo" );
	    // Unity Rewarded Video
	    additionalNetworks.add( "com.mopub.mobileads.UnityRewardedVideo" );
	    // Vungle Rewarded Video
	    additionalNetworks.add( "com.mopub.mobileads.VungleRewardedVideo" );

	    // These extras reach AdMob through the rewarded-video mediation settings below. npa is set
	    // for country types 1 and 3 when under age, while under-age-of-consent is true only for
	    // type 1.
	    Bundle bParams = new Bundle();
	    int country = F2FAndroidJNI.getCountryType();
	    if( ( country == 1 || country == 3 ) && ( !F2FAndroidJNI.isEnoughtAge() ) )
	    {
		    bParams.putString( "npa", "1" );
	    }

	    if( !F2FAndroidJNI.isEnoughtAge() )
	    {
		    bParams.putBoolean("tagForChildDirectedTreatment", true);
	    }
	    else
	    {
		    bParams.putBoolean("tagForChildDirectedTreatment", false);
	    }

	    if( ( country == 1 ) && ( !F2FAndroidJNI.isEnoughtAge() ) )
	    {
		    bParams.putBoolean("tagForUnderAgeOfConsent", true);
	    }
	    else
	    {
		    bParams.putBoolean("tagForUnderAgeOfConsent", false);
	    }

	    MoPubLog.LogLevel logLevel = MoPubLog.LogLevel.INFO;

	    Map<String, String> config = new HashMap<>();
	    String applovin_sdk_key = Android_Utils.ADS_ID( ADS_ID.ID_APPLOVIN_SDK );
	    // An empty configured AppLovin key falls back to getApplovinSDKKey, which picks its key by
	    // the F2FAndroidJNI age check.
	    config.put( "sdk_key", applovin_sdk_key.isEmpty() ? getApplovinSDKKey() : applovin_sdk_key );

	    final SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder( adUnitId )
														.withMediationSettings( new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings( bParams ) )
														.withMediatedNetworkConfiguration( AppLovinAdapterConfiguration.class.getName(), config )
														.withLogLevel( logLevel );


	    SdkConfiguration sdkConfiguration = configBuilder.build();
	    // initializeSdk returns before init finishes, so the true returned below only means init
	    // was started; every ad object is built in this callback.
	    MoPub.initializeSdk( Android_Utils.getActivity(), sdkConfiguration, new SdkInitializationListener()
	    {
		    @Override
		    public void onInitializationFinished()
		    {
			    // Runs once MoPub is ready; consent is checked and versions are logged before any
			    // ad object is created.
			    F2FAndroidJNI.checkConsentGDPR();
			    printfSDK();

			    //Verizon
				if( !Android_AgeGate.isEnoughtAge() )
				{
					VASAds.setCoppa( true );
				}
				else
				{
					VASAds.setCoppa( false );
				}

			    // The interstitial object must exist before its cross-promotion init, and reward
			    // video and the regular interstitial are set up after it.
			    mInterAds = new Android_Mopub_InterstitialAds();
			    mInterAds.initInterstitialXPromotion();

			    initRewardVideo();

			    mInterAds.initInterstitial();

			    mBannerAds = new Android_Mopub_BannerAds();
			    // mLayout comes from the base class; the banner is cached right after it is
			    // attached.
			    mBannerAds.init( mLayout );
			    mBannerAds.cacheBanner( true );
			    // Sent last, so the native side hears of init only after every ad object above has
			    // been set up.
			    F2FAndroidJNI.jni_callback_SEGA_State( Android_F2F.SEGA_ADS_FINISH_INIT );
		    }
	    } );

	    return true;
    }

	@Override
	protected void initRewardVideo()
	{
		if ( Android_Utils.NO_ADS )
		{
			return;
		}

		// The result stays S_OK when the provider matches neither branch, so no failure is
		// reported and mRewardVideo is left as it was.
		RESULT result = RESULT.S_OK;
		if( android_rewardvideo_provider == MOPUB_RV_PROVIDER )
		{
			mRewardVideo = new Android_Mopub_RewardVideo();
			result = mRewardVideo.initRewardVideo( Android_Utils.getActivity() );
		}
		else if ( android_rewardvideo_provider == IRONSOURCE_RV_PROVIDER )
		{
			mRewardVideo = new Android_IronSource_RewardVideo();
			result = mRewardVideo.initRewardVideo( Android_Utils.getActivity() );
		}

		if ( result != RESULT.S_OK )
		{
			// Failure is reported to native through the reward-video callback as -3, with 0.0 and
			// an empty string.
			F2FAndroidJNI.rewardedVideoAdsCallBack( -3, 0.0f, "" );
		}
	}

	/**
	 * These lifecycle overrides only delegate to the base class and add no MoPub-specific
	 * handling.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStop( Activity mainActivity )
	{
		super.onStop( mainActivity );
	}

	@Override
	public void onStart( Activity mainActivity )
	{
		super.onStart( mainActivity );
	}

	@Override
	public void printfSDK()
	{
		if ( Android_Utils.NO_ADS )
		{
			return;
		}

		super.printfSDK();

		// The AdMob version is read from the play-services-ads resource bundle; UNKNOWN is kept
		// only when the lookup yields null.
		ResourceBundle adapters = ResourceBundle.getBundle("play-services-ads");
		String version_admob_code = "UNKNOWN";
		if (adapters != null)
		{
			version_admob_code = adapters.getString("version");
		}
		Log.v("F2F SDK VERSION", "========== sdk version ==========");
		// The other SDK versions are either read from the SDK at run time or logged as fixed
		// strings.
		Log.v("F2F SDK VERSION", "Mopub sdk version :" + "5.9.0" );
		Log.v("F2F SDK VERSION", "Ironsource sdk version :" + IronSourceUtils.getSDKVersion() );
		Log.v("F2F SDK VERSION", "AdColony sdk version :" + "3.3.8" );
		Log.v("F2F SDK VERSION", "Admob sdk version :" + version_admob_code );
		Log.v("F2F SDK VERSION", "Applovin sdk version :" + "9.1.3");
		Log.v("F2F SDK VERSION", "Facebook sdk version :" + "5.5.0" );
		Log.v("F2F SDK VERSION", "Verizon sdk version : 1.1.1");
		Log.v("F2F SDK VERSION", "Unity sdk version :" + UnityAds.getVersion());
		Log.v("F2F SDK VERSION", "Vungle sdk version :" + "6.4.11");
		Log.v("F2F SDK VERSION", "Inmobi sdk version :" + InMobiSdk.getVersion());
		Log.v("F2F SDK VERSION", "Millenial sdk version :" + "6.8.3");
		Log.v("F2F SDK VERSION", "========== Mopub adapter sdk version ==========");
	}

	// Fallback AppLovin key, chosen by the user's age
	private String getApplovinSDKKey()
	{
		if ( F2FAndroidJNI.isEnoughtAge() )
		{
			return "YOUR_APPLOVIN_SDK_KEY";
		}
		else
		{
			return "YOUR_APPLOVIN_SDK_KEY_UNDERAGE";
		}
	}
}
