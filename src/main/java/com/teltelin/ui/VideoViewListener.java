package com.teltelin.ui;

import android.graphics.Matrix;

/**
 * Told where the far end's video lies in its view (the matrix maps frame to view coordinates)
 * and how the display turned (degrees, 0 to 270)
 */
public interface VideoViewListener {

	void onVideoSizeCalculated(Matrix videoFrameMatrix, int frameWidth, int frameHeight, int viewWidth, int viewHeight);

	void onRotation(int rotation);
}
