/*
 * Keeps a websocket connection to the notification URL and forwards its events to the
 * NotificationEngine. connect runs on a ThreadDispatcher task. A timeout posted on a Handler turns
 * a slow connect into an error. onDisconnected and onErrorReceived share one retry counter that
 * onConnected resets, and they call connect again until the counter is used up. While connected, a
 * Timer sends a keep-alive frame every 10 seconds. Incoming messages and the final failure reach
 * the engine through the dispatcher.
 */
package com.ixroto.mobile.core.NotificationEngine.websocket;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationComponentInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;

public class WebsocketComponent implements NotificationComponentInterface {

	/**
	 * Retry count shared by onDisconnected and onErrorReceived; 0 after a successful connect, and
	 * set to 15 by disconnect so that later callbacks start no reconnect.
	 */
	private int counter = 0;
	private NotificationEngine engine;
	private static final String TAG = "NotificationManager.WebsocketComponent";
	private ThreadDispatcher threadDispatcher;
	private static final int CONNECTION_TIMEOUT = 8000;

	/**
	 * While set, isConnecting reports true, so a connect call made during the wait only logs
	 * instead of starting a second attempt.
	 */
	private Runnable timeoutRunnable;

	private Handler socketHandler;

	private WebSocketClient socket;

	Timer keepAliveTimer;

	public WebsocketComponent(NotificationEngine notificationEngine) {
		engine = notificationEngine;
		threadDispatcher = new ThreadDispatcher();
		// new Handler() binds to the Looper of the constructing thread, so timeouts run on that
		// thread, and the constructor needs a thread that has a Looper.
		socketHandler = new Handler();
	}

