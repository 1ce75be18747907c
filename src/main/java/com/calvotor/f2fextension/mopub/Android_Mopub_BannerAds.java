package com.calvotor.f2fextension.mopub;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_AgeGate;
import com.calvotor.f2fextension.Android_BannerAds;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

/**
 * MoPub banners for the popup of Android_BannerAds. Each size type keeps up to MAX_ADS_CACHE MoPub
 * banner views loading or loaded; a show or refresh puts a loaded one into the popup's banner
 * layout and loads the one it replaces again. A refresh that finds no show outstanding takes the
 * banner down.
 */
public class Android_Mopub_BannerAds extends Android_BannerAds
{
	private final MoPubView[][] mCache = new MoPubView[ BANNER_VIEWTYPE_COUNT ][ MAX_ADS_CACHE ];
	private final boolean[][] mLoaded = new boolean[ BANNER_VIEWTYPE_COUNT ][ MAX_ADS_CACHE ];
	private final long[][] mLoadTime = new long[ BANNER_VIEWTYPE_COUNT ][ MAX_ADS_CACHE ];
	private MoPubView mShownView = null;
	private int mShownSizeType = -1;

	@Override
	protected String getBannerAdsId( int sizeType, boolean isTablet )
	{
		boolean coppa = !Android_AgeGate.isEnoughtAge();
		if ( sizeType == BANNER_VIEWTYPE_320X50 )
		{
			if ( isTablet )
			{
				return Android_Utils.ADS_ID( coppa ? ADS_ID.ID_MOPUB_TABLET_BANNER_320x50_COPPA : ADS_ID.ID_MOPUB_TABLET_BANNER_320x50 );
			}
			return Android_Utils.ADS_ID( coppa ? ADS_ID.ID_MOPUB_PHONE_BANNER_320x50_COPPA : ADS_ID.ID_MOPUB_PHONE_BANNER_320x50 );
		}
		else if ( sizeType == BANNER_VIEWTYPE_300X250 )
		{
			if ( isTablet )
			{
				return Android_Utils.ADS_ID( coppa ? ADS_ID.ID_MOPUB_TABLET_BANNER_300x250_COPPA : ADS_ID.ID_MOPUB_TABLET_BANNER_300x250 );
			}
			return Android_Utils.ADS_ID( coppa ? ADS_ID.ID_MOPUB_PHONE_BANNER_300x250_COPPA : ADS_ID.ID_MOPUB_PHONE_BANNER_300x250 );
		}
		else if ( sizeType == BANNER_VIEWTYPE_POPJAM )
		{
			return Android_Utils.ADS_ID( isTablet ? ADS_ID.ID_MOPUB_TABLET_BANNER_POPJAM : ADS_ID.ID_MOPUB_PHONE_BANNER_POPJAM );
		}
		return "";
	}

