package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Result of a WebRTC operation: the local SDP on success, an error on failure.
 */
public interface WebRTCHandler {

	public void onSuccess(String sdp);

	public void onFail(MobileError error);
}
