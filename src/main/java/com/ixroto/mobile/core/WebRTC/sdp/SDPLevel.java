package com.ixroto.mobile.core.WebRTC.sdp;

/**
 * One media level (m= section) of an SDP. Values that the SDP lacks are empty strings.
 */
public class SDPLevel {
	/** "audio", "video", ... */
	public String type = "";
	public String port = "";
	/** sendrecv (the default), sendonly, recvonly or inactive. */
	public String direction = "";
	/** Connection address of the level, else of the session. */
	public String ip = "";
	/** Key of the first a=crypto line. */
	public String cryptoKey = "";
}
