/*
 * Edits SDP text through SDPParser.split, whose part 0 is the session part and whose later parts
 * each start with an m= line. Both public methods rejoin the parts so that only the lines they
 * edit change, and both return null for a null SDP. setPreferredCodecs reorders payload types on
 * audio and video m= lines. checkCyrptoForVideoLevel copies an audio crypto line into a video
 * section that lacks one. codecName maps a payload type to its name from the section's a=rtpmap
 * lines.
 */
package com.ixroto.mobile.core.WebRTC.sdp;

import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts SDPs to the SDK's settings: codec order and the crypto of the video level.
 */
public class SDPAdaptor {

	/**
	 * Orders the payload types of the audio and video m= lines. With a previous local SDP the
	 * order negotiated there is kept; otherwise the codecs of Config.preferredCodecSet come first,
	 * in their order, and the others follow as they were.
	 */
	public String setPreferredCodecs(String sdp, String previousLocalSdp) {
		if (sdp == null) {
			return null;
		}
		List<String> previous = previousLocalSdp == null ? null : SDPParser.split(previousLocalSdp);
		List<String> parts = SDPParser.split(sdp);
		// The session part is copied untouched.
		StringBuilder result = new StringBuilder(parts.get(0));
		for (int i = 1; i < parts.size(); i++) {
			String section = parts.get(i);
			int end = section.indexOf('\n');
			String mline = end < 0 ? section : section.substring(0, end);
			String rest = end < 0 ? "" : section.substring(end);
			// The trailing \r of a CRLF line is set aside before splitting and put back
			// afterwards, so the line ending is kept.
			boolean cr = mline.endsWith("\r");
			String[] fields = (cr ? mline.substring(0, mline.length() - 1) : mline).split(" ");
			// Fields 0 to 2 are the media type, port and protocol, and the payload types start at
			// index 3. Other media sections pass through unchanged.
			if (fields.length > 3 && (fields[0].equals("m=audio") || fields[0].equals("m=video"))) {
				List<String> order = new ArrayList<String>();
				String previousSection = findSection(previous, fields[0]);
				if (previousSection != null) {
					// The previous order is read as codec names, not payload numbers, and is then
					// matched by name against this SDP.
					String[] previousFields = previousSection.split("\r?\n")[0].split(" ");
					for (int f = 3; f < previousFields.length; f++) {
						order.add(codecName(previousSection, previousFields[f]));
					}
				} else if (Config.preferredCodecSet != null) {
					if (fields[0].equals("m=audio") && Config.preferredCodecSet.audioCodecs != null) {
						for (CodecSet.AudioCodecType codec : Config.preferredCodecSet.audioCodecs) {
							// The enum constant's name, minus its first three characters, is
							// compared without case to the rtpmap names.
							order.add(codec.name().substring(3));
						}
					} else if (fields[0].equals("m=video") && Config.preferredCodecSet.videoCodecs != null) {
						for (CodecSet.VideoCodecType codec : Config.preferredCodecSet.videoCodecs) {
							order.add(codec.name().substring(3));
						}
					}
				}
				List<String> payloads = new ArrayList<String>();
				// For "m=audio 9 RTP/SAVPF 111 0 8" with order PCMA, opus, payload 8 comes first,
				// then 111, then the leftover 0. Several payloads with the same name keep their
				// original relative order.
				for (String name : order) {
					for (int f = 3; f < fields.length; f++) {
						if (name != null && name.equalsIgnoreCase(codecName(section, fields[f])) && !payloads.contains(fields[f])) {
							payloads.add(fields[f]);
						}
					}
				}
				// Payloads that are unnamed or not in the order follow in their original order, so
				// no payload type is dropped.
				for (int f = 3; f < fields.length; f++) {
					if (!payloads.contains(fields[f])) {
						payloads.add(fields[f]);
					}
				}
				StringBuilder newLine = new StringBuilder(fields[0] + " " + fields[1] + " " + fields[2]);
				for (String payload : payloads) {
					newLine.append(' ').append(payload);
				}
				mline = newLine.append(cr ? "\r" : "").toString();
			}
			result.append(mline).append(rest);
		}
		return result.toString();
	}

	/**
	 * A video level without crypto gets the crypto line of the audio level.
	 */
	public String checkCyrptoForVideoLevel(String sdp) {
		if (sdp == null) {
			return null;
		}
		List<String> parts = SDPParser.split(sdp);
		String audio = findSection(parts, "m=audio");
		String video = findSection(parts, "m=video");
		// The SDP comes back unchanged when it has no audio or no video section, or when the video
		// section already has crypto.
		if (audio == null || video == null || video.contains("a=crypto:")) {
			return sdp;
		}
		// Only the first audio crypto line is copied, ended with the SDP's own line-ending style.
		for (String line : audio.split("\r?\n")) {
			if (line.startsWith("a=crypto:")) {
				String lineEnd = sdp.contains("\r\n") ? "\r\n" : "\n";
				int index = parts.indexOf(video);
				// A video part that does not end in a newline first gets a line end, so the crypto
				// line starts on its own line.
				parts.set(index, video + (video.endsWith("\n") ? "" : lineEnd) + line + lineEnd);
				StringBuilder result = new StringBuilder();
				for (String part : parts) {
					result.append(part);
				}
				return result.toString();
			}
		}
		return sdp;
	}

	private static String findSection(List<String> parts, String mlineStart) {
		if (parts != null) {
			for (int i = 1; i < parts.size(); i++) {
				// Matching the type plus a space keeps "m=audio" from matching a longer type name.
				// The first matching section wins.
				if (parts.get(i).startsWith(mlineStart + " ")) {
					return parts.get(i);
				}
			}
		}
		return null;
	}

	/** The codec name of a payload type ("opus", "PCMU", ...). */
	private static String codecName(String section, String payload) {
		for (String line : section.split("\r?\n")) {
			if (line.startsWith("a=rtpmap:" + payload + " ")) {
				return line.substring(line.indexOf(' ') + 1).split("/")[0];
			}
		}
		// With no rtpmap line, the static payload types 0, 8 and 9 still get names. Any other
		// unmapped payload gives null and ends up among the leftovers.
		return "0".equals(payload) ? "PCMU" : "8".equals(payload) ? "PCMA" : "9".equals(payload) ? "G722" : null;
	}
}
