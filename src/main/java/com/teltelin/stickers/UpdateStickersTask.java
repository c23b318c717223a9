/*
 * Applies a fetched sticker list: in the background it compares received packages with the stored
 * ones, inserts the new ones and starts the downloads the mode selects. Back on the UI thread it
 * marks the manager initialized and notifies update listeners, whether or not anything changed.
 * Downloads are only started here; their completion arrives later through PackageDownloadCallback
 * or NotifyDownloadCallback.
 */
package com.teltelin.stickers;

import android.os.AsyncTask;

import com.teltelin.logging.Logger;
import com.teltelin.ui.UiLog;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

final class UpdateStickersTask extends AsyncTask<UserStickers, Void, Void> {

	final StickerManager manager;
	private UpdateMode mode;

	@Override
	protected final Void doInBackground(UserStickers... params) {
		Logger.instance.debug(StickerManager.TAG + ":UpdateStickersTask:doInBackground");
		
		UserStickers userStickers = params[0];
		// A null result or null package array skips storing and downloading, but onPostExecute
		// still initializes and notifies.
		if (userStickers != null) {
			StickerPackage[] allPackages = userStickers.getPackages();
			if (allPackages != null) {
				List<StickerPackage> diff = getPackagesDiff(allPackages);
				// New packages are inserted before downloads start, so the table already holds
				// them when downloadAutomatic reads it.
				manager.packageTable.insertPackages(diff);
				
				switch (mode) {
				case AUTO:
					downloadAutomatic();
					break;
				case RECENTLY_PURCHASED:
					downloadNewStickers(diff);
					break;
				}
			}
		}			
		return null;
	}

	@Override
	protected final void onPostExecute(Void arg) {
		Logger.instance.debug(StickerManager.TAG + ":onInitializationFinished");
		if (!manager.initialized) {
			manager.initialized = true;
		}
		manager.notifyUpdateListeners();
	}
	
	public UpdateStickersTask(StickerManager manager, UpdateMode mode) {
		this.manager = manager;
		this.mode = mode;
	}

	private List<StickerPackage> getPackagesDiff(StickerPackage[] receivedPackages) {
		UiLog.trace(StickerManager.TAG + ":getPackagesDiff");
		Logger.instance.info(StickerManager.TAG + ":getPackagesDiff");
		
		List<StickerPackage> newPackages = new LinkedList<StickerPackage>();
		List<StickerPackage> existingPackages = manager.packageTable.readAllPackages();
			
		// With no stored packages every received one counts as new; otherwise matching uses
		// contains, which relies on StickerPackage.equals.
		if (existingPackages == null || existingPackages.isEmpty()) {
			Logger.instance.info(StickerManager.TAG + ":getPackagesDiff, no existing data, write all received packages");
			// Arrays.asList returns a fixed-size list backed by the array; it is only read after
			// this point.
			newPackages = Arrays.asList(receivedPackages);
		} else {
			for (StickerPackage pack : receivedPackages) {
				if (!existingPackages.contains(pack)) {
					Logger.instance.info(StickerManager.TAG + ":getPackagesDiff, add new package " + pack);
					newPackages.add(pack);
				} else {
					Logger.instance.info(StickerManager.TAG + ":getPackagesDiff, is already saved " + pack);
				}
			}
		}
			
		return newPackages;
	}	
		
	private void downloadNewStickers(List<StickerPackage> newPacks) {
		UiLog.trace(StickerManager.TAG + ":downloadNewStickers");
		Logger.instance.debug(StickerManager.TAG + ":downloadNewStickers, packages count=" + newPacks.size());
		
		for (StickerPackage pack : newPacks) {
			manager.downloadPackage(pack);
		}
	}
	
	private void downloadAutomatic() {
		UiLog.trace(StickerManager.TAG + ":doAutomaticDownload");
			
		// Auto-download packages get a full download; the others only get their icon, and only
		// when the icon file is missing.
		List<StickerPackage> packages = manager.packageTable.readIncompletePackages();
		if (packages == null) {
			Logger.instance.debug(StickerManager.TAG + ":doAutomaticDownload, packages is NULL");
		} else {
			Logger.instance.debug(StickerManager.TAG + ":doAutomaticDownload, packages count=" + packages.size());
			for (StickerPackage pack : packages) {
				if (pack.isAutoDownload()) {
					manager.downloadPackage(pack);
				} else {
					File iconFile = pack.getIconFile();
					if (!iconFile.exists()) {
						// Icon completion only notifies listeners; it does not check the package's
						// sticker files.
						manager.downloader.downloadIcon(pack, new NotifyDownloadCallback(manager));											
					}

					Logger.instance.debug(StickerManager.TAG + ":downloadIcon, package " + pack + ", exists " + iconFile.exists());
				}
			}
		}
	}
}
