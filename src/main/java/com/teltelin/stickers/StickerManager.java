/*
 * Coordinates stickers: it owns the package and item tables, the downloader, a download queue, an
 * in-memory icon cache and a stickers folder under the app's files directory. Update checks go
 * into the download queue as a UserStickersRequest whose fetch callback starts an
 * UpdateStickersTask; that task stores new packages, starts downloads and marks the manager
 * initialized. Finished downloads and updates fan out through notifyUpdateListeners. Package lists
 * are read asynchronously with LoadPackagesTask, drawables come through the LRU cache keyed by
 * URL, and sticker use is written to the item table.
 */
package com.teltelin.stickers;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.teltelin.TeltelinApplication;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.teltelin.session.StickerItemTable;
import com.teltelin.session.StickerPackageTable;
import com.teltelin.ui.UiLog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Sticker manager implementation
 */
public class StickerManager implements StickerManagerApi {
	
	/**
	 * Log prefix that the package's helper classes share.
	 */
	static final String TAG = StickerManager.class.getSimpleName();
	
	/** Stickers package table */
	StickerPackageTable packageTable;
	/** Stickers item table */
	private StickerItemTable itemTable;
	/** Async stickers downloader */
	final StickerDownloader downloader;
	
	/**
	 * Keyed by sticker URL or package icon URL and sized in kilobytes; it is created only when the
	 * stickers feature flag is on.
	 */
	private LruCache<String, Drawable> iconCache;
	/**
	 * Root folder for sticker files; StickerFileResolver builds the package folders under it.
	 */
	final File stickersDir;
	
	/** Stickers manager initialization flag */
	boolean initialized;
	
	/** Async tasks queue */
	private final DownloadQueue downloadQueue;	
	
	/** List of stickers update listeners */
	private final List<UpdateListener> updateListeners = new LinkedList<UpdateListener>();	
	
	/**
	 * Both objects are built with this before the constructor body sets the tables and folder;
	 * their constructors only store the reference, so they must not read the manager's fields
	 * there.
	 */
	private final FileResolver fileResolver = new StickerFileResolver(this);
	
	private final StickerPackageStore packageStore = new StickerPackageStoreImpl(this);
	
	@Override
	public final FileResolver getFileResolver() {
		return fileResolver;
	}

	@Override
	public final StickerPackageStore getPackageStore() {
		return packageStore;
	}
	
	public StickerManager(Context context) {
		boolean enabled = FeatureFlags.isEnabled("feature_enable_stickers");
		Logger.instance.debug(TAG + ", instance, enabled=" + enabled);
		
		downloadQueue = new DownloadQueue();
		
		downloader = new StickerDownloader(context, this);
		
		// Tables are looked up by name in the application database and cast to their concrete
		// types.
		packageTable = (StickerPackageTable) TeltelinApplication.getInstance().getDatabase().getTable("Sticker_Package_Table");
		itemTable = (StickerItemTable) TeltelinApplication.getInstance().getDatabase().getTable("Sticker_Item_Table");
		
		//create stickers storage directory
		stickersDir = new File(context.getFilesDir(), "stickers");
		
		if (enabled) {
			// The budget is an eighth of the VM's maximum heap in kilobytes: for a 256 MiB heap
			// that is 262144 / 8 = 32768 KB.
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			int cacheSize = maxMemory / 8;
			iconCache = new LruCache<String, Drawable>(cacheSize) {
				@Override
				protected int sizeOf(String key, Drawable value) {
					// An entry's size is in kilobytes and at least 1, matching the KB budget: a
					// 100x100 ARGB_8888 bitmap is 40000 bytes, and 40000 / 1024 = 39. Drawables
					// without a bitmap count as 1.
					if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
						return Math.max(1, ((BitmapDrawable) value).getBitmap().getByteCount() / 1024);
					}
					return 1;
				}
			};
		}
		
