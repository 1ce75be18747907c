package com.calvotor.ptxpromo;

import java.util.List;

/**
 * The metadata the promo server answers at /info: whether the system is enabled, the ads in page
 * order and the ad the launch button starts from.
 */
public class PTXPromoMetaData
{
	public static class LaunchButtonMeta
	{
		/** Name of the ad shown first. */
		public String FirstAd;
	}

	public boolean IsSystemEnabled;
	public List<PTXPromoAd> allAds;
	public LaunchButtonMeta LaunchButtonMeta;
}
