package com.teltelin.chat.gallerymultiselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A square gallery thumbnail of thumbnailSize pixels (set by the screen from its width)
 */
public class GalleryImageView extends ImageView {

	public static int thumbnailSize = 240;

	public GalleryImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(thumbnailSize, thumbnailSize);
	}

	/** Shows the media store's small thumbnail of the item */
	public void show(GalleryItem item) {
		Bitmap thumbnail = item.video
				? MediaStore.Video.Thumbnails.getThumbnail(getContext().getContentResolver(), item.id, MediaStore.Video.Thumbnails.MINI_KIND, null)
				: MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), item.id, MediaStore.Images.Thumbnails.MINI_KIND, null);
		setImageBitmap(thumbnail);
	}
}
