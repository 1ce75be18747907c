package com.calvotor.ptxpromo;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Streams
{
	/** Copies everything left in the input to the output. */
	public static void copyContent(InputStream is, OutputStream os) throws IOException
	{
		byte[] buffer = new byte[8192];
		int read;
		while ((read = is.read(buffer)) != -1)
			os.write(buffer, 0, read);
	}

	/** Closes the stream if there is one, ignoring a failure to close. */
	public static void closeStream(Closeable stream)
	{
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			/* no-op */
		}
	}
}
