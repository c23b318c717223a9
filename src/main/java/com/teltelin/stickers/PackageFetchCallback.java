package com.teltelin.stickers;

/**
 * Result of the user stickers request, on the main thread
 */
interface PackageFetchCallback {

	void onSuccess(UserStickers userStickers);

	void onFail(String err);
}
