package com.ixroto.mobile.api.utilities;

/**
 * Screen orientation given to rotateCameraOrientationToPosition. The ordinal times 90 is the
 * rotation in degrees, so the order must stay.
 */
public enum ScreenOrientation {
	PORTRAIT, REVERSE_PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE
}
