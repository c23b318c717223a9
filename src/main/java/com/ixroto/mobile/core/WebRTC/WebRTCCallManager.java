/*
 * Singleton that holds one PeerConnectionFactory and hands out the peer connections and local
 * media of calls. createWebRTCCall links each new connection and its own PCObserver in both
 * directions. createMediaStream and createVideoTrack build the local tracks. The camera
 * VideoSource is shared state: createVideoTrack keeps it while the same camera is asked for and
 * replaces it otherwise, and stopVideoSources releases it. Every public instance method is
 * synchronized, so these fields change under one lock.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Creates the peer connections of the calls (ICE servers and DTLS from Config) and the local
 * media: one audio track per stream and one camera source shared by the video tracks.
 */
public class WebRTCCallManager {

	private static final String TAG = "WebRTC.WebRTCCallManager";

	private static WebRTCCallManager instance;

	private PeerConnectionFactory factory = new PeerConnectionFactory();
	private VideoSource videoSource;
	/**
	 * -1 matches no camera position, so the next createVideoTrack builds a new source.
	 */
	private int videoSourceCamera = -1;
	/**
	 * Only grows, so the streams get distinct labels: ARDAMS0, ARDAMS1, and so on.
	 */
	private int streamCounter;

	private WebRTCCallManager() {
	}

	public static synchronized WebRTCCallManager getInstance() {
		if (instance == null) {
			instance = new WebRTCCallManager();
		}
		return instance;
	}

	/**
	 * Servers without credentials take the default ICE user name and password.
	 */
	private List<PeerConnection.IceServer> getIceServers() {
		List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
		if (Config.ICEServers != null) {
			for (ICEServers.ICEServer server : Config.ICEServers.getIceServers()) {
				// The defaults replace credentials only when both are empty and the matching
				// default is set. A server with user "" and password "" gets the defaults, while
				// one with only a password keeps its own empty user name.
				boolean noCredential = server.getUsername().length() == 0 && server.getPassword().length() == 0;
				iceServers.add(new PeerConnection.IceServer(server.getUrl(),
						noCredential && Config.defaultICEUsername != null ? Config.defaultICEUsername : server.getUsername(),
						noCredential && Config.defaultICEPassword != null ? Config.defaultICEPassword : server.getPassword()));
			}
		}
		return iceServers;
	}

	public synchronized WebRTCCall createWebRTCCall() {
		MediaConstraints constraints = new MediaConstraints();
		// Config.DTLS becomes the optional constraint value "true" or "false".
		constraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", String.valueOf(Config.DTLS)));
		PCObserver observer = new PCObserver();
		WebRTCCall call = new WebRTCCall(factory.createPeerConnection(getIceServers(), constraints, observer));
		// The observer must exist before the connection is created, so it learns its call only
		// afterwards.
		call.observer = observer;
		observer.setWebRTCCall(call);
		LogManager.log(Constants.LogLevel.TRACE, TAG, "WebRTC call created");
		return call;
	}

	public synchronized MediaStream createMediaStream(boolean audio) {
		MediaStream stream = factory.createLocalMediaStream("ARDAMS" + (streamCounter++));
		if (audio) {
			// Each stream gets a new audio source, and every audio track is labelled ARDAMSa0.
			// Only the stream label differs.
			stream.addTrack(factory.createAudioTrack("ARDAMSa0", factory.createAudioSource(new MediaConstraints())));
		}
		return stream;
	}

	/**
	 * A video track of the camera at the position (a Camera.CameraInfo facing value). The camera
	 * source is reused while the position stays the same.
	 */
	public synchronized VideoTrack createVideoTrack(int cameraPosition) {
		// A new source is built when there is none, when it has stopped, or when another camera is
		// asked for. The old one is released first through stopVideoSources.
		if (videoSource == null || videoSource.isStopped() || videoSourceCamera != cameraPosition) {
			stopVideoSources();
			MediaConstraints constraints = new MediaConstraints();
			if (Config.videoResoultion != null) {
				// For RESOLUTION_640x480, "640x480" splits into maxWidth 640 and maxHeight 480.
				String[] size = Config.videoResoultion.getDescription().split("x");
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", size[0]));
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", size[1]));
			}
			if (Config.fps != null) {
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", Config.fps));
			}
			// Position 1 gives "Camera 1, Facing front". Any other value, 0 included, is named as
			// facing back.
			String deviceName = "Camera " + cameraPosition + ", Facing " + (cameraPosition == 1 ? "front" : "back");
			videoSource = factory.createVideoSource(VideoCapturer.create(deviceName), constraints);
			videoSourceCamera = cameraPosition;
		}
		// Each call returns a new track on the shared source, all labelled ARDAMSv0.
		return factory.createVideoTrack("ARDAMSv0", videoSource);
	}

	public synchronized void stopVideoSources() {
		if (videoSource != null) {
			videoSource.stop();
			videoSource.dispose();
			// The source is cleared and the camera reset to -1, so the next createVideoTrack
			// builds a fresh source.
			videoSource = null;
			videoSourceCamera = -1;
		}
	}
}
