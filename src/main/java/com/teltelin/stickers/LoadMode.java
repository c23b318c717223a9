/*
 * Selects which packages LoadPackagesTask reads: only popup-visible ones whose files are all
 * downloaded, or every stored package.
 */
package com.teltelin.stickers;

enum LoadMode {
	
	POPUP_VISIBLE,
	
	ALL
}
