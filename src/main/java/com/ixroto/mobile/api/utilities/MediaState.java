package com.ixroto.mobile.api.utilities;

/**
 * Media state of a call as seen by the application.
 */
public class MediaState {
	public boolean localAudio;
	public boolean localVideo;
	public boolean remoteVideo;
	public int captureDevicePosition;
	public Constants.AudioOutRoute audioRoute;
}
