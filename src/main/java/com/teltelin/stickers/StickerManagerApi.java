package com.teltelin.stickers;

/**
 * Sticker manager parts that helpers reach through the manager
 */
interface StickerManagerApi {

	FileResolver getFileResolver();

	StickerPackageStore getPackageStore();
}