	/**
	 * Runs on the UI thread. Loads the cache entries of the size type that hold no banner for the
	 * current ad unit, all of them or only the first, leaving out the one shown (curIdxCache) and
	 * those whose load started less than TIME_MIN_CACHE ago.
	 */
	@Override
	protected void cacheBanner_internal( final boolean cacheAll, final int bannerViewType, final int curIdxCache )
	{
		Android_Utils.getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				String adUnitId = getBannerAdsId( bannerViewType, Android_Utils.isTablet() );
				if ( adUnitId.isEmpty() )
				{
					return;
				}
				long now = SystemClock.elapsedRealtime();
				for ( int i = 0; i < MAX_ADS_CACHE; i++ )
				{
					MoPubView view = mCache[ bannerViewType ][ i ];
					if ( i == curIdxCache || ( view != null && view == mShownView ) )
					{
						continue;
					}
					if ( view != null && adUnitId.equals( view.getAdUnitId() ) )
					{
						if ( mLoaded[ bannerViewType ][ i ] || now - mLoadTime[ bannerViewType ][ i ] < TIME_MIN_CACHE )
						{
							continue;
						}
					}
					loadBanner( bannerViewType, i, adUnitId, now );
					if ( !cacheAll )
					{
						return;
					}
				}
			}
		} );
	}

	private void loadBanner( final int sizeType, final int idx, String adUnitId, long now )
	{
		MoPubView view = mCache[ sizeType ][ idx ];
		if ( view == null )
		{
			view = new MoPubView( Android_Utils.getActivity() );
			view.setBannerAdListener( new MoPubView.BannerAdListener()
			{
				@Override
				public void onBannerLoaded( MoPubView banner )
				{
					mLoaded[ sizeType ][ idx ] = true;
					// A banner shown before any of its size had loaded gets this one.
					if ( waitsForBanner( sizeType ) )
					{
						refreshBanner( false, sizeType, mCurrentBannerType );
					}
				}

				@Override
				public void onBannerFailed( MoPubView banner, MoPubErrorCode errorCode )
				{
					mLoaded[ sizeType ][ idx ] = false;
					if ( waitsForBanner( sizeType ) )
					{
						F2FAndroidJNI.callbackBannerState( mCurrentBannerType, sizeType, BANNER_STATE_FAILED );
					}
				}

				@Override
				public void onBannerClicked( MoPubView banner )
				{
					F2FAndroidJNI.callbackBannerState( mCurrentBannerType, sizeType, BANNER_STATE_CLICK );
				}
			} );
			mCache[ sizeType ][ idx ] = view;
		}
		mLoaded[ sizeType ][ idx ] = false;
		mLoadTime[ sizeType ][ idx ] = now;
		view.setAdUnitId( adUnitId );
		view.loadAd();
	}

	private boolean waitsForBanner( int sizeType )
	{
		return current_state_banner == STATE_BANNER_SHOW && layoutBanner != null
				&& mShownView == null && sizeType == mCurrentBannerSizeType;
	}

	@Override
	protected void checkCacheBanner( int sizeType, int bannerType )
	{
		cacheBanner_internal( false, sizeType, ( sizeType == mShownSizeType ) ? mCurrentIdxBanerShow : -1 );
	}

	/**
	 * Puts a loaded banner of the size type into the banner layout, another one than the banner
	 * shown when one is loaded, and loads the replaced one again. With none loaded, the banner
	 * comes when a load finishes or at the next refresh.
	 */
	@Override
	protected void refreshBanner( boolean isRefresh, int sizeType, int bannerType )
	{
		if ( layoutBanner == null )
		{
			return;
		}

		// Only a banner of the current ad unit: the age may have changed since it was cached.
		String adUnitId = getBannerAdsId( sizeType, Android_Utils.isTablet() );
		int idx = -1;
		for ( int i = 0; i < MAX_ADS_CACHE; i++ )
		{
			MoPubView view = mCache[ sizeType ][ i ];
			if ( mLoaded[ sizeType ][ i ] && view != mShownView && adUnitId.equals( view.getAdUnitId() ) )
			{
				idx = i;
				break;
			}
		}

		if ( idx >= 0 )
		{
			MoPubView view = mCache[ sizeType ][ idx ];
			takeDownShownBanner();
			layoutBanner.addView( view, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
			mShownView = view;
			mShownSizeType = sizeType;
			mCurrentIdxBanerShow = idx;
			F2FAndroidJNI.callbackBannerState( bannerType, sizeType, BANNER_STATE_LOADED );
		}
		else if ( mShownView != null && !adUnitId.equals( mShownView.getAdUnitId() ) )
		{
			// The age changed the ad unit: the banner of the old one goes, and a new one comes when loaded.
			takeDownShownBanner();
		}
		else if ( mShownView != null && mShownView.getParent() != layoutBanner )
		{
			// The popup was shown again with a new banner layout: the banner moves into it.
			( (ViewGroup) mShownView.getParent() ).removeView( mShownView );
			layoutBanner.addView( mShownView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
		}

		cacheBanner_internal( false, sizeType, mCurrentIdxBanerShow );
		postRefresh();
	}

	/**
	 * The shown banner leaves its layout; its cache entry is used up and loads again at once.
	 */
	private void takeDownShownBanner()
	{
		if ( mShownView == null )
		{
			return;
		}
		if ( mShownView.getParent() != null )
		{
			( (ViewGroup) mShownView.getParent() ).removeView( mShownView );
		}
		if ( mShownSizeType >= 0 && mCurrentIdxBanerShow >= 0 )
		{
			mLoaded[ mShownSizeType ][ mCurrentIdxBanerShow ] = false;
			mLoadTime[ mShownSizeType ][ mCurrentIdxBanerShow ] = SystemClock.elapsedRealtime() - TIME_MIN_CACHE;
		}
		mShownView = null;
		mCurrentIdxBanerShow = -1;
	}

	@Override
	protected void onRefreshCurrentBanner()
	{
		if ( current_state_banner != STATE_BANNER_SHOW )
		{
			return;
		}

		if ( mCurrentBannerShowCount > 0 )
		{
			refreshBanner( true, mCurrentBannerSizeType, mCurrentBannerType );
			return;
		}

		removeBannerFromParent();
		takeDownShownBanner();
		current_state_banner = STATE_BANNER_HIDDEN;
		F2FAndroidJNI.callbackBannerState( mCurrentBannerType, mCurrentBannerSizeType, BANNER_STATE_HIDE );
	}

	/**
	 * A refresh skipped during the pause comes again while the banner is shown, so a hide that
	 * came before the pause still takes the banner down.
	 */
	@Override
	public boolean onResume()
	{
		boolean resumed = super.onResume();
		if ( resumed && current_state_banner == STATE_BANNER_SHOW )
		{
			postRefresh();
		}
		return resumed;
	}

	@Override
	public void onDestroy()
	{
		stopRefresh();
		removeBannerFromParent();
		mShownView = null;
		mCurrentIdxBanerShow = -1;
		for ( int type = 0; type < BANNER_VIEWTYPE_COUNT; type++ )
		{
			for ( int i = 0; i < MAX_ADS_CACHE; i++ )
			{
				if ( mCache[ type ][ i ] != null )
				{
					mCache[ type ][ i ].destroy();
					mCache[ type ][ i ] = null;
				}
				mLoaded[ type ][ i ] = false;
			}
		}
		current_state_banner = STATE_BANNER_HIDDEN;
	}
}
