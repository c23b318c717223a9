package com.teltelin.ui.callscreens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltelin.LayoutIds;
import com.tortanor.ui.CallScreenActivity;

/**
 * One page of the call screen's swipeable button bar. Once its view exists the call screen is
 * told, so it wires the bar's buttons after the last page is made.
 */
public class ChocolateBarFragement extends Fragment {

	static final String INDEX = "index";

	public static ChocolateBarFragement newInstance(int index) {
		ChocolateBarFragement fragment = new ChocolateBarFragement();
		Bundle args = new Bundle();
		args.putInt(INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.chocolate_bar_page, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getActivity() instanceof CallScreenActivity) {
			((CallScreenActivity) getActivity()).onFinishCreateMenuFragment(getArguments().getInt(INDEX));
		}
	}
}
