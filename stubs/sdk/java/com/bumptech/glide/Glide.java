package com.bumptech.glide;

import android.content.Context;

/**
 * Stand-in for the Glide image loader (Glide 4 does not resolve from Maven here): only the chain
 * the promo grid calls, with(Context).asBitmap().load(File).into(ImageView), which decodes the
 * file and sets the bitmap on the view.
 */
public final class Glide
{
	private Glide() {}

	public static RequestManager with(Context context)
	{
		return new RequestManager();
	}
}
