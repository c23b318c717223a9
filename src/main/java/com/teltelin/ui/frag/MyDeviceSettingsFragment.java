/*
 * Fills one text view with the device's details when the view is created, and nothing updates it
 * afterwards.
 */
package com.teltelin.ui.frag;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.DeviceIdStore;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;

/**
 * The device the user is registered on: its id, model and system version
 */
public class MyDeviceSettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.my_profile_details, container, false);
		TextView text = (TextView) root.findViewById(ViewIds.my_profile_details_text);
		// The format string gets three arguments in this order: the stored device id, then
		// manufacturer and model joined by one space, then the OS release.
		text.setText(getString(Strings.my_device_details, DeviceIdStore.getDeviceId(), Build.MANUFACTURER + " " + Build.MODEL,
				Build.VERSION.RELEASE));
		return root;
	}
}
