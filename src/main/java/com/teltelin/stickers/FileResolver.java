package com.teltelin.stickers;

import java.io.File;

/**
 * Maps packages and stickers to their local files
 */
interface FileResolver {

	File getPackageFolder(String packageId);

	File getStickerFile(Sticker sticker);

	File createTempFile();

	File getPackageIconFile(StickerPackage pack);
}
