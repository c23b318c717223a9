package com.teltelin.stickers;

import android.content.Context;

import com.teltelin.logging.Logger;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads package icons and sticker files in the background, records their paths in the
 * tables and reports on the main thread.
 */
final class StickerDownloader {

	private final StickerManager manager;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/** Ids of the packages queued or downloading */
	private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

	StickerDownloader(Context context, StickerManager manager) {
		this.manager = manager;
	}

	boolean isDownloading() {
		return !downloading.isEmpty();
	}

	boolean isDownloading(StickerPackage pack) {
		return downloading.contains(pack.getPackageId());
	}

	/**
	 * A package known only by its id takes its stickers from the tables; one not stored yet was
	 * just bought, so the user's packages are fetched again and the new ones downloaded.
	 */
	void downloadPackage(final StickerPackage pack, final DownloadCallback callback) {
		downloading.add(pack.getPackageId());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				StickerPackage target = pack;
				if (pack.getIconUrl() == null) {
					target = manager.packageTable.readPackage(pack.getPackageId());
					if (target == null) {
						Logger.instance.debug(StickerManager.TAG + ":downloadPackage, not stored yet " + pack.getPackageId());
						finish(pack, null, callback);
						DownloadQueue.postToMain(new Runnable() {
							@Override
							public void run() {
								manager.checkForNewStickersAndUpdate(UpdateMode.RECENTLY_PURCHASED);
							}
						});
						return;
					}
					target.setAutoDownload(pack.isAutoDownload());
				}
				fetchIcon(target);
				for (Sticker sticker : target.getStickers()) {
					File file = manager.getFileResolver().getStickerFile(sticker);
					if (file.exists() || StickerFileDownloader.download(DownloadQueue.buildUrl(sticker.getUrl()), file)) {
						sticker.setLocalPath(file.getAbsolutePath());
					}
				}
				manager.packageTable.updatePackage(target, true);
				finish(pack, target, callback);
			}
		});
	}

	void downloadIcon(final StickerPackage pack, final DownloadCallback callback) {
		downloading.add(pack.getPackageId());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				fetchIcon(pack);
				manager.packageTable.updatePackage(pack, false);
				finish(pack, pack, callback);
			}
		});
	}

	private void fetchIcon(StickerPackage pack) {
		File icon = manager.getFileResolver().getPackageIconFile(pack);
		if (icon.exists() || StickerFileDownloader.download(DownloadQueue.buildUrl(pack.getIconUrl()), icon)) {
			pack.setIconPath(icon.getAbsolutePath());
		}
	}

	private void finish(final StickerPackage pack, final Object result, final DownloadCallback callback) {
		DownloadQueue.postToMain(new Runnable() {
			@Override
			public void run() {
				downloading.remove(pack.getPackageId());
				callback.onComplete(result);
			}
		});
	}
}
