/*
 * Reads every row of a country cursor into a list of CountryItem once, in the constructor, so the
 * adapter never touches the cursor again. Each row is drawn with the platform's one-line list
 * item, showing the item's toString text, for example "France (+33)".
 */
package com.teltelin.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltelin.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries of a COUNTRY table cursor (COL_NAME, ITL_PHONE_PREFIX, TWO_LETTER_CODE), read at
 * once and closed. With withNone, a "no country" choice comes first.
 */
public class CountryAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<CountryItem> countries = new ArrayList<CountryItem>();

	/**
	 * The adapter takes ownership of the cursor: it is consumed from its current position and
	 * closed, so the caller must not use it afterwards.
	 */
	public CountryAdapter(Cursor cursor, Context context, boolean withNone) {
		inflater = LayoutInflater.from(context);
		if (withNone) {
			// The null prefix and code make this row show its name alone, with no "(+...)" part.
			countries.add(new CountryItem(context.getString(Strings.country_none), null, null));
		}
		try {
			// A missing column throws here, but the finally block still closes the cursor.
			int name = cursor.getColumnIndexOrThrow("COL_NAME");
			int prefix = cursor.getColumnIndexOrThrow("ITL_PHONE_PREFIX");
			int code = cursor.getColumnIndexOrThrow("TWO_LETTER_CODE");
			while (cursor.moveToNext()) {
				countries.add(new CountryItem(cursor.getString(name), cursor.getString(prefix), cursor.getString(code)));
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only its text is replaced.
		View view = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(countries.get(position).toString());
		return view;
	}
}
