/*
 * Receives the result of the user stickers request. Success hands the data to an
 * UpdateStickersTask with the stored mode. Failure logs the error and does what that task's
 * onPostExecute does, marking the manager initialized and notifying listeners, so isInitialized
 * turns true either way.
 */
package com.teltelin.stickers;

import com.teltelin.logging.Logger;

final class UserStickersFetchCallback implements PackageFetchCallback {

	final StickerManager manager;
	final UpdateMode mode;
	
	UserStickersFetchCallback(StickerManager manager, UpdateMode mode) {
		this.manager = manager;
		this.mode = mode;
	}
	
	@Override
	public final void onSuccess(UserStickers userStickers) {
		Logger.instance.debug(StickerManager.TAG + ":getUserStickers, onSuccess " + userStickers);
		new UpdateStickersTask(manager, mode).execute(new UserStickers[]{userStickers});
	}
	
	@Override
	public final void onFail(String err) {
		Logger.instance.error(StickerManager.TAG + ":getUserStickers, onFail " + err);
		Logger.instance.debug(StickerManager.TAG + ":onInitializationFinished");
		if (!manager.initialized) {
			manager.initialized = true;
		}
		manager.notifyUpdateListeners();
	}			
}
