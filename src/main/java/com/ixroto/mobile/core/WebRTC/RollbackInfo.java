package com.ixroto.mobile.core.WebRTC;

/**
 * Local SDP and media flags saved before a local offer, to restore them when the offer fails.
 */
public class RollbackInfo {
	public String localSDP;
	public boolean willSendAudio;
	public boolean hasVideoTrack;
	public boolean willSendVideo;
}
