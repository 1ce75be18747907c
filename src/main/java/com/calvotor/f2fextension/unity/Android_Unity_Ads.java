package com.calvotor.f2fextension.unity;

import com.calvotor.f2fextension.Android_Ads;

/**
 * Ads through Unity, picked by Android_F2F.getAdsMgr for a provider other than ADMOB_ADS_SDK.
 * Unity is not this build's provider (nothing calls setAdsProvider), so this keeps the behaviour of
 * Android_Ads.
 */
public class Android_Unity_Ads extends Android_Ads {
}
