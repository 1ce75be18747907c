/*
 * Keeps one MoPub interstitial per Android_Ads slot, indexed by slot number, and reports each
 * slot's load result to the engine. initInterstitial loads every slot except the cross-promotion
 * one, which initInterstitialXPromotion loads by itself. Loading a slot again destroys the
 * interstitial it held first.
 */
package com.calvotor.f2fextension.mopub;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.calvotor.f2fextension.Android_Ads;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_InterstitialAds;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

/**
 * MoPub interstitials, one per slot, each loaded with the ad unit that the ads manager gives for
 * its slot and device. Slots the engine says not to load are left out.
 */
public class Android_Mopub_InterstitialAds extends Android_InterstitialAds
{
	/**
	 * Sized NUMBER_INTERS, so every slot must lie in 0 to NUMBER_INTERS-1. Null marks a slot that
	 * holds no interstitial.
	 */
	private final MoPubInterstitial[] mInterstitials = new MoPubInterstitial[ Android_Ads.NUMBER_INTERS ];

	@Override
	public void initInterstitialXPromotion()
	{
		loadInterstitial( Android_Ads.INTERSTITIAL_XPROMOTION );
	}

	@Override
	public void initInterstitial()
	{
		for ( int slot = 0; slot < Android_Ads.NUMBER_INTERS; slot++ )
		{
			if ( slot != Android_Ads.INTERSTITIAL_XPROMOTION )
			{
				loadInterstitial( slot );
			}
		}
	}

	private void loadInterstitial( final int slot )
	{
		// When the engine says not to load this slot, any interstitial already held for it stays
		// as it is.
		if ( F2FAndroidJNI.isNotLoadIntsId( slot ) )
		{
			return;
		}

		Activity activity = Android_Utils.getActivity();
		// The current activity must be the Android_F2F game activity. Its ads manager gives the ad
		// unit for this slot and device size.
		String adUnitId = ( (Android_F2F) activity ).getAdsMgr().getAdsId( slot, Android_Utils.isTablet() );

		releaseInterstitial( slot );
		MoPubInterstitial interstitial = new MoPubInterstitial( activity, adUnitId );
		interstitial.setInterstitialAdListener( new MoPubInterstitial.InterstitialAdListener()
		{
			@Override
			public void onInterstitialLoaded( MoPubInterstitial interstitial )
			{
				// The captured slot number tells the engine which interstitial changed. LOADED is
				// 0 and FAILED is -1.
				F2FAndroidJNI.jni_callbackInterstitialAds( slot, INTERSTITIAL_STATE_LOADED );
			}

			@Override
			public void onInterstitialFailed( MoPubInterstitial interstitial, MoPubErrorCode errorCode )
			{
				F2FAndroidJNI.jni_callbackInterstitialAds( slot, INTERSTITIAL_STATE_FAILED );
			}
		} );
		mInterstitials[ slot ] = interstitial;
		interstitial.load();
	}

	private void releaseInterstitial( int slot )
	{
		if ( mInterstitials[ slot ] != null )
		{
			mInterstitials[ slot ].destroy();
			mInterstitials[ slot ] = null;
		}
	}

	@Override
	public void onDestroy()
	{
		for ( int slot = 0; slot < Android_Ads.NUMBER_INTERS; slot++ )
		{
			releaseInterstitial( slot );
		}
	}
}
