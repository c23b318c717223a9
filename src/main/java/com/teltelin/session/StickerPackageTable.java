package com.teltelin.session;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltelin.TeltelinApplication;
import com.teltelin.ui.UiLog;
import com.teltelin.logging.Logger;
import com.teltelin.stickers.StickerPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Class is responsible to read/write stickers packages from/to database
 * 
 */
public final class StickerPackageTable extends DatabaseTable
{
	private static final String TABLE_NAME = "Sticker_Package_Table";
	/**
	 * PackageId is UNIQUE, so inserting a package that already exists makes insertOrThrow throw.
	 */
	private static final String COLUMNS = "PackageId TEXT NOT NULL UNIQUE, Version TEXT NOT NULL, Name TEXT NOT NULL, Description TEXT, Cost REAL NOT NULL, Currency TEXT NOT NULL, IsAutoDownload INTEGER NOT NULL, PackageImageUUID TEXT NOT NULL, PackageImagePath TEXT, IsVisible INTEGER NOT NULL, data_1 TEXT, data_2 TEXT, data_3 TEXT, data_4 TEXT";
	
	public StickerPackageTable(SessionDatabase database)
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
	 * Insert sticker packages and their sticker items into the db
	 * @param stickerPackages - sticker packages to insert
	 */
	public final void insertPackages(final List<StickerPackage> stickerPackages)
	{
		UiLog.trace("Sticker_Package_Table:insertPackages, withStickers true");
		final SQLiteDatabase db = getWritableDatabase();
		// Packages and their stickers share this transaction. A failure in any of them rolls back
		// every package in the list. The exception is only logged, so the caller gets no signal.
		db.beginTransaction();
		try
		{
			StickerItemTable itemTable = (StickerItemTable) (TeltelinApplication.getInstance().getDatabase().getTable("Sticker_Item_Table"));
			for (StickerPackage stickerPackage : stickerPackages)
			{
				final long rowId = db.insertOrThrow(TABLE_NAME, null, stickerPackage.toContentValues());
				if (rowId < 0)
				{
					throw new SQLException("Insert row failed. Return value is=" + rowId + ", package=" + stickerPackage);
				}
				Logger.Logger.debug("Sticker_Package_Table:insertPackages, successful  for package=" + stickerPackage);
				// insertStickers rethrows on failure. That lands in the catch below and skips
				// setTransactionSuccessful.
				itemTable.insertStickers(stickerPackage.getStickers());
			}
			db.setTransactionSuccessful();
			Logger.Logger.debug("Sticker_Package_Table:insertPackages, finished successful");
		}
		catch (SQLException e)
		{
			Logger.Logger.debug("Sticker_Package_Table:insertPackages: " + e.getMessage());
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Read all sticker packages from database.
	 * 
	 * @return sticker packages list or null on failure
	 */
	public final List<StickerPackage> readAllPackages()
	{
		UiLog.trace("Sticker_Package_Table:readAllPackages");
		List<StickerPackage> stickerPackages = null;
		try
		{
			UiLog.trace("Sticker_Package_Table:queryAllPackages");
			final SQLiteDatabase db = getReadableDatabase();
			// The result is null only if the query threw. An empty table gives an empty list.
			final Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			stickerPackages = cursorToPackages(cursor);
		}
		catch (SQLException e)
		{
			Logger.Logger.debug("Sticker_Package_Table:readAllPackages: " + e.getMessage());
		}
		return stickerPackages;
	}

	/**
	 * Read visible sticker packages from database which have a package image.
	 * 
	 * @return sticker packages list or null on failure
	 */
	public final List<StickerPackage> readPopupVisiblePackages()
	{
		UiLog.trace("Sticker_Package_Table:readPopupVisiblePackages");
		List<StickerPackage> stickerPackages = null;
		try
		{
			UiLog.trace("Sticker_Package_Table:queryPopupAvailablePackages");
			// IsVisible has INTEGER affinity, so the bound "1" is compared as the number 1.
			final String[] selectionArgs = new String[] { String.valueOf(1) };
			final SQLiteDatabase db = getReadableDatabase();
			final Cursor cursor = db.query(TABLE_NAME, null, "IsVisible=? AND PackageImagePath IS NOT NULL", selectionArgs, null, null, null);
			stickerPackages = cursorToPackages(cursor);
		}
		catch (SQLException e)
		{
			Logger.Logger.debug("Sticker_Package_Table:readPopupVisiblePackages: " + e.getMessage());
		}
		return stickerPackages;
	}

	/**
	 * Read sticker packages from database where at least package or sticker image is not downloaded.
	 * 
	 * @return sticker packages list or null on failure
	 */
	public final List<StickerPackage> readIncompletePackages()
	{
		UiLog.trace("Sticker_Package_Table:readIncompletePackages");
		List<StickerPackage> stickerPackages = null;
		try
		{
			UiLog.trace("Sticker_Package_Table:queryIncompletePackages");
			final SQLiteDatabase db = getReadableDatabase();
			// INNER JOIN means a package with no sticker rows never appears here, even if its own
			// image path is null. GROUP BY returns one row per package.
			final Cursor cursor = db
					.rawQuery(
							"SELECT * FROM Sticker_Package_Table a INNER JOIN Sticker_Item_Table b ON a.PackageId=b.PackageId WHERE a.PackageImagePath IS NULL OR b.ImagePath IS NULL GROUP BY a.PackageId",
							null);
			stickerPackages = cursorToPackages(cursor);
		}
		catch (SQLException e)
		{
			Logger.Logger.debug("Sticker_Package_Table:readIncompletePackages: " + e.getMessage());
		}
		return stickerPackages;
	}

	/**
	 * Updates sticker package in the database
	 * 
	 * @param stickerPackage - updated sticker package
	 * @param updateStickers - if false will not update sticker items, other way update
	 */
	public final void updatePackage(final StickerPackage stickerPackage, boolean updateStickers)
	{
		UiLog.trace("Sticker_Package_Table:update");
		final SQLiteDatabase db = getWritableDatabase();
		// The package row and its stickers are updated in one shared transaction. If the
		// sticker update throws, the package row change is rolled back, and the error is only logged.
		db.beginTransaction();
		try
		{
			final String[] whereArgs = new String[] { stickerPackage.getPackageId() };
			final int numberOfRows = db.update(TABLE_NAME, stickerPackage.toContentValues(), "PackageId=?", whereArgs);
			// Anything other than exactly one updated row counts as failure.
			if (numberOfRows != 1)
			{
				throw new SQLException("Update row failed. Return value is=" + numberOfRows + ", package=" + stickerPackage);
			}
			if (updateStickers)
			{
				final StickerItemTable stickerItemTable = (StickerItemTable) TeltelinApplication.getInstance().getDatabase().getTable("Sticker_Item_Table");
				stickerItemTable.updateStickers(stickerPackage.getStickers());
			}
			db.setTransactionSuccessful();
			Logger.Logger.debug("Sticker_Package_Table:update, finished successful");
		}
		catch (SQLException e)
		{
			Logger.Logger.debug("Sticker_Package_Table:update: " + e.getMessage());
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Reads the sticker package from database. 
	 * 
	 * @param packageId - package id
	 * @return sticker package or null if no such package exists
	 */
	public final StickerPackage readPackage(final String packageId)
	{
		UiLog.trace("Sticker_Package_Table:getPackage, " + packageId);
		try
		{
			UiLog.trace("Sticker_Package_Table:queryPackage");
			final String[] selectionArgs = new String[] { packageId };
			final SQLiteDatabase db = getReadableDatabase();		
			final Cursor cursor = db.query(TABLE_NAME, null, "PackageId=?", selectionArgs, null, null, null);
			final List<StickerPackage> packages = cursorToPackages(cursor);
			// Returns null if no row matches or the query threw. UNIQUE on PackageId means at most
			// one row can match.
			if (packages != null && packages.size() == 1)
			{
				return packages.get(0);
			}
		}
		catch (SQLException e)
		{
			Logger.Logger.debug("Sticker_Package_Table:getPackage: " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Reads the stickers package list from cursor and creates in memory objects
	 * 
	 * @param cursor
	 * @return package list 
	 */
	private static List<StickerPackage> cursorToPackages(final Cursor cursor)
	{
		// Closes the cursor after reading it. A null cursor gives a null list rather than an empty
		// one.
		List<StickerPackage> stickerPackagesList = null;
		if (cursor != null)
		{
			try
			{
				stickerPackagesList = new ArrayList<StickerPackage>(cursor.getCount());
				while (cursor.moveToNext())
				{
					stickerPackagesList.add(StickerPackage.fromCursor(cursor));
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return stickerPackagesList;
	}
}
