package com.calvotor.ptxpromo;

/**
 * One promoted game: its name, the icon shown on the launch button, the page shown in the grid and
 * the store page a tap opens.
 */
public class PTXPromoAd
{
	public String Name;
	public PTXPromoTexture IconTexture;
	public PTXPromoTexture FullscreenTexture;
	public String StoreURL;
}
