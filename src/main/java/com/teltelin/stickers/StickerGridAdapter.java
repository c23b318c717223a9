/*
 * Cursor-backed adapter for one page of the stickers pager. Each cursor row becomes a grid cell
 * whose layout and image come from the StickerPageSource, and a tap hands that row's sticker to
 * every registered listener.
 */
package com.teltelin.stickers;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One stickers page: a grid of the stickers in the cursor. A tap tells the listeners.
 */
final class StickerGridAdapter extends CursorAdapter {

	private final StickerPageSource source;

	/**
	 * A LinkedHashSet calls listeners in the order they were added, and a listener added twice is
	 * still called once per tap.
	 */
	private final Set<StickerSelectedListener> listeners = new LinkedHashSet<StickerSelectedListener>();

	StickerGridAdapter(Context context, Cursor cursor, StickerPageSource source) {
		super(context, cursor, 0);
		this.source = source;
	}

	void addStickerSelectedListener(StickerSelectedListener listener) {
		listeners.add(listener);
	}

	void removeStickerSelectedListener(StickerSelectedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return source.inflateView(LayoutIds.stickers_grid_item);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The sticker is read from the cursor's current row at bind time and captured by a fresh
		// click listener, so a recycled view reports the sticker it now shows.
		final Sticker sticker = Sticker.fromCursor(cursor);
		ImageView image = (ImageView) view.findViewById(ViewIds.sticker_image);
		AvatarHelper.prepareAvatar(image);
		image.setImageDrawable(source.getStickerDrawable(sticker));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (StickerSelectedListener listener : listeners) {
					listener.onStickerSelected(sticker);
				}
			}
		});
	}
}
