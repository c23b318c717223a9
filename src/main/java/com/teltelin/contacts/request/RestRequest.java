package com.teltelin.contacts.request;

import android.os.Handler;
import android.os.Looper;

import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.teltelin.comm.transport.Transport;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A GET on the services host (url_teltelin_services, the Kandy REST host, with the user's token
 * as key). Requests made during login wait up to SESSION_WAIT_MS for the session's token. The
 * reply envelope {status, message, result} is opened and the result or the error handed on, on
 * the main thread.
 */
public abstract class RestRequest implements Runnable {

	static final long SESSION_WAIT_MS = 5000;

	private static Handler mainHandler;

	/** Path under the API version, such as "/users/devices" */
	protected abstract String getPath();

	protected abstract void onResult(JSONObject result);

	protected abstract void onError(int code, String message);

	@Override
	public final void run() {
		int code;
		String message;
		try {
			String token = waitForToken();
			String host = FeatureFlags.getString("url_teltelin_services");
			if (host.endsWith("/")) {
				host = host.substring(0, host.length() - 1);
			}
			String url = host + "/" + KandyConfig.KANDY_REST_API_VERSION
					+ getPath() + "?key=" + URLEncoder.encode(String.valueOf(token), "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				code = connection.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					JSONObject envelope = new JSONObject(Transport.read(connection.getInputStream()));
					code = envelope.optInt("status", -1);
					message = envelope.optString("message");
					if (code == 0) {
						deliver(envelope.optJSONObject("result"));
						return;
					}
				} else {
					message = "HTTP " + code;
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			code = -1;
			message = String.valueOf(e.getMessage());
		}
		Logger.error(getClass().getSimpleName() + " failed " + code + " " + message);
		final int errorCode = code;
		final String errorMessage = message;
		post(new Runnable() {
			@Override
			public void run() {
				onError(errorCode, errorMessage);
			}
		});
	}

	/** The session's token, once login set it (waits up to SESSION_WAIT_MS; null if it did not) */
	public static String waitForToken() throws InterruptedException {
		long end = System.currentTimeMillis() + SESSION_WAIT_MS;
		String token = KandyCore.getInstance().getSession().getKandyUser().getAccessToken();
		while (token == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			token = KandyCore.getInstance().getSession().getKandyUser().getAccessToken();
		}
		return token;
	}

	private void deliver(final JSONObject result) {
		post(new Runnable() {
			@Override
			public void run() {
				onResult(result == null ? new JSONObject() : result);
			}
		});
	}

	private static synchronized void post(Runnable runnable) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(runnable);
	}
}
