package com.teltelin.ui;

import android.graphics.Matrix;

/**
 * Told where the far end's video lies in its view: the matrix maps frame to view coordinates
 */
public interface VideoViewListener {

	void onVideoSizeCalculated(Matrix videoFrameMatrix, int frameWidth, int frameHeight, int viewWidth, int viewHeight);
}
