package com.calvotor.ptxpromo;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns the metadata JSON (keys named as the fields of PTXPromoMetaData, PTXPromoAd and
 * PTXPromoTexture) into PTXPromoMetaData.
 */
public class PTXPromoDataParser
{
	/**
	 * Returns null when the text is not such JSON, or when a part the grid reads is missing: the
	 * ad list, the launch button's first ad, or an ad's name, store URL or texture file names.
	 */
	public static PTXPromoMetaData ParseMetadata(String metadata)
	{
		PTXPromoMetaData metaData;
		try {
			metaData = new Gson().fromJson(metadata, PTXPromoMetaData.class);
		} catch (JsonParseException e) {
			return null;
		}

		if (metaData == null || metaData.allAds == null || metaData.LaunchButtonMeta == null || metaData.LaunchButtonMeta.FirstAd == null)
			return null;

		for (PTXPromoAd ad : metaData.allAds)
		{
			if (ad == null || ad.Name == null || ad.StoreURL == null || !isComplete(ad.IconTexture) || !isComplete(ad.FullscreenTexture))
				return null;
		}
		return metaData;
	}

	private static boolean isComplete(PTXPromoTexture texture)
	{
		return texture != null && texture.LocalFileName != null;
	}
}
