/* Stand-in for the org.webrtc Java API of the WebRTC media engine (not served by any registry): signalling and track state only, no media. */
package org.webrtc;

public class AudioSource {
}
