/*
 * Download callback that ignores the result and only tells the manager's update listeners that
 * something changed; UpdateStickersTask uses it for package icons.
 */
package com.teltelin.stickers;

/**
 * Notify about update upon response
 */
final class NotifyDownloadCallback implements DownloadCallback {

	final StickerManager manager;
	
	NotifyDownloadCallback(StickerManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void onComplete(Object result) {
		manager.notifyUpdateListeners();
	}
}
