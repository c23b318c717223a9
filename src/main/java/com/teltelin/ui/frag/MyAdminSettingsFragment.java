/*
 * Shows one block of administrator details, built from a string resource and the current
 * configuration values.
 */
package com.teltelin.ui.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;

/**
 * What an administrator checks of this installation: environment, servers and the user
 */
public class MyAdminSettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.my_profile_details, container, false);
		TextView text = (TextView) root.findViewById(ViewIds.my_profile_details_text);
		// Fills the resource's format arguments in this order: the environment, the server address
		// list, the url_teltelin_services setting and the application's username.
		text.setText(getString(Strings.my_admin_details, FeatureFlags.getEnvironment(), FeatureFlags.getServerAddrList(),
				FeatureFlags.getString("url_teltelin_services"), TeltelinApplication.getInstance().getUsername()));
		return root;
	}
}
