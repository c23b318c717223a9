/*
 * Keeps one eagerly created dispatcher that getInstance returns, and the private constructor
 * prevents any other instance.
 */
package com.ixroto.mobile.core.WebRTC.utils;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Dispatcher shared by the WebRTC observers.
 */
public class WebRTCThreadDispatcher extends ThreadDispatcher {

	private static WebRTCThreadDispatcher instance = new WebRTCThreadDispatcher();

	private WebRTCThreadDispatcher() {
	}

	public static WebRTCThreadDispatcher getInstance() {
		return instance;
	}
}
