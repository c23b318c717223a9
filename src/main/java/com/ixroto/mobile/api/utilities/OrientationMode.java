package com.ixroto.mobile.api.utilities;

/**
 * How the camera orientation of the local video is chosen.
 */
public enum OrientationMode {
	/** The orientation follows the status bar (the screen rotation). */
	CAMERA_ORIENTATION_USES_STATUS_BAR,
	/** The orientation is set only through rotateCameraOrientationToPosition. */
	CAMERA_ORIENTATION_USES_NONE
}
