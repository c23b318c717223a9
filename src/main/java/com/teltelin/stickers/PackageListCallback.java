package com.teltelin.stickers;

import java.util.List;

/**
 * Package list request callback
 */
public interface PackageListCallback {
	
	/**
	 * Called from LoadPackagesTask.onPostExecute with the list that its LoadMode selects.
	 */
	void onPackagesLoaded(List<StickerPackage> packages);
}
