package com.teltelin.stickers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;
import com.teltelin.session.StickerItemTable;
import com.teltelin.session.StickerPackageTable;
import com.teltelin.ui.UiLog;

final class StickerPackageStoreImpl implements StickerPackageStore {
	
	final StickerManager manager;
	
	@Override
	public final boolean exists(String packageId) {
		return manager.packageTable.readPackage(packageId) != null;
	}
	
	/**
	 * The package row and its stickers are written separately, with the item table fetched again
	 * from the database. Any SQLException is logged; if the stickers fail after the package row was
	 * written, that row is removed again and the exception is rethrown.
	 */
	@Override
	public final void insertPackage(StickerPackage pack) {
		StickerPackageTable table = manager.packageTable;
		UiLog.trace("Sticker_Package_Table:insertPackage, withStickers=true");
		SQLiteDatabase database = table.getWritableDatabase();
		long rowId = -1L;
		try {
			rowId = database.insertOrThrow("Sticker_Package_Table", null, pack.toContentValues());
			if (rowId < 0L) {
				throw new SQLException("Insert row failed. Return value is=" + rowId + ", package=" + pack);
			}
			((StickerItemTable) TeltelinApplication.getInstance().getDatabase().getTable("Sticker_Item_Table")).insertStickers(pack.getStickers());
			Logger.instance.info("Sticker_Package_Table:insertPackage, finished successful");
		} catch (SQLException e) {
			Logger.instance.info("Sticker_Package_Table:insertPackage, " + e.getMessage());
			if (rowId >= 0L) {
				database.delete("Sticker_Package_Table", "rowid=?", new String[] { String.valueOf(rowId) });
				throw e;
			}
		}
	}
	
	/**
	 * Builds a package holding only its id and title, and updates it without notifying observers.
	 */
	@Override
	public final void updateTitle(String packageId, String title) {
		StickerPackage p = new StickerPackage();
		p.setPackageId(packageId);
		p.setTitle(title);
		manager.packageTable.updatePackage(p, false);
	}
	
	@Override
	public final void updatePackage(StickerPackage pack, boolean notifyObservers) {
		manager.packageTable.updatePackage(pack, notifyObservers);
	}
	
	StickerPackageStoreImpl(StickerManager manager) {
		this.manager = manager;
	}
}
