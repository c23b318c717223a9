/* Stand-in for the org.webrtc Java API of the WebRTC media engine (not served by any registry): signalling and track state only, no media. */
package org.webrtc;

public class VideoSource {
	private final VideoCapturer capturer;
	private boolean stopped;

	VideoSource(VideoCapturer capturer) {
		this.capturer = capturer;
	}

	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void dispose() {
		stopped = true;
	}
}
