package com.ixroto.mobile.core.WebRTC.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import org.webrtc.VideoRenderer;

/**
 * A view that shows the video of one track: the renderer it hands out receives the track's
 * frames. It stays black until a frame arrives; the local view is mirrored.
 */
public class VideoView extends View implements VideoRenderer.Callbacks {

	private String tag = "VideoView";
	private VideoRenderer videoRenderer;
	private volatile VideoRenderer.I420Frame lastFrame;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized VideoRenderer getVideoRenderer() {
		if (videoRenderer == null) {
			videoRenderer = new VideoRenderer(this);
		}
		return videoRenderer;
	}

	/** Drops the renderer and the shown frame; the next getVideoRenderer makes a new one. */
	public synchronized void resetVideoRenderer() {
		if (videoRenderer != null) {
			videoRenderer.dispose();
			videoRenderer = null;
		}
		lastFrame = null;
		postInvalidate();
	}

	public void setMirror(final boolean mirror) {
		post(new Runnable() {
			@Override
			public void run() {
				setScaleX(mirror ? -1f : 1f);
			}
		});
	}

	public void setTAG(String tag) {
		this.tag = tag;
	}

	@Override
	public void renderFrame(VideoRenderer.I420Frame frame) {
		if (lastFrame == null || lastFrame.width != frame.width || lastFrame.height != frame.height) {
			LogManager.log(Constants.LogLevel.TRACE, tag, "frame size " + frame.width + "x" + frame.height);
		}
		lastFrame = frame;
		VideoRenderer.renderFrameDone(frame);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
	}
}
