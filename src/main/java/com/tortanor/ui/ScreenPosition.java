/*
 * Three vertical screen positions, whose ordinals run TOP, MIDDLE, BOTTOM.
 */
package com.tortanor.ui;

public enum ScreenPosition {
	TOP,
	MIDDLE,
	BOTTOM;
}
