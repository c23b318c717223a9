/* Stand-in for the org.webrtc Java API of the WebRTC media engine (not served by any registry): signalling and track state only, no media. */
package org.webrtc;

/** Takes DTMF tones for an audio track that is being sent; no audio is played. */
public class DTMFSender {
	private static final String VALID_TONES = "0123456789*#ABCDabcd,";

	private final AudioTrack track;
	private final PeerConnection peerConnection;
	private boolean disposed;

	DTMFSender(AudioTrack track, PeerConnection peerConnection) {
		this.track = track;
		this.peerConnection = peerConnection;
	}

	/** True while the track is sent and the remote side accepts telephone-event. */
	public boolean canInsertDTMF() {
		return !disposed && !track.isDisposed() && peerConnection.isSending(track)
				&& peerConnection.remoteAccepts("telephone-event");
	}

	/** Durations follow the engine's limits: 40 to 6000 ms a tone, at least 30 ms apart. */
	public boolean insertDTMF(String tones, int duration, int interToneGap) {
		if (!canInsertDTMF() || duration < 40 || duration > 6000 || interToneGap < 30) {
			return false;
		}
		for (char c : tones.toCharArray()) {
			if (VALID_TONES.indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	public void dispose() {
		disposed = true;
	}
}
