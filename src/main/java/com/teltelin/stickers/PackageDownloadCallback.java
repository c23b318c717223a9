/*
 * Handles a finished package download. A null result, or a package with any file missing, does
 * nothing. For a complete package the update listeners are notified, and if it was a manual (not
 * auto) download the preference is_first_sticker_package_downloaded is first set to true.
 */
package com.teltelin.stickers;

import android.content.SharedPreferences;

import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

final class PackageDownloadCallback implements DownloadCallback {

	final StickerManager manager;
	
	PackageDownloadCallback(StickerManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void onComplete(Object result) {
		StickerPackage pack = (StickerPackage)result;
		if (pack != null) {
			boolean b = StickerManager.allFilesDownloaded(pack);
			if (b) {
				boolean manualPackageDownload = !pack.isAutoDownload();
				if (manualPackageDownload) {
					SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
					// The flag defaults to false when the key was never written, so the first
					// complete manual package sets it; later ones only notify.
					boolean isFirstPackageDownloaded = preferences.getBoolean("is_first_sticker_package_downloaded", false);
					if (!isFirstPackageDownloaded) {
						Logger.instance.debug(StickerManager.TAG + ":updated, first manual packaged download is complete");
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("is_first_sticker_package_downloaded", true);
						editor.commit();
					}
				}
				
				manager.notifyUpdateListeners();
			}
		}
	}	
}
