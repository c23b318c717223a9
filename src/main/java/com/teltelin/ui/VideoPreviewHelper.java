package com.teltelin.ui;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.teltelin.call.AudioCall;
import com.teltelin.call.VideoFeature;
import com.teltelin.call.VideoRecorder;
import com.teltelin.call.VideoStream;

/**
 * The own camera picture of the video call screen: the recorder shows its preview on the
 * surface; the preview is shown while the call sends video, and the quality icon while video
 * comes in. In a conference the preview is half as large.
 */
public final class VideoPreviewHelper {

	private final SurfaceView preview;
	private final ImageView qualityImage;
	private AudioCall call;
	private VideoRecorder recorder;
	private VideoStream incoming;
	private boolean portrait = true;
	private boolean conference;
	private boolean initialized;

	public VideoPreviewHelper(SurfaceView preview, Activity activity, ImageView qualityImage) {
		this.preview = preview;
		this.qualityImage = qualityImage;
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setCall(AudioCall call) {
		this.call = call;
		refresh();
	}

	public void setVideoRecorder(VideoRecorder recorder) {
		detachRecorder();
		this.recorder = recorder;
		if (recorder != null) {
			recorder.setPreviewDisplay(preview.getHolder());
		}
	}

	public void detachRecorder() {
		if (recorder != null) {
			recorder.setPreviewDisplay(null);
			recorder = null;
		}
	}

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
		refresh();
	}

	public void setConference(boolean conference) {
		this.conference = conference;
		refresh();
	}

	public void setIncomingStream(VideoStream stream) {
		incoming = stream;
	}

	public void refresh() {
		VideoFeature feature = call == null ? null : call.getVideoFeature();
		boolean sending = feature != null && feature.isCapturing();
		preview.setVisibility(sending ? View.VISIBLE : View.INVISIBLE);
		float scale = conference ? 0.5f : 1f;
		preview.setScaleX(scale);
		preview.setScaleY(scale);
		preview.setRotation(portrait ? 0 : 90);
		if (qualityImage != null && incoming == null) {
			qualityImage.setVisibility(View.GONE);
		}
	}

	public void release() {
		detachRecorder();
		call = null;
		incoming = null;
		initialized = false;
	}
}
