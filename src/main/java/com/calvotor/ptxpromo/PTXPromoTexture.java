package com.calvotor.ptxpromo;

/**
 * One texture of an ad: the file name it is kept under in the "grid" folder and the URL it is
 * downloaded from.
 */
public class PTXPromoTexture
{
	public String LocalFileName;
	public String URL;
}
