package com.ixroto.mobile.core.WebRTC.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.MediaConstraints;

/**
 * SDP rewriting and media helpers of the WebRTC calls.
 */
public class Utils {

	private Utils() {
	}

	public static boolean sdpContainsVideoMline(String sdp) {
		return sdp != null && sdp.contains("m=video");
	}

	/** Removes the a=crypto lines with tag 0. */
	public static String removeCryptoZeroLines(String sdp) {
		return sdp.replaceAll("(?m)^a=crypto:0 .*(\r?\n|$)", "");
	}

	/** Removes the rtx payload types from the m= lines, with their rtpmap and fmtp lines. */
	public static String removeRTXCodec(String sdp) {
		List<String> rtx = new ArrayList<String>();
		for (String line : sdp.split("\r?\n")) {
			if (line.startsWith("a=rtpmap:") && line.toLowerCase().contains(" rtx/")) {
				rtx.add(line.substring(9, line.indexOf(' ')));
			}
		}
		for (String payload : rtx) {
			sdp = sdp.replaceAll("(?m)^(m=\\S+ \\S+ \\S+(?: \\d+)*) " + payload + "\\b", "$1")
					.replaceAll("(?m)^a=(rtpmap|fmtp|rtcp-fb):" + payload + " .*(\r?\n|$)", "");
		}
		return sdp;
	}

	/**
	 * Audio is always received. Video is received when sent, or when the call is not limited to a
	 * single (audio) m= line.
	 */
	public static MediaConstraints createMediaConstraints(boolean video, boolean singleMLine) {
		MediaConstraints constraints = new MediaConstraints();
		constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
		constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(video || !singleMLine)));
		return constraints;
	}

	/**
	 * The SDP without the remote video track: its ssrc lines are dropped and it stops sending.
	 * With draft07 the video level stays (recvonly or inactive); otherwise it is rejected (port 0).
	 */
	public static String modifySDPToRemoveVideoTrack(String sdp, boolean draft07) {
		List<String> parts = SDPParser.split(sdp);
		StringBuilder result = new StringBuilder();
		for (String part : parts) {
			if (part.startsWith("m=video ")) {
				part = part.replaceAll("(?m)^a=(ssrc|msid):.*(\r?\n|$)", "");
				if (draft07) {
					part = part.replaceAll("(?m)^a=sendrecv$", "a=recvonly").replaceAll("(?m)^a=sendonly$", "a=inactive");
					if (!part.matches("(?s).*\na=(recvonly|inactive)\r?(\n.*|$)")) {
						part = part.replaceFirst("(\r?\n)", "$1a=recvonly$1");
					}
				} else {
					part = part.replaceFirst("^m=video \\d+", "m=video 0");
				}
			}
			result.append(part);
		}
		return result.toString();
	}

	/**
	 * A mid-call offer must keep the m= lines already negotiated: a level of the local SDP that
	 * the offer lacks is added back rejected (port 0).
	 */
	public static String mungeSDP(String localSdp, String remoteSdp) {
		if (localSdp == null || remoteSdp == null) {
			return remoteSdp;
		}
		String lineEnd = remoteSdp.contains("\r\n") ? "\r\n" : "\n";
		StringBuilder result = new StringBuilder(remoteSdp);
		if (!remoteSdp.endsWith("\n")) {
			result.append(lineEnd);
		}
		List<String> local = SDPParser.split(localSdp);
		for (int i = 1; i < local.size(); i++) {
			String[] mline = local.get(i).split("\r?\n")[0].split(" ");
			if (!remoteSdp.contains(mline[0] + " ") && mline.length > 3) {
				result.append(mline[0]).append(" 0 ").append(mline[2]).append(' ').append(mline[3]).append(lineEnd)
						.append("a=inactive").append(lineEnd);
			}
		}
		return result.toString();
	}

	/** Sets every connection address to 0.0.0.0 (hold as in RFC 2543). */
	public static String changeIPValuesToZeroForHold(String sdp) {
		return sdp.replaceAll("c=IN IP4 [0-9.]+", "c=IN IP4 0.0.0.0");
	}

	/**
	 * The natural orientation of the device: Configuration.ORIENTATION_LANDSCAPE when the screen
	 * is landscape at rotation 0 or 180 (or portrait at 90 or 270), else ORIENTATION_PORTRAIT.
	 */
	public static int getDeviceDefaultOrientation() {
		WindowManager windowManager = (WindowManager) Globals.applicationContext.getSystemService(Context.WINDOW_SERVICE);
		int rotation = windowManager.getDefaultDisplay().getRotation();
		int orientation = Globals.applicationContext.getResources().getConfiguration().orientation;
		boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		if ((!turned && orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| (turned && orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		return Configuration.ORIENTATION_PORTRAIT;
	}
}
