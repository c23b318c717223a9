package com.teltelin.stickers;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltelin.TeltelinApplication;
import com.teltelin.chat.StickerChatItem;

import org.json.JSONObject;

import java.io.File;

/**
 * One sticker of a package: a row of Sticker_Item_Table. Only the fields that were set go into
 * the content values, so a partial sticker updates just those columns.
 */
public class Sticker {

	private String stickerId;
	private String packageId;
	/** ImageUUID: the file name on the stickers server */
	private String url;
	/** ImagePath: set once the file is downloaded */
	private String localPath;
	private Long size;
	/** data_1: time of last use, the recently used key */
	private Long lastUsed;

	public final String getStickerId() {
		return stickerId;
	}

	public final void setStickerId(String stickerId) {
		this.stickerId = stickerId;
	}

	public final String getPackageId() {
		return packageId;
	}

	public final void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getLocalPath() {
		return localPath;
	}

	public final void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public final void setLastUsed(long lastUsed) {
		this.lastUsed = lastUsed;
	}

	/**
	 * The downloaded file, or where it goes: stickersDir/packageId/stickerId
	 */
	public final File getFile() {
		if (localPath != null) {
			return new File(localPath);
		}
		return TeltelinApplication.getInstance().getStickerManager().getFileResolver().getStickerFile(this);
	}

	public final ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		put(values, "StickerId", stickerId);
		put(values, "PackageId", packageId);
		put(values, "ImageUUID", url);
		put(values, "ImagePath", localPath);
		if (size != null) {
			values.put("ImageSize", size);
		}
		if (lastUsed != null) {
			values.put("data_1", lastUsed);
		}
		return values;
	}

	static void put(ContentValues values, String column, String value) {
		if (value != null) {
			values.put(column, value);
		}
	}

	public static Sticker fromCursor(Cursor cursor) {
		Sticker sticker = new Sticker();
		sticker.stickerId = cursor.getString(cursor.getColumnIndexOrThrow("StickerId"));
		sticker.packageId = cursor.getString(cursor.getColumnIndexOrThrow("PackageId"));
		sticker.url = cursor.getString(cursor.getColumnIndexOrThrow("ImageUUID"));
		sticker.localPath = cursor.getString(cursor.getColumnIndexOrThrow("ImagePath"));
		int index = cursor.getColumnIndexOrThrow("ImageSize");
		sticker.size = cursor.isNull(index) ? null : cursor.getLong(index);
		index = cursor.getColumnIndexOrThrow("data_1");
		sticker.lastUsed = cursor.isNull(index) ? null : cursor.getLong(index);
		return sticker;
	}

	/**
	 * Reads a sticker of the user stickers reply: stickerId, imageUrl, size
	 */
	static Sticker fromJson(String packageId, JSONObject json) {
		Sticker sticker = new Sticker();
		sticker.packageId = packageId;
		sticker.stickerId = json.optString("stickerId");
		sticker.url = json.optString("imageUrl");
		sticker.size = json.has("size") ? json.optLong("size") : null;
		return sticker;
	}

	/**
	 * The sticker a chat message names, or null when the message names none
	 */
	public static Sticker fromChatItem(StickerChatItem item) {
		if (item == null || item.getStickerId() == null || item.getPackageId() == null) {
			return null;
		}
		Sticker sticker = new Sticker();
		sticker.packageId = item.getPackageId();
		sticker.stickerId = item.getStickerId();
		sticker.url = item.getUrl();
		return sticker;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Sticker)) {
			return false;
		}
		Sticker other = (Sticker) o;
		return equal(stickerId, other.stickerId) && equal(packageId, other.packageId);
	}

	static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return (stickerId == null ? 0 : stickerId.hashCode()) * 31 + (packageId == null ? 0 : packageId.hashCode());
	}

	@Override
	public String toString() {
		return "Sticker[" + packageId + "/" + stickerId + "]";
	}
}
