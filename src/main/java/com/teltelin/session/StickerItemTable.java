/*
 * Stores sticker items, each linked by PackageId to a Sticker_Package_Table row, and converts
 * between rows and Sticker objects through Sticker.toContentValues and Sticker.fromCursor. Batch
 * insert and batch update each run in one transaction and rethrow SQLException after rolling back.
 * StickerPackageTable calls them while its own transaction is open, so a failure here also undoes
 * the package row changes. The queries return either a list or a raw cursor that the caller must
 * close.
 */
package com.teltelin.session;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltelin.ui.UiLog;
import com.teltelin.logging.Logger;
import com.teltelin.stickers.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Class is responsible to read/write stickers items from/to database
 * 
 */
public final class StickerItemTable extends DatabaseTable
{
	private static final String TABLE_NAME = "Sticker_Item_Table";
	/**
	 * StickerId alone does not identify a row; updates match on StickerId and PackageId together.
	 * data_1 holds the value that queryRecentlyUsedStickers filters and sorts on.
	 */
	private static final String COLUMNS = "StickerId TEXT NOT NULL, PackageId TEXT NOT NULL, ImageUUID TEXT NOT NULL, ImagePath TEXT, ImageSize INTEGER, data_1 TEXT, data_2 TEXT, data_3 TEXT, data_4 TEXT, "
			+ "FOREIGN KEY(PackageId) REFERENCES Sticker_Package_Table(PackageId)";

	public StickerItemTable(SessionDatabase database)
	{
		super(database);
	}

	@Override
	public final String getName()
	{
		return TABLE_NAME;
	}

	@Override
	protected final String getColumnsDefinition()
	{
		return COLUMNS;
	}

	/**
	 * Insert sticker items into the table in one transaction
	 * @param stickers - sticker items to insert
	 */
	public final void insertStickers(final List<Sticker> stickers)
	{
		UiLog.trace("Sticker_Item_Table:insertStickers");
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			for (Sticker sticker : stickers)
			{
				// The first failing sticker ends the loop. Because setTransactionSuccessful is
				// never reached, endTransaction rolls back every insert made in this call.
				final long rowId = db.insertOrThrow(TABLE_NAME, null, sticker.toContentValues());
				if (rowId < 0)
				{
					throw new SQLException("Insert row failed. Return value is=" + rowId + ", sticker=" + sticker);
				}
			}
			db.setTransactionSuccessful();
			Logger.Logger.debug("Sticker_Item_Table:insertStickers, finished successful");
		}
		catch (SQLException e)
		{
			Logger.Logger.debug("Sticker_Item_Table:insertStickers, " + e.getMessage());
			// Rethrown so that a caller in an enclosing transaction, such as insertPackages, also
			// fails and rolls back.
			throw e;
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Reads stickers of the package from the database
	 * 
	 * @param packageId
	 * @return list of sticker items or null on failure
	 */
	public final List<Sticker> readPackageStickers(final String packageId)
	{
		UiLog.trace("Sticker_Item_Table:readPackageStickers");
		// Returns null when the query or the reading throws, and an empty list when the package
		// has no stickers.
		List<Sticker> stickers = null;
		Cursor cursor = queryPackageStickers(packageId);
		if (cursor != null)
		{
			try
			{
				stickers = new ArrayList<Sticker>(cursor.getCount());
				while (cursor.moveToNext())
				{

					stickers.add(Sticker.fromCursor(cursor));
				}
			}
			catch (SQLException e)
			{
				Logger.Logger.debug("Sticker_Item_Table:readPackageStickers: " + e.getMessage());
				return null;
			}
			finally
			{
				// The cursor is closed on every path, including the early null return.
				cursor.close();
			}
		}
		return stickers;
	}

	/**
	 * Queries sticker items of the package
	 * @param packageId
	 * @return sticker items cursor or null
	 */
	public final Cursor queryPackageStickers(final String packageId)
	{
		UiLog.trace("Sticker_Item_Table:queryPackageStickers");
		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try
		{
			// The caller owns the returned cursor and must close it; null means the query threw.
			cursor = db.query(TABLE_NAME, null, "PackageId =?", new String[] { packageId }, null, null, null);
		}
		catch (SQLException e)
		{
			Logger.Logger.debug("Sticker_Item_Table:queryPackageStickers: " + e.getMessage());
		}
		return cursor;
	}

	/**
	 * Sticker items update in the table. 
	 * 
	 * @param stickers - updated sticker items
	 */
	public final void updateStickers(final List<Sticker> stickers)
	{
		UiLog.trace("Sticker_Item_Table:update");
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			for (Sticker sticker : stickers)
			{
				final String[] whereArgs = new String[] { sticker.getStickerId(), sticker.getPackageId() };
				final int numberOfRows = db.update(TABLE_NAME, sticker.toContentValues(), "StickerId=? AND PackageId=?", whereArgs);
				// Exactly one row must match. Zero matches (an unknown sticker) or several aborts
				// the batch, rolls back the earlier updates in it and rethrows.
				if (numberOfRows != 1)
				{
					throw new SQLException("Update row failed. Return value is=" + numberOfRows + ", sticker=" + sticker);
				}
			}
			db.setTransactionSuccessful();
			Logger.Logger.debug("Sticker_Item_Table:update, finished successful");
		}
		catch (SQLException e)
		{
			Logger.Logger.debug("Sticker_Item_Table:update, " + e.getMessage());
			throw e;
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Queries recently used stickers 
	 * @param numberOfItems - limits the result
	 * @return sticker items cursor or null
	 */
	public final Cursor queryRecentlyUsedStickers(int numberOfItems)
	{
		UiLog.trace("Sticker_Item_Table:queryRecentlyUsedStickers");
		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try
		{
			// Only rows with data_1 set and above zero are returned, highest data_1 first, capped
			// at numberOfItems rows; for example, 8 becomes LIMIT 8.
			cursor = db.query(TABLE_NAME, null, "data_1 IS NOT NULL AND data_1 > 0", null, null, null,
					"data_1 DESC", String.valueOf(numberOfItems));
		}
		catch (SQLException e)
		{
			Logger.Logger.debug("Sticker_Item_Table:queryRecentlyUsedStickers: " + e.getMessage());
		}
		return cursor;
	}

}
