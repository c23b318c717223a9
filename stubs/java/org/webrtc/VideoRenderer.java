/* Stand-in for the org.webrtc Java API of the WebRTC media engine (not served by any registry): signalling and track state only, no media. */
package org.webrtc;

public class VideoRenderer {
	/** A decoded frame; the stand-in only carries its size. */
	public static class I420Frame {
		public final int width;
		public final int height;

		public I420Frame(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public interface Callbacks {
		void renderFrame(I420Frame frame);
	}

	final Callbacks callbacks;

	public VideoRenderer(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void dispose() {
	}

	/** Hands a frame back after renderFrame; the stand-in holds no frame buffers. */
	public static void renderFrameDone(I420Frame frame) {
	}
}
