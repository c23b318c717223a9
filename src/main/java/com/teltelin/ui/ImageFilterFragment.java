package com.teltelin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.teltelin.logging.Logger;
import com.tortanor.ui.MediaViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A grid of the picked image under each filter. A tap opens the image with that filter in the
 * media screen (EXTRA_FILE_PATH, EXTRA_FILTER_INDEX: the filter is index + 1 of cn.Ragnarok.a),
 * which answers the screen that asked for the picture.
 */
public class ImageFilterFragment extends Fragment {

	public static final String EXTRA_FILE_PATH = "image_filter_file_path";
	public static final String EXTRA_FILTER_INDEX = "image_filter_index";

	static final int FILTERS = 4;
	static final int THUMB = 240;

	private final Bitmap image;

	public ImageFilterFragment() {
		this(null);
	}

	public ImageFilterFragment(Bitmap image) {
		this.image = image;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (image == null) {
			// restored by the framework: the activity adds the grid with its image again
			return null;
		}
		GridLayout grid = new GridLayout(getActivity());
		grid.setColumnCount(2);
		float scale = (float) THUMB / Math.max(image.getWidth(), image.getHeight());
		Bitmap thumb = Bitmap.createScaledBitmap(image, Math.max(1, (int) (image.getWidth() * scale)),
				Math.max(1, (int) (image.getHeight() * scale)), true);
		for (int i = 0; i < FILTERS; i++) {
			final int index = i;
			ImageView view = new ImageView(getActivity());
			view.setPadding(8, 8, 8, 8);
			view.setImageBitmap(cn.Ragnarok.a.a(thumb, index + 1));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open(index);
				}
			});
			grid.addView(view);
		}
		return grid;
	}

	final void open(int index) {
		File file = new File(getActivity().getCacheDir(), "filter_source.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				image.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logger.error("ImageFilterFragment: cannot keep the image " + e);
			return;
		}
		Intent intent = new Intent(getActivity(), MediaViewActivity.class);
		intent.putExtra(EXTRA_FILE_PATH, file.getPath());
		intent.putExtra(EXTRA_FILTER_INDEX, index);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		getActivity().finish();
	}
}
