package com.teltelin.stickers;

import com.teltelin.logging.Logger;

/**
 * Asks the stickers server for the user's packages (POST stickers/user with the validation JSON)
 * and hands the reply to the callback on the main thread.
 */
final class UserStickersRequest extends ValidationRequest implements Runnable {

	private final PackageFetchCallback callback;

	UserStickersRequest(PackageFetchCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			String body = DownloadQueue.post(DownloadQueue.buildUrl("user"), toJson().toString());
			final UserStickers stickers = UserStickers.fromJson(body);
			DownloadQueue.postToMain(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(stickers);
				}
			});
		} catch (final Exception e) {
			Logger.instance.error(StickerManager.TAG + ":UserStickersRequest failed " + e);
			DownloadQueue.postToMain(new Runnable() {
				@Override
				public void run() {
					callback.onFail(String.valueOf(e.getMessage()));
				}
			});
		}
	}
}
