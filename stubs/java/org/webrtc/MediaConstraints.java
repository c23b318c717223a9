/* Stand-in for the org.webrtc Java API of the WebRTC media engine (not served by any registry): signalling and track state only, no media. */
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
	public static class KeyValuePair {
		private final String key;
		private final String value;

		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
	public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();

	/** The value of a key, mandatory entries first; null when absent. */
	String find(String key) {
		for (KeyValuePair pair : mandatory) {
			if (pair.getKey().equals(key)) {
				return pair.getValue();
			}
		}
		for (KeyValuePair pair : optional) {
			if (pair.getKey().equals(key)) {
				return pair.getValue();
			}
		}
		return null;
	}
}
