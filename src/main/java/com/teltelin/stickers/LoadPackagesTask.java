/*
 * Reads sticker packages from the package table off the main thread and hands the list to the
 * callback on the UI thread. POPUP_VISIBLE keeps only packages for which
 * StickerManager.allFilesDownloaded holds; ALL replaces the result with whatever readAllPackages
 * returns.
 */
package com.teltelin.stickers;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.List;

final class LoadPackagesTask extends AsyncTask<Void, Void, Void> {

	final StickerManager manager;
	
	private final LoadMode mode;
	
	private PackageListCallback callback;
	
	/**
	 * Filled in the background and read in onPostExecute. It starts empty, so a POPUP_VISIBLE read
	 * with no matching package delivers an empty list.
	 */
	private List<StickerPackage> result = new LinkedList<StickerPackage>();
	
	public LoadPackagesTask(StickerManager manager, LoadMode mode, PackageListCallback callback) {
		this.manager = manager;
		this.callback = callback;
		this.mode = mode;
	}	

	@Override
	protected final Void doInBackground(Void... params) {
		switch (mode) {
		case POPUP_VISIBLE:
			List<StickerPackage> packages = manager.packageTable.readPopupVisiblePackages();
			for (StickerPackage stickerPackage : packages) {
				if (StickerManager.allFilesDownloaded(stickerPackage)) {
					result.add(stickerPackage);
				}
			}
			break;
		case ALL:
			result = manager.packageTable.readAllPackages();
			break;
		}
		
		return null;
	}

	@Override
	protected final void onPostExecute(Void arg) {
		callback.onPackagesLoaded(result);
	}
}
