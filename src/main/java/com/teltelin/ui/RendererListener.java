package com.teltelin.ui;

import com.teltelin.call.VideoStream;

/**
 * Told when the video stream drawn by a VideoDestination changes; null when it stopped
 */
public interface RendererListener {

	void onStreamChanged(VideoStream stream);
}
