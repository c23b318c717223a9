/*
 * Defines the contact profile cache table and loads a stored row into a ContactInfo, rebuilding
 * its two images from raw pixel blobs and a stored bitmap config name.
 */
package com.teltelin.session;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.teltelin.ContactInfo;
import com.teltelin.logging.Logger;

import java.nio.ByteBuffer;

/**
 * "Contacts_Table": the profile cache of the buddies (ContactInfo writes its changed columns itself).
 */
public final class ContactsTable extends DatabaseTable {

	public ContactsTable(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "Contacts_Table";
	}

	@Override
	protected String getColumnsDefinition() {
		return "Service INTEGER NOT NULL, UserId TEXT NOT NULL, Version INTEGER, Country TEXT, Mood TEXT, "
				+ "LImage BLOB, LImageFormat TEXT, SImage BLOB, SImageFormat TEXT";
	}

	/** Fills info from its stored row, if there is one (images are 80x80 and 50x50, see ContactInfo). */
	public void load(ContactInfo info) {
		// Matches the service code exactly and the user id case-insensitively; only the first
		// matching row is used.
		Cursor c = getReadableDatabase().query(getName(), null, "Service = ? AND UserId = ? COLLATE NOCASE",
				new String[] { String.valueOf(info.getUserId().getService().getCode()), info.getUserId().getId() }, null, null, null);
		try {
			if (c.moveToFirst()) {
				info.setRecordId(c.getLong(c.getColumnIndexOrThrow("_id")));
				Bitmap large = readImage(c, "LImage", "LImageFormat", 80);
				Bitmap small = readImage(c, "SImage", "SImageFormat", 50);
				int version = c.isNull(c.getColumnIndexOrThrow("Version")) ? 0 : c.getInt(c.getColumnIndexOrThrow("Version"));
				// The update and the mood change are bracketed by beginBatch and endBatch, so
				// ContactInfo receives them as one batch.
				info.beginBatch();
				info.update(large, small, c.getString(c.getColumnIndexOrThrow("Country")), version);
				String mood = c.getString(c.getColumnIndexOrThrow("Mood"));
				if (mood != null) {
					info.setMood(mood);
				}
				info.endBatch();
			}
		} finally {
			c.close();
		}
	}

	private static Bitmap readImage(Cursor c, String column, String formatColumn, int size) {
		int index = c.getColumnIndexOrThrow(column);
		String format = c.getString(c.getColumnIndexOrThrow(formatColumn));
		// Either a NULL pixel blob or a missing format yields no image.
		if (c.isNull(index) || format == null) {
			return null;
		}
		try {
			// The format holds a Bitmap.Config name; an unknown name, or a blob too short for size
			// by size pixels, throws and is logged as no image.
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.valueOf(format));
			bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(c.getBlob(index)));
			return bitmap;
		} catch (RuntimeException e) {
			Logger.warn("ContactsTable:readImage failed for " + column + " " + e);
			return null;
		}
	}
}
