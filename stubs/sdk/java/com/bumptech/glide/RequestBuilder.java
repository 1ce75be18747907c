package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Stand-in for Glide's request builder: into() decodes the file on the calling thread (Glide does
 * it in the background) and sets the bitmap on the view; a file that does not decode sets nothing.
 */
public final class RequestBuilder<TranscodeType>
{
	private File file;

	RequestBuilder() {}

	public RequestBuilder<TranscodeType> load(File file)
	{
		this.file = file;
		return this;
	}

	public void into(ImageView view)
	{
		Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null)
			view.setImageBitmap(bitmap);
	}
}
