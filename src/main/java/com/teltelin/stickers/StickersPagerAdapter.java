/*
 * Feeds a ViewPager with one sticker grid per page, each backed by a StickerGridAdapter over a
 * cursor from StickerManager. Page adapters are kept by position so their cursors can be closed
 * when a page is destroyed and page 0 can be requeried by refresh. Whether page 0 is the recently
 * used page is read from the flag on every call, and indexes into the package list shift by one
 * when it is. Sticker-selected listeners are held here and pushed into every live and later page
 * adapter.
 */
package com.teltelin.stickers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.teltelin.DrawableRes;
import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;
import com.teltelin.ui.PagerHost;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Sticker screen pager adapter.
 * Each page represents stickers of a unique package,
 * except the first one which, when enabled, stands for recently used stickers 
 */
public class StickersPagerAdapter extends PagerAdapter implements PagerHost, StickerPageSource {
	
	private static final String TAG = StickersPagerAdapter.class.getSimpleName();

	private final Context context;
	
	/**
	 * Sticker manager reference
	 */
	private final StickerManager manager;

	/**
	 * Defines page order after the optional recently used page; it is replaced only through
	 * setPackages or clearPackages.
	 */
	private final List<StickerPackage> packages = new LinkedList<StickerPackage>(); 

	/**
	 * Live page adapters by pager position; an entry exists only between instantiateItem and
	 * destroyItem.
	 */
	private HashMap<Integer, StickerGridAdapter> pageAdapters = new HashMap<Integer, StickerGridAdapter>(0);

	/**
	 * Created on the first add; being a set, it keeps a listener added twice from being registered
	 * twice with the pages.
	 */
	private Set<StickerSelectedListener> stickerSelectedListeners;
	
	public StickersPagerAdapter(Context context, StickerManager manager) {
		this.context = context;
		this.manager = manager;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Logger.instance.debug("StickersPagerAdapter:instantiateItem " + position);
		Cursor cursor;
		// Inflated without a parent and added to the container below, because the pager expects
		// instantiateItem to add its own view.
		View root = LayoutInflater.from(context).inflate(LayoutIds.stickers_page, null);
		if (position == 0 && StickerManager.isRecentlyUsedEnabled()) {
			cursor = manager.getRecentlyUsedCursor();
		} else {
			StickerPackage pack = packages.get(toPackagePosition(position));
			cursor = manager.getPackageStickersCursor(pack.getPackageId());
		}
		
		StickerGridAdapter adapter = new StickerGridAdapter(context, cursor, this);
		pageAdapters.put(position, adapter);
		// Listeners are copied into each new page. addStickerSelectedListener also passes a
		// listener to pages created earlier.
		if (stickerSelectedListeners != null) {
			for (StickerSelectedListener listener : stickerSelectedListeners) {
				adapter.addStickerSelectedListener(listener);
			}
		}
		
		AbsListView view = (AbsListView)root.findViewById(ViewIds.stickers_grid);
		view.setEmptyView(root.findViewById(ViewIds.stickers_empty));
		view.setAdapter(adapter);
		container.addView(root);
		return root;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the adapter and closing its swapped-out cursor releases the page's database
		// cursor; the adapter is left with no cursor.
		StickerGridAdapter adapter = pageAdapters.remove(position);
		if (adapter != null) {
			Cursor oldCursor = adapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
		View root = (View)object;
		container.removeView(root);	
	}
		
	@Override
	public int getCount() {
		// One page per package, plus one when recently used is enabled: 5 packages give 6 pages.
		int count;
		
		count = packages.size();
		if (StickerManager.isRecentlyUsedEnabled()) {
			count++;
		}
		
		return count;
	}
	
	@Override
	public final View inflateView(int layoutId) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(layoutId, null);			
	}
	
	@Override
	public final Drawable getStickerDrawable(Sticker sticker) {
		return manager.getStickerDrawable(sticker);
	}
	
	public final void setPackages(List<StickerPackage> packages) {
		// The list is replaced only when the size differs or a new package is missing from it, so
		// the same packages in another order leave the pages as they are.
		if (this.packages.size() != packages.size() || !this.packages.containsAll(packages)) {
			this.packages.clear();
			this.packages.addAll(packages);
			notifyDataSetChanged();
		}
	}
	
	public final void clearPackages() {
		packages.clear();
		notifyDataSetChanged();
	}	
	
	public final void refresh() {
		// Only page 0's cursor is requeried, and only while that page is instantiated.
		if (StickerManager.isRecentlyUsedEnabled() && pageAdapters.containsKey(0)) {
			Cursor oldCursor = pageAdapters.get(0).swapCursor(manager.getRecentlyUsedCursor());
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager recreate every page after notifyDataSetChanged, so page
		// adapters and cursors are rebuilt for the new package list.
		return POSITION_NONE;
	}
	
	public final Drawable getIconDrawable(int index) {
		Drawable iconDrawable;
		
		// Page 0 uses a fixed recent-stickers drawable; other pages get the package icon from the
		// manager's cache or icon file.
		if (StickerManager.isRecentlyUsedEnabled() && index == 0) {
			iconDrawable = context.getDrawable(DrawableRes.ic_recent_stickers);
		} else {
			iconDrawable = manager.getPackageIcon(packages.get(toPackagePosition(index)));
		}
		
		return iconDrawable;
	}	
	
	/**
	 * With recently used enabled, pager index 3 maps to package 2; otherwise the index is
	 * unchanged. Both callers handle index 0 themselves in that case.
	 */
	private static int toPackagePosition(int index) {
		int packIndex = index;
		if (StickerManager.isRecentlyUsedEnabled()) {
			packIndex--;
		}
		return packIndex;
	}
	
	public final void addStickerSelectedListener(StickerSelectedListener listener) {
		Logger.instance.info(TAG + ":registerStickerSelectedListener");
		if (stickerSelectedListeners == null) {
			stickerSelectedListeners = new HashSet<StickerSelectedListener>();
		}

		// Only a newly added listener is pushed to live pages; instantiateItem hands it to pages
		// created later.
		if (stickerSelectedListeners.add(listener)) {
			for (StickerGridAdapter adapter : pageAdapters.values()) {
				adapter.addStickerSelectedListener(listener);
			}
		}
	}
	
	public final void removeStickerSelectedListener(StickerSelectedListener listener) {
		Logger.instance.info(TAG + ":unregisterStickerSelectedListener");
		if (stickerSelectedListeners != null) {
			// The listener is removed from live pages first and then from the set, so pages
			// created later do not get it either.
			for (StickerGridAdapter adapter : pageAdapters.values()) {
				adapter.removeStickerSelectedListener(listener);
			}
			stickerSelectedListeners.remove(listener);
		}
	}
}
