/*
 * Lists one kind of gallery media from the media store, newest first, in a grid whose taps toggle
 * membership in selected. The adapter redraws from items and selected after every tap. The done
 * button passes the selected list itself to the hosting activity, which must implement
 * OnMultiSelectCompleteListener.
 */
package com.teltelin.chat.gallerymultiselect;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures (argument MULTI_SELECT_TYPE true) or videos, newest first; taps mark up
 * to feature_mediaSharing_maximum_number_of_share_items of them and "done" hands them to the
 * screen (OnMultiSelectCompleteListener)
 */
public class MultiSelectGalleryFragment extends Fragment {

	static final String TYPE = "MULTI_SELECT_TYPE";

	/**
	 * Rows of the grid in query order, refilled on each onCreateView.
	 */
	private final List<GalleryItem> items = new ArrayList<GalleryItem>();
	/**
	 * Picked items in tap order. contains and remove compare GalleryItem by identity, since it has
	 * no equals; this works because items holds the same instances.
	 */
	private final ArrayList<GalleryItem> selected = new ArrayList<GalleryItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.gallery_page, container, false);
		// Without the clear, a recreated view would list every item twice.
		items.clear();
		// No arguments, or no TYPE value, means pictures.
		load(getArguments() == null || getArguments().getBoolean(TYPE, true));
		final GridView grid = (GridView) root.findViewById(ViewIds.gallery_grid);
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return items.get(position).id;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				GalleryImageView view = convertView != null ? (GalleryImageView) convertView : new GalleryImageView(getActivity());
				GalleryItem item = items.get(position);
				view.show(item);
				// Half transparency marks a picked thumbnail.
				view.setAlpha(selected.contains(item) ? 0.5f : 1f);
				return view;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GalleryItem item = items.get(position);
				int max = FeatureFlags.getInt("feature_mediaSharing_maximum_number_of_share_items");
				// A tap on a picked item removes it; otherwise the item is added while the flag's
				// limit allows, and a limit of 0 or less means none. With a limit of 3 and three
				// items picked, a tap on a fourth changes nothing.
				if (!selected.remove(item) && (max <= 0 || selected.size() < max)) {
					selected.add(item);
				}
				adapter.notifyDataSetChanged();
			}
		});
		root.findViewById(ViewIds.gallery_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OnMultiSelectCompleteListener) getActivity()).onComplete(selected);
			}
		});
		return root;
	}

	private void load(boolean images) {
		Uri table = images ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = getActivity().getContentResolver().query(table,
				new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED }, null, null,
				MediaStore.MediaColumns.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				// DATE_ADDED is in seconds, so it is multiplied to milliseconds. The uri is the
				// table uri with the row id appended.
				items.add(new GalleryItem(id, ContentUris.withAppendedId(table, id).toString(), cursor.getString(1), !images,
						cursor.getLong(2) * 1000));
			}
		} finally {
			cursor.close();
		}
	}
}
