/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps, outside code and a map
 * renderer, not served by a registry). The map holds its settings; nothing is drawn.
 */
package com.google.android.gms.maps;

public final class GoogleMap {
	private final UiSettings uiSettings = new UiSettings();

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
