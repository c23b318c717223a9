package com.ixroto.mobile.core.WebRTC.utils;

/**
 * Media state of a WebRTC call, read from its tracks and SDPs.
 */
public class WebRTCMediaState {
	public boolean localAudio;
	public boolean localVideo;
	public boolean remoteVideo;
	public boolean remoteMute;
	public int captureDevicePosition;
}
