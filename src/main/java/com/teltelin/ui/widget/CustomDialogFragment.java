/*
 * Shows a titled list of labels and reports the key of the tapped one, with the request code, to a
 * DialogResultListener. newInstance orders the map by key into parallel key and label lists and
 * copies them, the request code and the title into the arguments. onCreateDialog refills the
 * fields from the arguments when the key list is empty and, with no listener, looks for one in the
 * target fragment and then the activity.
 */
package com.teltelin.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * A titled list of choices; the key of the picked one goes to the listener with the request code
 */
public class CustomDialogFragment extends DialogFragment {

	/**
	 * Parallel to labels: a tapped row's position indexes both.
	 */
	private final ArrayList<Integer> keys = new ArrayList<Integer>();
	private final ArrayList<String> labels = new ArrayList<String>();
	private int requestCode;
	private DialogResultListener listener;
	private String title;

	public static CustomDialogFragment newInstance(Map<Integer, String> items, int requestCode, DialogResultListener listener, String title) {
		CustomDialogFragment fragment = new CustomDialogFragment();
		// TreeMap orders by ascending key, so {3:"c", 1:"a"} lists "a" then "c".
		for (Map.Entry<Integer, String> item : new TreeMap<Integer, String>(items).entrySet()) {
			fragment.keys.add(item.getKey());
			fragment.labels.add(item.getValue());
		}
		fragment.requestCode = requestCode;
		fragment.listener = listener;
		fragment.title = title;
		Bundle args = new Bundle();
		args.putIntegerArrayList("keys", fragment.keys);
		args.putStringArrayList("labels", fragment.labels);
		args.putInt("requestCode", requestCode);
		args.putString("title", title);
		fragment.setArguments(args);
		// A fragment listener also becomes the target, so onCreateDialog can find it again.
		if (listener instanceof Fragment) {
			fragment.setTargetFragment((Fragment) listener, requestCode);
		}
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// An empty key list means the fields were not filled by newInstance on this instance, so
		// they are restored from the arguments.
		if (args != null && keys.isEmpty()) {
			keys.addAll(args.getIntegerArrayList("keys"));
			labels.addAll(args.getStringArrayList("labels"));
			requestCode = args.getInt("requestCode");
			title = args.getString("title");
		}
		if (listener == null) {
			if (getTargetFragment() instanceof DialogResultListener) {
				listener = (DialogResultListener) getTargetFragment();
			} else if (getActivity() instanceof DialogResultListener) {
				listener = (DialogResultListener) getActivity();
			}
		}
		return new AlertDialog.Builder(getActivity()).setTitle(title)
				.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row index; keys maps it back, so in the example above row 0
						// reports key 1.
						listener.onDialogResult(keys.get(which), requestCode);
					}
				}).create();
	}
}
