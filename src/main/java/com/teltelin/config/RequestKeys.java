package com.teltelin.config;

/**
 * JSON keys of the requests sent to the HTTP services.
 */
public final class RequestKeys {
	public static final String ACCESS_TOKEN = "accessToken";
	public static final String CLIENT_ID = "clientId";

	private RequestKeys() {
	}
}
