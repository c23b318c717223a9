package com.teltelin.stickers;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What a stickers page asks of its pager
 */
interface StickerPageSource {

	View inflateView(int layoutId);

	Drawable getStickerDrawable(Sticker sticker);
}
