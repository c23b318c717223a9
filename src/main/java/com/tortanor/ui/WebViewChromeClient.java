/*
 * Adjusts how a web view reports to its activity. It hides the progress view once loading reaches
 * 100, confirms alerts about local storage without showing them, and cancels some prompts. All
 * other alerts and prompts go to the default handling.
 */
package com.tortanor.ui;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;

final class WebViewChromeClient extends WebChromeClient {
	final BaseWebViewActivity activity;

	WebViewChromeClient(final BaseWebViewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final WebView view, final int progress) {
		
		// Only the value 100 does anything; lower values leave the progress view unchanged, and a
		// missing view is skipped.
		if (progress == 100) {
			final View progressView = activity.findViewById(ViewIds.webViewProgress);
			if (progressView != null) {
				progressView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public final boolean onJsAlert(final WebView view, final String url, final String message,
			final JsResult result) {
		final boolean processed;
		// This is a substring match, so any alert whose text contains this phrase is logged and
		// confirmed with no dialog.
		if (message.contains("Local storage is not available.")) {
			Logger.log(activity.tag() + " alert: " + message);
			result.confirm(); // Hides confirmation popup.
			
			processed = true;
		} else {
			processed = super.onJsAlert(view, url, message, result);
		}
		
		return processed;
	}
	
	@Override
	public final boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) {
		final boolean processed;
		
		// An empty message or a default value starting with "gap" is cancelled and reported
		// handled, so no prompt shows; for example, message "x" with default "gap:1" is cancelled.
		if (message.isEmpty() || defaultValue.startsWith("gap")) {
			result.cancel();
			processed = true;
		} else {
			processed = super.onJsPrompt(view, url, message, defaultValue, result);
		}
		
		return processed;
	}
}
