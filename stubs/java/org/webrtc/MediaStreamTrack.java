/* Stand-in for the org.webrtc Java API of the WebRTC media engine (not served by any registry): signalling and track state only, no media. */
package org.webrtc;

public class MediaStreamTrack {
	private final String id;
	private boolean enabled = true;
	private boolean disposed;

	MediaStreamTrack(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	public boolean enabled() {
		return enabled;
	}

	/** Fails once the track is disposed. */
	public boolean setEnabled(boolean enable) {
		if (disposed) {
			return false;
		}
		enabled = enable;
		return true;
	}

	public void dispose() {
		disposed = true;
	}

	boolean isDisposed() {
		return disposed;
	}
}
