package com.calvotor.ptxpromo;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the promo downloads' connections with the device's default browser user agent, which
 * getUserAgent reads once.
 */
public class CustomHttpUrlConnection
{
	private static String s_userAgent;

	public static String getUserAgent(Context context)
	{
		if (s_userAgent == null)
			s_userAgent = WebSettings.getDefaultUserAgent(context);
		return s_userAgent;
	}

	public static HttpURLConnection getHttpUrlConnection(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (s_userAgent != null)
			connection.setRequestProperty("User-Agent", s_userAgent);
		return connection;
	}
}
