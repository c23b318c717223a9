package com.tortanor.ui;

/**
 * How the device is held, as AccelerometerManager reads it from gravity: the long side upright
 * (PORTRAIT) or lying (LANDSCAPE).
 */
public enum OrientationState {
	PORTRAIT,
	LANDSCAPE
}
