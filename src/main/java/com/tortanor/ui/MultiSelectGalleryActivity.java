/*
 * Hosts MultiSelectGalleryFragment so the user can pick several images or several videos, then
 * returns the picks to the calling activity. The requested kind comes from the MULTI_SELECT_TYPE
 * int extra; the fragment receives it under the same key as a boolean that is true for images, and
 * the title is chosen to match. When the fragment reports completion through onComplete, the list
 * and the original kind go back with RESULT_OK and the screen closes.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.chat.gallerymultiselect.GalleryImageView;
import com.teltelin.chat.gallerymultiselect.GalleryItem;
import com.teltelin.chat.gallerymultiselect.MultiSelectGalleryFragment;
import com.teltelin.chat.gallerymultiselect.OnMultiSelectCompleteListener;

import java.util.ArrayList;

public class MultiSelectGalleryActivity extends TeltelinTitleActivity implements OnMultiSelectCompleteListener {

	public static final String MULTI_SELECT_RESULT = "MULTI_SELECT_RESULT";
	public static final String MULTI_SELECT_TYPE = "MULTI_SELECT_TYPE";
	public static final int MULTI_SELECT_IMAGE = 0;
	public static final int MULTI_SELECT_VIDEO = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.MULTI_SELECT_GALLERY_ACTIVITY);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Thumbnails are half the shorter screen side, for example 540 px on a 1080 x 1920
		// display. thumbnailSize is static, so every GalleryImageView shares the value.
		int size = Math.min(metrics.widthPixels, metrics.heightPixels)/2;
		GalleryImageView.thumbnailSize = size;
		
		 // Without the extra, the picker defaults to images.
		 final int	multiType = getIntent().getIntExtra(MULTI_SELECT_TYPE, MULTI_SELECT_IMAGE);
		
        MultiSelectGalleryFragment fragment = new MultiSelectGalleryFragment();
        Bundle bundle = new Bundle();
        // Only 0 counts as images here; any other type value puts the fragment in video mode.
        bundle.putBoolean(MULTI_SELECT_TYPE,multiType == MULTI_SELECT_IMAGE);
        fragment.setArguments(bundle);
        if (savedInstanceState == null)
        	getSupportFragmentManager().beginTransaction().add(ViewIds.MULTI_SELECT_GALLERY_CONTAINER, fragment).commitAllowingStateLoss();
        
        if (multiType == MULTI_SELECT_IMAGE)
        	setTitle(Strings.Str_MULTI_SELECT_ACTIVITY_TITLE);
        else
        	setTitle(Strings.Str_MULTI_SELECT_VIDEO_ACTIVITY_TITLE);
        mTitleFragment.refresh();
	}

	@Override
	public void onComplete(ArrayList<GalleryItem> result) {
		Intent data = new Intent();
		data.putExtra(MULTI_SELECT_RESULT, result);
		// The kind is read again from the launching intent so the caller knows whether the list
		// holds images or videos.
		data.putExtra(MULTI_SELECT_TYPE, getIntent().getIntExtra(MULTI_SELECT_TYPE, MULTI_SELECT_IMAGE));
		setResult(RESULT_OK, data);
		
		// The result is set as RESULT_OK even when the list is null or empty; the instruction
		// toast appears only when something was picked.
		if (result != null && !result.isEmpty())
			Toast.makeText(this, getString(Strings.Str_SEND_MULTI_IMAGE_INSTRUCTIONS), Toast.LENGTH_SHORT).show();
		finish();
	}

}
