/*
 * Activity that loads the URL passed in the "URL" intent extra into a WebView, with JavaScript and
 * built-in zoom turned on. D-pad up and down scroll the page by 20 pixels. Back, 2, K and gamepad
 * B close the activity when the key is released.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Android_WebView extends Activity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		String pageUrl = getIntent().getStringExtra("URL");

		webView = (WebView) findViewById(R.id.webView1);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		// Loading the URL here and returning true keeps every followed link inside this WebView
		// instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webView.loadUrl(pageUrl);

	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch(keycode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				webView.scrollTo(webView.getScrollX(), webView.getScrollY() - 20);
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 20);
				return true;
		}
		return super.onKeyDown(keycode, event);
	}

	@Override
	public boolean onKeyUp(int keycode, KeyEvent event) {
		switch(keycode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_K:
			case KeyEvent.KEYCODE_BUTTON_B:
				this.finish();
				return true;
		}
		return super.onKeyUp(keycode, event);
	}
}
