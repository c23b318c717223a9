/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps, outside code and a map
 * renderer, not served by a registry): a support fragment whose view is an empty, plain-coloured
 * area in place of the map, and which hands out its GoogleMap.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public final GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(0xD8, 0xE4, 0xC8));
		return view;
	}
}
