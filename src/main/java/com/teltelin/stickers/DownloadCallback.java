package com.teltelin.stickers;

/**
 * Called on the main thread when a download finished; the result is the downloaded object or null
 */
interface DownloadCallback {

	void onComplete(Object result);
}
