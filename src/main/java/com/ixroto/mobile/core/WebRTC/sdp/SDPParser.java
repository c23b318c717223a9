/*
 * Cuts an SDP into a session part and one part per m= section, then reads each section's media
 * type, port, direction, first crypto key and connection address into an SDPLevel.
 * getAllMediaLevels parses every part after the first one that split returns. The audio and video
 * lookups return the first level of their type, or null.
 */
package com.ixroto.mobile.core.WebRTC.sdp;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the media levels of an SDP.
 */
public class SDPParser {

	private SDPParser() {
	}

	/**
	 * Splits an SDP at its m= lines. The first element is the session part; each line keeps its
	 * line end.
	 */
	public static List<String> split(String sdp) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		// When the SDP opens with m=, the session part is empty: "m=audio ...\nm=video ..." splits
		// into "", the audio section and the video section.
		int next = sdp.startsWith("m=") ? 0 : sectionStart(sdp, 0);
		while (next >= 0) {
			parts.add(sdp.substring(start, next));
			start = next;
			next = sectionStart(sdp, start);
		}
		parts.add(sdp.substring(start));
		return parts;
	}

	private static int sectionStart(String sdp, int from) {
		int index = sdp.indexOf("\nm=", from);
		// Adding one skips the newline, so each part starts at its m= and the previous part keeps
		// its line end.
		return index < 0 ? -1 : index + 1;
	}

	public static List<SDPLevel> getAllMediaLevels(String sdp) {
		List<SDPLevel> levels = new ArrayList<SDPLevel>();
		List<String> parts = split(sdp);
		String sessionIp = connectionAddress(parts.get(0));
		for (int i = 1; i < parts.size(); i++) {
			String section = parts.get(i);
			SDPLevel level = new SDPLevel();
			// Drops "m=" from the first line, so "m=audio 49170 RTP/AVP 0" gives type audio and
			// port 49170.
			String[] mline = section.split("\r?\n")[0].substring(2).split(" ");
			level.type = mline[0];
			level.port = mline.length > 1 ? mline[1] : "";
			level.direction = "sendrecv";
			for (String line : section.split("\r?\n")) {
				if (line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive") || line.equals("a=sendrecv")) {
					level.direction = line.substring(2);
				} else if (line.startsWith("a=crypto:") && level.cryptoKey.length() == 0 && line.contains("inline:")) {
					String key = line.substring(line.indexOf("inline:") + 7);
					level.cryptoKey = key.split("[ |]")[0];
				}
			}
			String ip = connectionAddress(section);
			level.ip = ip.length() > 0 ? ip : sessionIp;
			levels.add(level);
		}
		return levels;
	}

	public static SDPLevel getAudioMediaLevel(String sdp) {
		return getMediaLevel(sdp, "audio");
	}

	public static SDPLevel getVideoMediaLevel(String sdp) {
		return getMediaLevel(sdp, "video");
	}

	private static SDPLevel getMediaLevel(String sdp, String type) {
		for (SDPLevel level : getAllMediaLevels(sdp)) {
			if (level.type.equals(type)) {
				return level;
			}
		}
		return null;
	}

	private static String connectionAddress(String part) {
		for (String line : part.split("\r?\n")) {
			if (line.startsWith("c=")) {
				String[] fields = line.split(" ");
				return fields[fields.length - 1].split("/")[0];
			}
		}
		return "";
	}
}
