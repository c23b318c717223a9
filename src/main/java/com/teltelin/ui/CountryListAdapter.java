package com.teltelin.ui;

import android.content.Context;
import android.database.Cursor;

/**
 * The country picker list (CountryAdapter) under the dial pad's name
 */
public final class CountryListAdapter extends CountryAdapter {

	public CountryListAdapter(Cursor cursor, Context context, boolean withNone) {
		super(cursor, context, withNone);
	}
}
