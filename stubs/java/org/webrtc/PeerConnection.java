/* Stand-in for the org.webrtc Java API of the WebRTC media engine (not served by any registry): signalling and track state only, no media. */
package org.webrtc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Writes SDP offers and answers as text from the local streams added and the remote
 * description, keeps the signalling state (with the engine's allowed transitions), gathers one
 * host candidate per media line and reports the remote stream the remote description announces.
 * Observers are called on the calling thread.
 */
public class PeerConnection {

	public enum IceGatheringState {
		NEW, GATHERING, COMPLETE
	}

	public enum IceConnectionState {
		NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
	}

	public enum SignalingState {
		STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
	}

	public static class IceServer {
		public final String uri;
		public final String username;
		public final String password;

		public IceServer(String uri, String username, String password) {
			this.uri = uri;
			this.username = username;
			this.password = password;
		}
	}

	/**
	 * The stub never calls onIceConnectionChange, onDataChannel or onRenegotiationNeeded, unlike
	 * the engine, which reports connectivity checks, incoming data channels and the need to
	 * renegotiate.
	 */
	public interface Observer {
		void onSignalingChange(SignalingState newState);

		void onIceConnectionChange(IceConnectionState newState);

		void onIceGatheringChange(IceGatheringState newState);

		void onIceCandidate(IceCandidate candidate);

		void onAddStream(MediaStream stream);

		void onRemoveStream(MediaStream stream);

		void onDataChannel(DataChannel dataChannel);

		void onRenegotiationNeeded();
	}

	private static final String[][] AUDIO_CODECS = { { "111", "opus/48000/2" }, { "103", "ISAC/16000" },
			{ "9", "G722/8000" }, { "0", "PCMU/8000" }, { "8", "PCMA/8000" }, { "102", "ILBC/8000" },
			{ "126", "telephone-event/8000" } };
	private static final String[][] VIDEO_CODECS = { { "100", "VP8/90000" }, { "116", "red/90000" },
			{ "117", "ulpfec/90000" }, { "96", "rtx/90000" } };
	private static final SecureRandom random = new SecureRandom();

	private final Observer observer;
	private final boolean dtls;
	private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
	private SessionDescription localDescription;
	private SessionDescription remoteDescription;
	private SignalingState signalingState = SignalingState.STABLE;
	private IceGatheringState iceGatheringState = IceGatheringState.NEW;
	private MediaStream remoteStream;
	private final long sessionId = Math.abs(random.nextLong() % 1000000000000L);
	private int sessionVersion = 1;
	private final String ufrag = token(4);
	private final String pwd = token(24);
	private final String cname = token(16);
	/**
	 * Random bytes stand here, unlike the engine, whose fingerprint is the hash of its DTLS
	 * certificate; no DTLS handshake takes place.
	 */
	private final String fingerprint = fingerprint();
	private final String[] cryptoKeys = { token(40), token(40) };
	/**
	 * No socket is opened on these ports or on address, unlike the engine, which binds the ports
	 * its candidates announce.
	 */
	private final int basePort = 10000 + 2 * random.nextInt(20000);
	private final String address = localAddress();

	/**
	 * The iceServers argument is ignored here, unlike the engine, which uses those servers to
	 * gather reflexive and relay candidates; only host candidates ever appear.
	 */
	PeerConnection(List<IceServer> iceServers, MediaConstraints constraints, Observer observer) {
		this.observer = observer;
		this.dtls = constraints != null && "true".equals(constraints.find("DtlsSrtpKeyAgreement"));
	}

	public boolean addStream(MediaStream stream) {
		if (!localStreams.contains(stream)) {
			localStreams.add(stream);
		}
		return true;
	}

	public void removeStream(MediaStream stream) {
		localStreams.remove(stream);
	}

	public SessionDescription getLocalDescription() {
		return localDescription;
	}

	public SessionDescription getRemoteDescription() {
		return remoteDescription;
	}

	public SignalingState signalingState() {
		return signalingState;
	}

	public DTMFSender createDTMFSender(AudioTrack track) {
		return new DTMFSender(track, this);
	}

	/** Reports one "track" entry for each local track. */
	public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
		// The engine reports many more report types, such as candidate pairs and SSRCs; this stub
		// gives track entries only.
		if (signalingState == SignalingState.CLOSED) {
			return false;
		}
		List<StatsReport> reports = new ArrayList<StatsReport>();
		for (MediaStream stream : localStreams) {
			List<MediaStreamTrack> tracks = new ArrayList<MediaStreamTrack>(stream.audioTracks);
			tracks.addAll(stream.videoTracks);
			for (MediaStreamTrack t : tracks) {
				if (track == null || track == t) {
					reports.add(new StatsReport(t.id(), "track", System.currentTimeMillis(), new StatsReport.Value[] {
							new StatsReport.Value("googTrackId", t.id()),
							new StatsReport.Value("enabled", String.valueOf(t.enabled())) }));
				}
			}
		}
		statsObserver.onComplete(reports.toArray(new StatsReport[reports.size()]));
		return true;
	}

	public void dispose() {
		setSignalingState(SignalingState.CLOSED);
		localStreams.clear();
		remoteStream = null;
	}

	public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
		if (signalingState == SignalingState.CLOSED) {
			sdpObserver.onCreateFailure("PeerConnection is closed");
			return;
		}
		StringBuilder sdp = sessionHeader();
		for (int index = 0; index < 2; index++) {
			String kind = index == 0 ? "audio" : "video";
			MediaStreamTrack track = localTrack(kind);
			String wanted = constraints == null ? null
					: constraints.find(index == 0 ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
			boolean recv = wanted == null ? track != null : "true".equals(wanted);
			boolean negotiated = (localDescription != null && localDescription.description.contains("m=" + kind))
					|| (remoteDescription != null && remoteDescription.description.contains("m=" + kind));
			if (track != null || recv || negotiated) {
				String[][] codecs = index == 0 ? AUDIO_CODECS : VIDEO_CODECS;
				appendSection(sdp, kind, index, codecs, direction(track != null, recv), track, dtls, "actpass");
			}
		}
		sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
	}

	public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
		if (signalingState != SignalingState.HAVE_REMOTE_OFFER && signalingState != SignalingState.HAVE_LOCAL_PRANSWER) {
			sdpObserver.onCreateFailure("No remote offer to answer in state " + signalingState);
			return;
		}
		String remote = remoteDescription.description;
		boolean remoteDtls = remote.contains("a=fingerprint:");
		StringBuilder sdp = sessionHeader();
		int index = 0;
		for (String section : sections(remote)) {
			String[] mline = section.split("\r?\n")[0].substring(2).split(" ");
			String kind = mline[0];
			List<String[]> codecs = new ArrayList<String[]>();
			String[][] supported = "audio".equals(kind) ? AUDIO_CODECS : "video".equals(kind) ? VIDEO_CODECS : new String[0][];
			for (int i = 3; i < mline.length; i++) {
				String name = rtpmap(section, mline[i]);
				for (String[] codec : supported) {
					if (name != null && codec[1].split("/")[0].equalsIgnoreCase(name.split("/")[0])) {
						codecs.add(new String[] { mline[i], name });
					}
				}
			}
			String remoteDirection = direction(section);
			if ("0".equals(mline[1]) || codecs.isEmpty()) {
				sdp.append("m=").append(kind).append(" 0 ").append(mline[2]).append(' ').append(mline[3]).append("\r\n")
						.append("a=mid:").append(kind).append("\r\na=inactive\r\n");
			} else {
				MediaStreamTrack track = localTrack(kind);
				String wanted = constraints == null ? null
						: constraints.find("audio".equals(kind) ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
				boolean send = track != null && (remoteDirection.equals("sendrecv") || remoteDirection.equals("recvonly"));
				boolean recv = !"false".equals(wanted)
						&& (remoteDirection.equals("sendrecv") || remoteDirection.equals("sendonly"));
				appendSection(sdp, kind, index, codecs.toArray(new String[codecs.size()][]), direction(send, recv),
						send ? track : null, remoteDtls, "active");
			}
			index++;
		}
		sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
	}

	public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
		SignalingState next = nextState(true, description);
		if (next == null) {
			sdpObserver.onSetFailure("Local " + description.type.canonicalForm() + " can not be set in state " + signalingState);
			return;
		}
		localDescription = description;
		setSignalingState(next);
		// The engine gathers candidates asynchronously on every usable interface; here exactly one
		// host candidate per media line is reported, all before onSetSuccess.
		if (iceGatheringState == IceGatheringState.NEW) {
			iceGatheringState = IceGatheringState.GATHERING;
			observer.onIceGatheringChange(iceGatheringState);
			int index = 0;
			for (String section : sections(description.description)) {
				String kind = section.substring(2, section.indexOf(' '));
				observer.onIceCandidate(new IceCandidate(kind, index, "candidate:1 1 udp 2122260223 " + address + " "
						+ (basePort + 2 * index) + " typ host generation 0"));
				index++;
			}
			iceGatheringState = IceGatheringState.COMPLETE;
			observer.onIceGatheringChange(iceGatheringState);
		}
		sdpObserver.onSetSuccess();
	}

	public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
		SignalingState next = nextState(false, description);
		if (next == null) {
			sdpObserver.onSetFailure("Remote " + description.type.canonicalForm() + " can not be set in state " + signalingState);
			return;
		}
		remoteDescription = description;
		setSignalingState(next);
		updateRemoteStream(description.description);
		sdpObserver.onSetSuccess();
	}

	/** The local track of the kind is sent under the local description. */
	boolean isSending(MediaStreamTrack track) {
		if (localDescription == null || track != localTrack(track instanceof AudioTrack ? "audio" : "video")) {
			return false;
		}
		for (String section : sections(localDescription.description)) {
			if (section.startsWith("m=" + (track instanceof AudioTrack ? "audio" : "video"))) {
				String direction = direction(section);
				return direction.equals("sendrecv") || direction.equals("sendonly");
			}
		}
		return false;
	}

	boolean remoteAccepts(String codecName) {
		return remoteDescription != null && remoteDescription.description.contains(" " + codecName + "/");
	}

	private SignalingState nextState(boolean local, SessionDescription description) {
		if (description == null || description.description == null || !description.description.startsWith("v=0")
				|| signalingState == SignalingState.CLOSED) {
			return null;
		}
		SignalingState offerState = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
		SignalingState theirOffer = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
		SignalingState prAnswerState = local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER;
		switch (description.type) {
		case OFFER:
			return (signalingState == SignalingState.STABLE || signalingState == offerState) ? offerState : null;
		case PRANSWER:
			return (signalingState == theirOffer || signalingState == prAnswerState) ? prAnswerState : null;
		default:
			return (signalingState == theirOffer || signalingState == prAnswerState) ? SignalingState.STABLE : null;
		}
	}

	private void setSignalingState(SignalingState state) {
		if (state != signalingState) {
			signalingState = state;
			observer.onSignalingChange(state);
		}
	}

	/** Announces the stream made of the media the remote side sends. */
	private void updateRemoteStream(String sdp) {
		boolean audio = false;
		boolean video = false;
		for (String section : sections(sdp)) {
			String[] mline = section.split("\r?\n")[0].split(" ");
			String direction = direction(section);
			if (!"0".equals(mline[1]) && (direction.equals("sendrecv") || direction.equals("sendonly"))) {
				audio |= mline[0].equals("m=audio");
				video |= mline[0].equals("m=video");
			}
		}
		boolean hadAudio = remoteStream != null && remoteStream.audioTracks.size() > 0;
		boolean hadVideo = remoteStream != null && remoteStream.videoTracks.size() > 0;
		if (audio == hadAudio && video == hadVideo) {
			return;
		}
		if (remoteStream != null) {
			MediaStream old = remoteStream;
			remoteStream = null;
			observer.onRemoveStream(old);
		}
		if (audio || video) {
			remoteStream = new MediaStream("remote");
			if (audio) {
				remoteStream.addTrack(new AudioTrack("remote-audio"));
			}
			if (video) {
				remoteStream.addTrack(new VideoTrack("remote-video"));
			}
			observer.onAddStream(remoteStream);
		}
	}

	private MediaStreamTrack localTrack(String kind) {
		for (MediaStream stream : localStreams) {
			LinkedList<? extends MediaStreamTrack> tracks = "audio".equals(kind) ? stream.audioTracks : stream.videoTracks;
			if (!tracks.isEmpty()) {
				return tracks.getFirst();
			}
		}
		return null;
	}

	private StringBuilder sessionHeader() {
		StringBuilder sdp = new StringBuilder();
		sdp.append("v=0\r\no=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 ").append(address)
				.append("\r\ns=-\r\nt=0 0\r\na=msid-semantic: WMS");
		for (MediaStream stream : localStreams) {
			sdp.append(' ').append(stream.label());
		}
		return sdp.append("\r\n");
	}

	private void appendSection(StringBuilder sdp, String kind, int index, String[][] codecs, String direction,
			MediaStreamTrack track, boolean useDtls, String setup) {
		int port = basePort + 2 * index;
		sdp.append("m=").append(kind).append(' ').append(port).append(useDtls ? " UDP/TLS/RTP/SAVPF" : " RTP/SAVPF");
		for (String[] codec : codecs) {
			sdp.append(' ').append(codec[0]);
		}
		sdp.append("\r\nc=IN IP4 ").append(address).append("\r\na=rtcp:").append(port).append(" IN IP4 ").append(address)
				.append("\r\na=candidate:1 1 udp 2122260223 ").append(address).append(' ').append(port)
				.append(" typ host generation 0\r\na=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd).append("\r\n");
		if (useDtls) {
			sdp.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\na=setup:").append(setup).append("\r\n");
		} else {
			sdp.append("a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:").append(cryptoKeys["audio".equals(kind) ? 0 : 1]).append("\r\n");
		}
		sdp.append("a=mid:").append(kind).append("\r\na=").append(direction).append("\r\na=rtcp-mux\r\n");
		for (String[] codec : codecs) {
			sdp.append("a=rtpmap:").append(codec[0]).append(' ').append(codec[1]).append("\r\n");
			if (codec[1].startsWith("rtx/")) {
				sdp.append("a=fmtp:").append(codec[0]).append(" apt=").append(codecs[0][0]).append("\r\n");
			}
		}
		if (track != null) {
			long ssrc = ((long) track.id().hashCode() & 0xffffffffL);
			sdp.append("a=ssrc:").append(ssrc).append(" cname:").append(cname).append("\r\na=ssrc:").append(ssrc)
					.append(" msid:").append(localStreams.get(0).label()).append(' ').append(track.id()).append("\r\n");
		}
	}

	private static List<String> sections(String sdp) {
		List<String> sections = new ArrayList<String>();
		int start = sdp.indexOf("m=");
		while (start >= 0) {
			int end = sdp.indexOf("\nm=", start);
			sections.add(end < 0 ? sdp.substring(start) : sdp.substring(start, end + 1));
			start = end < 0 ? -1 : end + 1;
		}
		return sections;
	}

	private static String direction(String section) {
		for (String direction : new String[] { "sendonly", "recvonly", "inactive" }) {
			if (section.contains("a=" + direction)) {
				return direction;
			}
		}
		return "sendrecv";
	}

	private static String direction(boolean send, boolean recv) {
		return send ? (recv ? "sendrecv" : "sendonly") : (recv ? "recvonly" : "inactive");
	}

	/** The codec of a payload type, from its rtpmap line or the static payload table. */
	private static String rtpmap(String section, String payload) {
		for (String line : section.split("\r?\n")) {
			if (line.startsWith("a=rtpmap:" + payload + " ")) {
				return line.substring(line.indexOf(' ') + 1).trim();
			}
		}
		return "0".equals(payload) ? "PCMU/8000" : "8".equals(payload) ? "PCMA/8000" : "9".equals(payload) ? "G722/8000" : null;
	}

	private static String token(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < length; i++) {
			token.append(chars.charAt(random.nextInt(chars.length())));
		}
		return token.toString();
	}

	private static String fingerprint() {
		StringBuilder fingerprint = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			fingerprint.append(i == 0 ? "" : ":").append(String.format("%02X", random.nextInt(256)));
		}
		return fingerprint.toString();
	}

	private static String localAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
					if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no interface list: fall back to the loopback address
		}
		return "127.0.0.1";
	}
}
