package com.tortanor.ui;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltelin.logging.Logger;
import com.teltelin.ui.menu.MenuActivity;

/**
 * Base of the screens that show a web page: sets up the layout's WebView and lets subclasses
 * take over links the page follows (shouldHandleUrl false keeps the WebView from loading it).
 */
public class BaseWebViewActivity extends MenuActivity {

	protected WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	protected void setupWebViewSettings(int webViewId) {
		mWebView = (WebView) findViewById(webViewId);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		mWebView.setWebChromeClient(new WebViewChromeClient(this));
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(tag() + ":shouldOverrideUrlLoading " + url);
				return !shouldHandleUrl(view, url);
			}
		});
	}

	protected boolean shouldHandleUrl(WebView view, String url) {
		return true;
	}

	final String tag() {
		return getClass().getSimpleName();
	}
}