		// If the folder cannot be created, the failure is only logged and construction still
		// completes.
		if (!stickersDir.exists()) {
			if (!stickersDir.mkdirs()) {
				Logger.instance.error("Stickers folder does not exist!");
			}
		}
	}
	
	public final void checkForUpdates() {
		// Automatic mode: the follow-up task fully downloads auto-download packages from the
		// incomplete list and fetches only the missing icons of the others.
		checkForNewStickersAndUpdate(UpdateMode.AUTO);
	}	
	
	public final void checkForNewStickersAndUpdate(UpdateMode mode) {
		Logger.instance.debug(TAG + ":checkForNewStickersAndUpdate");
		
		DownloadQueue downloadQueue = this.downloadQueue;
		// The fetch result reaches UserStickersFetchCallback, which passes the mode on to
		// UpdateStickersTask; a failed fetch still marks the manager initialized.
		UserStickersRequest request = new UserStickersRequest(new UserStickersFetchCallback(this, mode));
		downloadQueue.add(request);
	}
	
	/**
	 * Same as checkForNewStickersAndUpdate; RECENTLY_PURCHASED makes the follow-up task download
	 * every newly stored package.
	 */
	public final void downloadUpdates(UpdateMode mode) {
		checkForNewStickersAndUpdate(mode);
	}

	public final boolean isInitialized() {
		Logger.instance.debug(TAG + ":initialized, " + initialized);
		return initialized;
	}
	
	public final boolean isDownloading() {
		boolean downloading = downloader.isDownloading();
		Logger.instance.debug(TAG + ":isDownloading, " + downloading);
		return downloading;
	}
	
	public final boolean isPackageDownloading(StickerPackage pack) {
		return downloader.isDownloading(pack);
	}
	
	/**
	 * True only when the package icon file exists and every sticker file exists; the loop stops at
	 * the first missing file. A package with no stickers yields false, because the flag starts
	 * false and the loop never sets it.
	 */
	public static boolean allFilesDownloaded(StickerPackage pack) {
		boolean allFilesDownloaded = false;
		
		File packFolder = pack.getIconFile();
		if (packFolder.exists()) {
			List<Sticker> stickers = pack.getStickers();
			for (Sticker sticker : stickers) {
				File file = sticker.getFile();
				allFilesDownloaded = file.exists();
				if (!allFilesDownloaded) {
					break;
				}
			}
		}
			
		Logger.instance.debug(TAG + ":allFilesDownloaded, package=" + pack.getPackageId() + ", allDownloaded " + allFilesDownloaded);
		return allFilesDownloaded;
	}
	
	/**
	 * Downloads the given package through the stickers downloader
	 * @param pack package reference, must not be null
	 */
	final void downloadPackage(StickerPackage pack) {
		// Completion goes to a fresh PackageDownloadCallback, which notifies listeners once all
		// files are present.
		if (pack != null) {
			Logger.instance.debug(TAG + ":download, package: " + pack.getPackageId() + ", auto " + pack.isAutoDownload());
			downloader.downloadPackage(pack, new PackageDownloadCallback(this));
		} else {
			throw new NullPointerException(TAG + ":download, null stickers packacge reference");
		}
	}
	
	public final void downloadSticker(final Sticker sticker) {
		UiLog.trace("StickersManager:download: " + sticker);
		Logger.instance.debug(TAG + ":download, sync, sticker " + sticker);
		
		// When the file is missing, it is fetched from the URL built by DownloadQueue.buildUrl
		// into the resolver's sticker file.
		if (!sticker.getFile().exists()) {
			String url = DownloadQueue.buildUrl(sticker.getUrl());
			StickerFileDownloader.download(url, fileResolver.getStickerFile(sticker));
		} else {
			itemTable.readPackageStickers(sticker.getPackageId()).contains(sticker);
		}
	}
	
	public final void downloadPackageById(String packageId) {
		// Only the id is set and auto download is off, so PackageDownloadCallback treats a
		// complete download as manual.
		StickerPackage pack = new StickerPackage();
		pack.setPackageId(packageId);
		pack.setAutoDownload(false);
		downloadPackage(pack);
	}

	public final Drawable getStickerDrawable(Sticker sticker) {
		// The cache is tried first, then the sticker's file; a drawable found either way is put
		// back under the same URL, which also makes a cache hit the most recently used entry.
		Drawable drawable = iconCache.get(sticker.getUrl());
		
		if (drawable == null) {
			File file = sticker.getFile();
			drawable = loadDrawable(file);			
		}
				
		if (drawable != null) {
			iconCache.put(sticker.getUrl(), drawable);
		}
		
		return drawable;
	}	
		
	public final boolean isStickerDownloaded(Sticker sticker) {
		File file = fileResolver.getStickerFile(sticker);
		return file.exists();
	}
			
	public final Drawable getPackageIcon(StickerPackage pack) {
		// Same cache-then-file lookup as getStickerDrawable, keyed by the package icon URL.
		Drawable drawable = iconCache.get(pack.getIconUrl()); 
		if (drawable == null) {
			File file = pack.getIconFile();
			drawable = loadDrawable(file);
		}
		
		if (drawable != null) {
			iconCache.put(pack.getIconUrl(), drawable);
		}
		
		return drawable;
	}	
	
	private static Drawable loadDrawable(File file) {
		Drawable drawable = null;
		
		// A missing file gives null, which the callers do not cache.
		if (file.exists()) {
			drawable = AvatarHelper.createDrawable(file);
		} else {
			Logger.instance.error(TAG + ":getImage, file was not found: " + file.getPath());
		}
		return drawable;
	}
	
	public final void addUpdateListener(UpdateListener listener) {
		// Duplicates are rejected with an error log and null is ignored, so each listener is
		// called at most once per notifyUpdateListeners.
		if (updateListeners.contains(listener)) {
			Logger.instance.error(TAG + ":addUpdateListener, this listener is already set");
		} else {
			if (listener != null) {
				updateListeners.add(listener);
				Logger.instance.debug(TAG + ":addUpdateListener, added " + listener);
			}
		}
	}
	
	public final void removeUpdateListener(UpdateListener listener) {
		if (updateListeners.contains(listener)) {
			updateListeners.remove(listener);
			Logger.instance.debug(TAG + ":removeUpdateListener, removed " + listener);
		} else {
			Logger.instance.error(TAG + ":removeUpdateListener, listener was not found");
		}
	}
	
	final void notifyUpdateListeners() {
		// Listeners are called in the order they were added; callers include
		// UpdateStickersTask.onPostExecute, the fetch failure path and the download callbacks.
		for (UpdateListener listener : updateListeners) {
			listener.update();
		}
	}
	
	public final void loadPopupPackages(PackageListCallback callback) {
		// The callback runs on the UI thread after the table read finishes.
		new LoadPackagesTask(this, LoadMode.POPUP_VISIBLE, callback).execute();
	}
	
	public final void loadAllPackages(PackageListCallback callback) {
		new LoadPackagesTask(this, LoadMode.ALL, callback).execute();
	}
	
	public final void addPackage(String packageId, boolean popupVisible) {
		StickerPackage pack = new StickerPackage();
		pack.setPackageId(packageId);
		pack.setPopupVisible(popupVisible);
		// Only id and popup flag are set, and the store is told not to notify observers.
		packageStore.updatePackage(pack, false);
	}
	
	public final String getStickerPath(Sticker sticker) {
		return fileResolver.getStickerFile(sticker).getAbsolutePath();
	}
	
	public final void updateStickerItem(String packageId, String stickerId) {
		Sticker sticker = new Sticker();
		sticker.setStickerId(stickerId);
		sticker.setPackageId(packageId);
		sticker.setLastUsed(System.currentTimeMillis());
		StickerItemTable table = itemTable;
		UiLog.trace("Sticker_Item_Table:update");
		SQLiteDatabase database = table.getWritableDatabase();
		try {
			String[] args = {sticker.getStickerId(), sticker.getPackageId()};
			// The row is matched on both sticker and package id and exactly one row must change;
			// zero or several rows are turned into an SQLException, which is caught and logged
			// like any database error.
			int updated = database.update("Sticker_Item_Table", sticker.toContentValues(), "StickerId=? AND PackageId=?", args);
			if (updated != 1) {
				throw new SQLException("Update row failed. Return value is=" + updated + ", sticker=" + sticker);
			}
			Logger.instance.info("Sticker_Item_Table:update, finished successful");
		} catch (SQLException e) {
			Logger.instance.info("Sticker_Item_Table:update: " + e.getMessage());
		}
	}
	
	public final Cursor getRecentlyUsedCursor() {
		// The maximum count comes from a feature flag; isRecentlyUsedEnabled treats a count of 0
		// or less as disabled.
		int count = FeatureFlags.getInt("stickers_max_recently_used_count");
		return itemTable.queryRecentlyUsedStickers(count);
	}
	
	public final Cursor getPackageStickersCursor(String packageId) {
		return itemTable.queryPackageStickers(packageId);
	}
	
	/**
	 * The pager uses this to decide whether page 0 is the recently used page and whether package
	 * indexes shift by one.
	 */
	public static boolean isRecentlyUsedEnabled() {
		return FeatureFlags.getInt("stickers_max_recently_used_count") > 0;
	}	
}
