/*
 * Shows one tutorial page. newInstance packs an image, a title and a text resource id into the
 * fragment's arguments, and onCreateView reads them back to fill the inflated layout. Keeping the
 * ids in the arguments rather than in fields lets the platform recreate the fragment with the same
 * page.
 */
package com.teltelin.education;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;

/**
 * One page of the tutorial: a picture, a title and a text
 */
public class TutorialPageFragment extends Fragment {

	static final String IMAGE = "image";
	static final String TITLE = "title";
	static final String TEXT = "text";

	public static TutorialPageFragment newInstance(int imageResId, int titleResId, int textResId) {
		TutorialPageFragment fragment = new TutorialPageFragment();
		Bundle args = new Bundle();
		args.putInt(IMAGE, imageResId);
		args.putInt(TITLE, titleResId);
		args.putInt(TEXT, textResId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.tutorial_page, container, false);
		// The arguments bundle is read without a null check, so the fragment must be created
		// through newInstance.
		Bundle args = getArguments();
		((ImageView) root.findViewById(ViewIds.tutorial_page_image)).setImageResource(args.getInt(IMAGE));
		((TextView) root.findViewById(ViewIds.tutorial_page_title)).setText(args.getInt(TITLE));
		((TextView) root.findViewById(ViewIds.tutorial_page_text)).setText(args.getInt(TEXT));
		return root;
	}
}
