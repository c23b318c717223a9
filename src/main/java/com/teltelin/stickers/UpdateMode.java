/*
 * Chooses what UpdateStickersTask downloads after storing new packages: incomplete auto-download
 * packages, or every newly received one.
 */
package com.teltelin.stickers;

public enum UpdateMode {

	AUTO,
	
	RECENTLY_PURCHASED
}
