/* Stand-in for the org.webrtc Java API of the WebRTC media engine (not served by any registry): signalling and track state only, no media. */
package org.webrtc;

/** A camera, named by the device it opens. No frames are captured. */
public class VideoCapturer {
	private final String deviceName;

	private VideoCapturer(String deviceName) {
		this.deviceName = deviceName;
	}

	public static VideoCapturer create(String deviceName) {
		return new VideoCapturer(deviceName);
	}
}
