package com.teltelin.stickers;

/**
 * Writes packages to the stickers tables
 */
interface StickerPackageStore {

	boolean exists(String packageId);

	void insertPackage(StickerPackage pack);

	void updateTitle(String packageId, String title);

	void updatePackage(StickerPackage pack, boolean notifyObservers);
}