	/**
	 * Cancels any earlier timer first, so reconnects do not stack several keep-alive timers. The
	 * first frame is sent at once, then one every time seconds.
	 */
	private void sendKeepAlive(int time) {
		if (keepAliveTimer != null) {
			keepAliveTimer.cancel();
		}
		keepAliveTimer = new Timer();
		keepAliveTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (isConnected()) {
					// The frame goes out only while the socket is open, so ticks during a
					// reconnect send nothing.
					byte[] message = new byte[9];

					socket.send(message);
				}
			}
		}, 0, time * 1000);
	}

	/**
	 * Method for connecting to notification server. If connection can not be
	 * established in {@value #CONNECTION_TIMEOUT} milliseconds, it restarts
	 * itself repeatedly.
	 *
	 */
	@Override
	public void connect() {

		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {

				// Having no network counts as a disconnect after the connect timeout, so it uses up
				// a retry through onDisconnected as a timed-out connect would.
				if (!NetworkUtility.getInstance().isNetworkAvailable()) {

					timeoutRunnable = new Runnable() {
						@Override
						public void run() {
							timeoutRunnable = null;
							onDisconnected();
						}
					};
					socketHandler.postDelayed(timeoutRunnable, CONNECTION_TIMEOUT);
				} else if (isConnecting()) {
					LogManager.log(Constants.LogLevel.INFO, TAG,
							"connect() :: Socket is already connecting "
									+ Config.getNotificationUrl());
				} else if (isConnected()) {
					LogManager.log(Constants.LogLevel.INFO, TAG,
							"connect() :: Socket is already connected "
									+ Config.getNotificationUrl());
				} else {
					LogManager.log(Constants.LogLevel.INFO, TAG,
							"connect() :: Socket is trying to connect to "
									+ Config.getNotificationUrl());

					// A new client is created for each attempt, and the reference held in socket
					// is replaced by it.
					socket = createWebsocket();

					// Check if the protocol scheme is secure.
					if (Config.securedWSProtocol) {

						try {
							SSLContext sslContext = SSLContext
									.getInstance("TLS");

							// Check if the certificate property file is provided.
							if (Config.certificateValues != null) {

								// The same key store gives both the client key and the trusted
								// certificates.
								KeyStore keyStore = KeyStore
										.getInstance(Config.certificateValues.STORE_TYPE);
								FileInputStream keyStoreStream = new FileInputStream(
										Config.certificateValues.KEY_STORE_FILE);
								try {
									keyStore.load(
											keyStoreStream,
											Config.certificateValues.STORE_PASSWORD
													.toCharArray());
								} finally {
									keyStoreStream.close();
								}

								KeyManagerFactory keyManagerFactory = KeyManagerFactory
										.getInstance("X509");
								keyManagerFactory
										.init(keyStore,
												Config.certificateValues.KEY_PASSWORD
														.toCharArray());

								// Trust the certificates of the key store.
								TrustManagerFactory trustManagerFactory = TrustManagerFactory
										.getInstance("X509");
								trustManagerFactory.init(keyStore);

								sslContext.init(
										keyManagerFactory.getKeyManagers(),
										trustManagerFactory.getTrustManagers(),
										null);
							} else {
								// Null arguments make the SSL context use the default key and
								// trust managers.
								sslContext.init(null, null, null);
							}

							SSLSocketFactory sslSocketFactory = sslContext
									.getSocketFactory();
							socket.setSocket(sslSocketFactory.createSocket());

						} catch (Exception e) {
							// After a setup failure the connection still goes ahead with whatever
							// socket was set before the exception.
							LogManager
									.log(Constants.LogLevel.ERROR,
											TAG,
											"Secure WebSocket connection can not be established: "
													+ e.getLocalizedMessage());
						}
					}

					// If onConnected has not cancelled this within 8000 ms, it reports an error
					// and closes the socket. It is set before connecting, so that a fast
					// onConnected finds and cancels it.
					timeoutRunnable = new Runnable() {
						@Override
						public void run() {

							socket.onError(new Exception(
									"Socket connection timeout"));
							socket.close();
						}
					};
					// The timeout calls socket.onError, which goes to onErrorReceived and from
					// there to a retry, and then closes the socket.
					socketHandler.postDelayed(timeoutRunnable,
							CONNECTION_TIMEOUT);
					socket.connect();
				}
			}
		});
	}

	/**
	 * Method for creating websocket.
	 *
	 * @return The websocket client instance.
	 *
	 */
	public WebSocketClient createWebsocket() {
		return WebSocketConnector.createWebsocket(WebsocketComponent.this);
	}

	@Override
	public synchronized void disconnect() {

		// Any later onDisconnected is silent, since 15 fails both its retry and its final-error
		// checks.
		counter = 15;

		LogManager.log(Constants.LogLevel.INFO, TAG,
				"disconnect() :: Socket is trying to disconnect");
		if (isConnected()) {
			socket.close();

			// Reported here directly, because the counter set above keeps onDisconnected from
			// telling the engine.
			engine.onDisconnected();
		} else {
			LogManager.log(Constants.LogLevel.INFO, TAG,
					"socket is not disconnected because it is not connected");
		}
		if (keepAliveTimer != null) {
			keepAliveTimer.cancel();
		}
	}

	@Override
	public boolean isConnected() {
		return socket != null && socket.getReadyState() == WebSocket.READYSTATE.OPEN;
	}

	public boolean isConnecting() {
		// A pending timeout, whether waiting for a network or for a connect, counts as connecting
		// even before a socket exists.
		return timeoutRunnable != null
				|| (socket != null && socket.getReadyState() == WebSocket.READYSTATE.CONNECTING);
	}

	@Override
	public synchronized void onConnected() {
		// A later drop starts again with a fresh set of ten retries and tells the engine once
		// more.
		counter = 0;
		socketHandler.removeCallbacks(timeoutRunnable);
		timeoutRunnable = null;
		sendKeepAlive(10);
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"onConnect() :: Socket is connected successfully");

		engine.onConnected();
	}

	@Override
	public synchronized void onDisconnected() {

		// Only the first drop after a connect tells the engine, so retries do not report repeated
		// disconnects.
		if (counter == 0) {
			engine.onDisconnected();

		}

		// Counter values 0 to 9 reconnect, which is ten tries. With 10 the check fails and the
		// counter becomes 11, so the final error is raised once; later calls do nothing.
		if (counter++ < 10) {
			connect();
		} else if (counter == 11) {
			// Raised with the counter at 11, onErrorReceived skips the retry and passes the
			// failure to the engine.
			onErrorReceived(new MobileException(
					12,
					"Websocket connection could not be recovered"));
		}
	}

	@Override
	public synchronized void onErrorReceived(final MobileException exception) {
		LogManager.log(Constants.LogLevel.ERROR, TAG,
				"WebSocketComponent error occurred : " + exception.getMessage());

		socketHandler.removeCallbacks(timeoutRunnable);
		timeoutRunnable = null;

		// Shares the counter with onDisconnected, so errors and drops together use up the same ten
		// retries.
		if (counter++ < 10) {

			connect();
		} else {

			// The engine learns of the failure on the dispatcher, not on the socket or Handler
			// thread that reported it.
			threadDispatcher.dispatchTask(new Runnable() {

				@Override
				public void run() {

					engine.onFailedWithError(exception);
				}
			});
		}
	}

	@Override
	public void onMessageReceived(final String response) {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"onMessageReceived(String response) :: Method invoked");

		// The engine is called on the dispatcher, not on the thread that delivered the websocket
		// callback.
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				engine.onMessageReceived(response);
			}
		});
	}
}
