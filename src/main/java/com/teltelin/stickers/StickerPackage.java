/*
 * Holds one sticker package and converts it between a Sticker_Package_Table cursor row, a package
 * of the server's user stickers reply, and ContentValues for writing. The cursor and JSON readers
 * fill every scalar field, while a package built through setters writes only what was set.
 * Stickers come with the JSON or are read lazily from Sticker_Item_Table on first request.
 * Equality and hashing use the package id alone.
 */
package com.teltelin.stickers;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltelin.TeltelinApplication;
import com.teltelin.session.StickerItemTable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A stickers package: a row of Sticker_Package_Table and its stickers. Only the fields that were
 * set go into the content values, so a partial package updates just those columns.
 */
public class StickerPackage {

	private String packageId;
	private String version;
	private String name;
	private String description;
	private Double cost;
	private String currency;
	private Boolean autoDownload;
	/** PackageImageUUID: the icon file name on the stickers server */
	private String iconUrl;
	/** PackageImagePath: set once the icon is downloaded */
	private String iconPath;
	/** IsVisible: shown in the chat stickers popup */
	private Boolean popupVisible;
	/** data_1: comes with the application, cannot be hidden */
	private Boolean bundled;

	private List<Sticker> stickers;

	public final String getPackageId() {
		return packageId;
	}

	public final void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public final String getName() {
		return name;
	}

	public final void setTitle(String title) {
		this.name = title;
	}

	/**
	 * A flag that was never set counts as off.
	 */
	public final boolean isAutoDownload() {
		return autoDownload != null && autoDownload;
	}

	public final void setAutoDownload(boolean autoDownload) {
		this.autoDownload = autoDownload;
	}

	public final void setPopupVisible(boolean popupVisible) {
		this.popupVisible = popupVisible;
	}

	/** Chosen for the popup */
	public final boolean isSelected() {
		return popupVisible != null && popupVisible;
	}

	public final boolean isBundled() {
		return bundled != null && bundled;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	/**
	 * A downloaded icon is found by its stored path; otherwise the file resolver's location for
	 * this package is returned, whether or not a file exists there yet.
	 */
	public final File getIconFile() {
		if (iconPath != null) {
			return new File(iconPath);
		}
		return TeltelinApplication.getInstance().getStickerManager().getFileResolver().getPackageIconFile(this);
	}

	/**
	 * The stickers given with the package, or else those stored for it
	 */
	public final List<Sticker> getStickers() {
		// The table is read only once: its result, or an empty list when it returns null, is
		// cached, so later table changes are not seen until setStickers replaces the list.
		if (stickers == null) {
			StickerItemTable table = (StickerItemTable) TeltelinApplication.getInstance().getDatabase().getTable("Sticker_Item_Table");
			stickers = table.readPackageStickers(packageId);
			if (stickers == null) {
				stickers = new ArrayList<Sticker>();
			}
		}
		return stickers;
	}

	public final void setStickers(List<Sticker> stickers) {
		this.stickers = stickers;
	}

	public final ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		Sticker.put(values, "PackageId", packageId);
		Sticker.put(values, "Version", version);
		Sticker.put(values, "Name", name);
		Sticker.put(values, "Description", description);
		// Cost and the three flags are written only when non-null; booleans become 1 or 0, and
		// bundled is written as the text "1" or "0" to match how fromCursor compares data_1.
		if (cost != null) {
			values.put("Cost", cost);
		}
		Sticker.put(values, "Currency", currency);
		if (autoDownload != null) {
			values.put("IsAutoDownload", autoDownload ? 1 : 0);
		}
		Sticker.put(values, "PackageImageUUID", iconUrl);
		Sticker.put(values, "PackageImagePath", iconPath);
		if (popupVisible != null) {
			values.put("IsVisible", popupVisible ? 1 : 0);
		}
		if (bundled != null) {
			values.put("data_1", bundled ? "1" : "0");
		}
		return values;
	}

	public static StickerPackage fromCursor(Cursor cursor) {
		StickerPackage pack = new StickerPackage();
		// Every column must be in the cursor: getColumnIndexOrThrow throws
		// IllegalArgumentException for a missing one.
		pack.packageId = cursor.getString(cursor.getColumnIndexOrThrow("PackageId"));
		pack.version = cursor.getString(cursor.getColumnIndexOrThrow("Version"));
		pack.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
		pack.description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
		pack.cost = cursor.getDouble(cursor.getColumnIndexOrThrow("Cost"));
		pack.currency = cursor.getString(cursor.getColumnIndexOrThrow("Currency"));
		pack.autoDownload = cursor.getInt(cursor.getColumnIndexOrThrow("IsAutoDownload")) != 0;
		pack.iconUrl = cursor.getString(cursor.getColumnIndexOrThrow("PackageImageUUID"));
		pack.iconPath = cursor.getString(cursor.getColumnIndexOrThrow("PackageImagePath"));
		pack.popupVisible = cursor.getInt(cursor.getColumnIndexOrThrow("IsVisible")) != 0;
		// bundled is true only for the exact text "1"; null or any other value reads as false.
		pack.bundled = "1".equals(cursor.getString(cursor.getColumnIndexOrThrow("data_1")));
		return pack;
	}

	/**
	 * Reads a package of the user stickers reply: packageId, version, name, description, cost,
	 * currency, autoDownload, imageUrl, visible, bundled and stickers
	 */
	static StickerPackage fromJson(JSONObject json) {
		StickerPackage pack = new StickerPackage();
		pack.packageId = json.optString("packageId");
		pack.version = json.optString("version");
		pack.name = json.optString("name");
		// For missing keys, optString gives "" to id, version, name, currency and imageUrl, while
		// description alone falls back to null. Cost becomes 0, visible becomes true and the other
		// flags become false. A JSON package therefore never has a null iconUrl, so
		// StickerDownloader.downloadPackage never treats it as known only by id.
		pack.description = json.optString("description", null);
		pack.cost = json.optDouble("cost", 0);
		pack.currency = json.optString("currency");
		pack.autoDownload = json.optBoolean("autoDownload");
		pack.iconUrl = json.optString("imageUrl");
		pack.popupVisible = json.optBoolean("visible", true);
		pack.bundled = json.optBoolean("bundled");
		pack.stickers = new ArrayList<Sticker>();
		JSONArray items = json.optJSONArray("stickers");
		// A missing stickers array leaves an empty list, which still stops getStickers from
		// reading the table.
		for (int i = 0; items != null && i < items.length(); i++) {
			pack.stickers.add(Sticker.fromJson(pack.packageId, items.optJSONObject(i)));
		}
		return pack;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id is compared, so two copies of a package with different versions or paths are
		// equal; hashCode agrees, giving 0 for a null id.
		return o instanceof StickerPackage && Sticker.equal(packageId, ((StickerPackage) o).packageId);
	}

	@Override
	public int hashCode() {
		return packageId == null ? 0 : packageId.hashCode();
	}

	@Override
	public String toString() {
		return "StickerPackage[" + packageId + ", " + name + "]";
	}
}
