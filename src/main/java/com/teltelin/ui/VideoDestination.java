package com.teltelin.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.SurfaceView;
import android.view.View;

import com.teltelin.call.AudioCall;
import com.teltelin.call.VideoSink;
import com.teltelin.comm.message.VideoFrame;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the far end's video goes: a surface of the call screen. While started it receives the
 * call's frames; a frame that is a picture (JPEG or PNG) is drawn filling a plain surface, turned
 * a quarter clockwise on a portrait screen, other encodings need the native video renderer, which
 * cannot be had. The first drawn frame, and every change of the view, tell the view listeners
 * where the video lies (in portrait in the view's coordinates turned back: x is the view's y, y
 * minus its x).
 */
public final class VideoDestination implements VideoSink<VideoFrame> {

	private final View view;
	private final AudioCall call;
	private final CopyOnWriteArrayList<VideoViewListener> viewListeners = new CopyOnWriteArrayList<VideoViewListener>();
	private final CopyOnWriteArrayList<VideoPreviewHelper> previews = new CopyOnWriteArrayList<VideoPreviewHelper>();
	private RendererListener rendererListener;
	private boolean portrait = true;
	private int frameWidth;
	private int frameHeight;

	public VideoDestination(View view, AudioCall call) {
		this.view = view;
		this.call = call;
	}

	public void init() {
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				tellSize();
			}
		});
	}

	public void start() {
		call.addVideoViewer(this);
	}

	public void stop() {
		call.removeVideoViewer(this);
		if (rendererListener != null) {
			rendererListener.onStreamChanged(null);
		}
	}

	public void release() {
		viewListeners.clear();
		previews.clear();
		rendererListener = null;
	}

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
		tellSize();
	}

	/**
	 * The screen turned: the video keeps the placement the screen set (setPortrait), which its overlays are
	 * placed by, and the listeners hear the display's rotation
	 */
	public void setOrientation(int orientation) {
		tellSize();
		int rotation = view.getDisplay() == null ? 0 : 90 * view.getDisplay().getRotation();
		for (VideoViewListener listener : viewListeners) {
			listener.onRotation(rotation);
		}
	}

	public void addVideoViewListener(VideoViewListener listener) {
		viewListeners.addIfAbsent(listener);
	}

	public void removeVideoViewListener(VideoViewListener listener) {
		viewListeners.remove(listener);
	}

	public void addPreviewHelper(VideoPreviewHelper helper) {
		previews.addIfAbsent(helper);
	}

	public void removePreviewHelper(VideoPreviewHelper helper) {
		previews.remove(helper);
	}

	public void setRendererListener(RendererListener listener) {
		rendererListener = listener;
	}

	@Override
	public void onFrame(VideoFrame frame) {
		byte[] data = frame.getData();
		Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (picture == null || !(view instanceof SurfaceView)) {
			return;
		}
		boolean sizeChanged = picture.getWidth() != frameWidth || picture.getHeight() != frameHeight;
		frameWidth = picture.getWidth();
		frameHeight = picture.getHeight();
		Canvas canvas = ((SurfaceView) view).getHolder().lockCanvas();
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);
			Matrix matrix = fit();
			matrix.postRotate(portrait ? 90 : 0);
			canvas.drawBitmap(picture, matrix, null);
			((SurfaceView) view).getHolder().unlockCanvasAndPost(canvas);
		}
		if (sizeChanged) {
			view.post(new Runnable() {
				@Override
				public void run() {
					tellSize();
				}
			});
		}
	}

	/** The frame filling the view, in portrait the view turned back */
	private Matrix fit() {
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, frameWidth, frameHeight), portrait ? new RectF(0, -view.getWidth(), view.getHeight(), 0)
				: new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.FILL);
		return matrix;
	}

	final void tellSize() {
		if (frameWidth == 0 || view.getWidth() == 0) {
			return;
		}
		for (VideoViewListener listener : viewListeners) {
			listener.onVideoSizeCalculated(fit(), frameWidth, frameHeight, view.getWidth(), view.getHeight());
		}
		for (VideoPreviewHelper preview : previews) {
			preview.setPortrait(portrait);
		}
	}
}
