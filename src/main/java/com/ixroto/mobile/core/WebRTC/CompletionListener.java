package com.ixroto.mobile.core.WebRTC;

/**
 * Called once when a waited-for WebRTC event (ICE gathering) completes.
 */
public interface CompletionListener {

	public void onComplete();
}
