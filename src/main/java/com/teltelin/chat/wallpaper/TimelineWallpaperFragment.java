/*
 * Shows the stored chat wallpaper in a preview and changes it through WallpaperManager. The pick
 * button starts a system content picker for images, and onActivityResult stores the chosen
 * picture. The default button deletes the stored one. Both refresh the preview through
 * showCurrent.
 */
package com.teltelin.chat.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;

import java.io.IOException;

/**
 * Chooses the chat wallpaper: the current one is shown; the title bar button or "choose" picks a
 * picture, "default" goes back to the default background
 */
public class TimelineWallpaperFragment extends Fragment implements View.OnClickListener {

	static final int PICK = 7501;
	/**
	 * The MIME type filter for any image.
	 */
	static final String IMAGES = "image/" + '*';

	private ImageView preview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.wallpaper_page, container, false);
		preview = (ImageView) root.findViewById(ViewIds.wallpaper_preview);
		root.findViewById(ViewIds.wallpaper_pick).setOnClickListener(this);
		root.findViewById(ViewIds.wallpaper_default).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WallpaperManager.getInstance().clearWallpaper();
				showCurrent();
			}
		});
		showCurrent();
		return root;
	}

	final void showCurrent() {
		Drawable wallpaper = WallpaperManager.getInstance().getWallpaper();
		if (wallpaper != null) {
			preview.setImageDrawable(wallpaper);
		} else {
			// With no stored picture, the preview shows the same default resource the chats use.
			preview.setImageResource(WallpaperManager.getDefaultResId());
		}
	}

	@Override
	public void onClick(View v) {
		onButtonClicked(v.getId());
	}

	/** Any button of the screen picks a new picture */
	public void onButtonClicked(int button) {
		// The button id is ignored, so every view this fragment listens to starts the same picker.
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(IMAGES), PICK);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other requests, a cancelled picker or a result without a picture uri leave
		// the wallpaper as it is.
		if (requestCode != PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			WallpaperManager.getInstance().setWallpaper(data.getData());
			showCurrent();
		} catch (IOException e) {
			Toast.makeText(getActivity(), Strings.wallpaper_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
