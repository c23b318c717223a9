/* Stand-in for the org.webrtc Java API of the WebRTC media engine (not served by any registry): signalling and track state only, no media. */
package org.webrtc;

import java.util.LinkedList;

public class VideoTrack extends MediaStreamTrack {
	private final LinkedList<VideoRenderer> renderers = new LinkedList<VideoRenderer>();

	VideoTrack(String id) {
		super(id);
	}

	public void addRenderer(VideoRenderer renderer) {
		renderers.add(renderer);
	}

	public void removeRenderer(VideoRenderer renderer) {
		renderers.remove(renderer);
	}

	@Override
	public void dispose() {
		renderers.clear();
		super.dispose();
	}
}
