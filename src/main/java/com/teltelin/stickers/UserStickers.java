/*
 * Parses the server's user stickers reply into StickerPackage objects, one for each element of its
 * "packages" array, in reply order.
 */
package com.teltelin.stickers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The packages the stickers server holds for the user
 */
final class UserStickers {

	private final StickerPackage[] packages;

	UserStickers(StickerPackage[] packages) {
		this.packages = packages;
	}

	StickerPackage[] getPackages() {
		return packages;
	}

	/**
	 * Reads {"packages": [...]}
	 */
	static UserStickers fromJson(String body) throws JSONException {
		// Unlike the opt calls in StickerPackage.fromJson, these get calls throw JSONException
		// when "packages" or an element is missing or of the wrong type.
		JSONArray array = new JSONObject(body).getJSONArray("packages");
		StickerPackage[] packages = new StickerPackage[array.length()];
		for (int i = 0; i < packages.length; i++) {
			packages[i] = StickerPackage.fromJson(array.getJSONObject(i));
		}
		return new UserStickers(packages);
	}

	@Override
	public String toString() {
		return "UserStickers[" + packages.length + " packages]";
	}
}
