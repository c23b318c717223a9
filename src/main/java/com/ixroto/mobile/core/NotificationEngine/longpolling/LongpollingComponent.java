/*
 * Receives notifications by repeated HTTP long-polling on a background thread and hands them to
 * the NotificationEngine. connect sets a shared flag and starts the thread if none is running. The
 * thread loops through poll while the flag is set. The first successful poll reports connected,
 * and a failure after a success reports disconnected. Non-empty bodies go to
 * engine.onMessageReceived. disconnect only clears the flag, so polling stops after the request in
 * flight.
 */
package com.ixroto.mobile.core.NotificationEngine.longpolling;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationComponentInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.core.RestManager.RestGetRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.impl.utilities.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.message.BasicNameValuePair;

public class LongpollingComponent implements NotificationComponentInterface {

	/**
	 * Static and volatile so the polling thread sees changes made by connect and disconnect on
	 * other threads; being static, it is shared by every instance, and each constructor resets it
	 * to false.
	 */
	private static volatile boolean startPolling;
	private static final String TAG = "NotificationManager.LongpollingComponent";
	private NotificationEngine engine;
	private Thread thread;
	
	public LongpollingComponent(NotificationEngine notificationEngine) {
		
		startPolling = false;
		engine = notificationEngine;
	}


	@Override
	public void connect() {
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"connect() :: Socket is trying to connect to "
						+ Config.getNotificationUrl());

		startPolling = true;
		// A Thread can be started only once, so each connect after the last poll ended gets a
		// new one.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					pollWhileStarted();
				}
			}, "com.ixroto.mobile.longPolling");
			thread.start();
		}
	}

	/**
	 * Each GET of the notification URL waits up to longPollingTime seconds for the server and
	 * answers one notification message (or nothing). Ten failures in a row end the polling with
	 * an unrecoverable error, as for the websocket.
	 */
	private void pollWhileStarted() {
		// Local to one run of the loop, so onConnected and onDisconnected fire only when the
		// outcome changes between success and failure, not on every poll.
		boolean connected = false;
		int failures = 0;
		while (startPolling) {
			try {
				String message = poll();
				// Resetting on any success means only failures in a row count, e.g. nine failures
				// followed by one success start the count again from zero.
				failures = 0;
				if (!connected) {
					connected = true;
					onConnected();
				}
				// A 204 answer comes back as an empty string and is skipped, as is a body made
				// only of whitespace.
				if (message.trim().length() > 0) {
					onMessageReceived(message);
				}
			} catch (Exception e) {
				onErrorReceived(new MobileException(12, e.getMessage()));
				if (connected) {
					connected = false;
					onDisconnected();
				}
				// The tenth straight failure clears the flag and reports the fatal error without
				// sleeping, so the loop ends. Failures one to nine wait 5 seconds before the next
				// try.
				if (++failures >= 10) {
					startPolling = false;
					engine.onFailedWithError(new MobileException(12, "Long polling could not be recovered"));
				} else {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException interrupted) {
						// An interrupt during the wait ends the loop at once, without reporting a
						// fatal error.
						break;
					}
				}
			}
		}
	}

	private String poll() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Config.getNotificationUrl()).openConnection();
		connection.setConnectTimeout(20000);
		// The read timeout leaves 10 seconds over the time the server may hold the request, e.g.
		// longPollingTime 30 gives 40000 ms.
		connection.setReadTimeout((Config.longPollingTime + 10) * 1000);
		// The REST request is built only to copy its headers onto the connection; the request
		// itself goes through HttpURLConnection.
		RestGetRequest request = RestRequestFactory.createRestGetRequest(
				RestRequestFactory.createRestRequestHttpParameters(), Config.getNotificationUrl());
		for (BasicNameValuePair header : request.getMessageHeader().getMessageHeader()) {
			connection.setRequestProperty(header.getName(), header.getValue());
		}
		try {
			// getResponseCode sends the request and blocks until the server answers or a timeout
			// throws.
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_NO_CONTENT) {
				return "";
			} else if (code != HttpURLConnection.HTTP_OK) {
				throw new MobileException(12, "Long polling answered HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on every path, including the early empty return and thrown errors.
			connection.disconnect();
		}
	}

	@Override
	public void disconnect() {
		// Clears the flag; the polling thread ends after its current request.
		startPolling = false;
		LogManager.log(Constants.LogLevel.INFO, TAG, "disconnect() :: Method call");
		
	}


	@Override
	public boolean isConnected() {

		// Reports the polling flag rather than a live connection, so it stays true while polls are
		// failing and retrying, until disconnect or the tenth failure.
		return startPolling;
	}


	@Override
	public void onConnected() {
		engine.onConnected();
		
	}


	@Override
	public void onDisconnected() {
		engine.onDisconnected();
		
	}


	@Override
	public void onErrorReceived(MobileException exception) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "onErrorReceived()", exception);
	}


	@Override
	public void onMessageReceived(String response) {
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"onMessageReceived() :: Method call");

			engine.onMessageReceived(response);
		
	}

}
