package com.draderen.ui.authorize;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a third platform's authorize page: ActivityManager.requestAuthorize passes the platform
 * under "PlatformName" and the page under "AuthorizeURL".
 */
public class AuthorizeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("AuthorizeURL"));
	}
}
