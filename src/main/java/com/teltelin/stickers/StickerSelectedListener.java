package com.teltelin.stickers;

/**
 * Told when the user picks a sticker on a stickers page
 */
public interface StickerSelectedListener {

	void onStickerSelected(Sticker sticker);
}
