package com.ixroto.mobile.api.utilities;

/**
 * Screen orientation given to rotateCameraOrientationToPosition. The ordinal times 90 is the
 * rotation in degrees, so the order must stay.
 */
public enum ScreenOrientation {
	PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE
}
