/*
 * Plain HTTP request type built by HttpRequestHelper.create. Every connectivity query it overrides
 * returns false, so the signup and Wi-Fi-only checks of the base wrapper never apply to it.
 */
package com.ixroto.kandy.communication;

public class KandyHttp extends KandyHttpClientWrapper {

	public KandyHttp() {}
	
	public KandyHttp(String baseUrl, String path) {
		super(baseUrl, path);
	}

	@Override
	public boolean isUserSignup() {
		return false;
	}

	@Override
	public boolean isWifiOnly() {
		return false;
	}

	@Override
	public boolean isConnectedThruWifi() {
		return false;
	}

	@Override
	public boolean isWifiOnlyActivatedAndValid(String username) {
		return false;
	}

	@Override
	public boolean isWifiOnlyOnRegistration() {
		return false;
	}

}
