/*
 * Maps stickers and packages to files under the manager's stickers directory. Each package has a
 * folder named by its id, each sticker file is named by its sticker id inside that folder, and the
 * package icon is the file package_icon there. For example, package p1 and sticker s7 resolve to
 * stickers/p1/s7.
 */
package com.teltelin.stickers;

import com.teltelin.logging.Logger;

import java.io.File;
import java.io.IOException;

final class StickerFileResolver implements FileResolver {

	final StickerManager manager;
	
	@Override
	public final File getPackageFolder(String packageId) {
		File stickersDir = manager.stickersDir;
		return new File(stickersDir, packageId);
	}
			
	@Override
	public final File getStickerFile(Sticker sticker) {
		File packFolder = getPackageFolder(sticker.getPackageId());
		File stickerFile = new File(packFolder, sticker.getStickerId()); 
		return stickerFile;
	}
			
	@Override
	public final File createTempFile() {
		File tempFile = null;
		try {
			// The file goes in the platform's default temp directory with the default .tmp suffix;
			// on IOException the failure is logged and null is returned.
			tempFile = File.createTempFile("sticker_temp", null);
		} catch (IOException e) {
			Logger.instance.warn(StickerManager.TAG + ":createTempFile, failed " + e.getMessage());
			e.printStackTrace();
		}
		return tempFile;
	}
			
	@Override
	public final File getPackageIconFile(StickerPackage pack) {
		File packageFolder = getPackageFolder(pack.getPackageId());
		File packageIcon = new File(packageFolder, "package_icon");
		return packageIcon;
	}
	
	StickerFileResolver(StickerManager manager) {
		this.manager = manager;
	}
}
