package com.bumptech.glide;

import android.graphics.Bitmap;

/** Stand-in for Glide's request manager: starts a bitmap request. */
public final class RequestManager
{
	RequestManager() {}

	public RequestBuilder<Bitmap> asBitmap()
	{
		return new RequestBuilder<>();
	}
}
