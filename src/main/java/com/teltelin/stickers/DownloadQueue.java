package com.teltelin.stickers;

import android.os.Handler;
import android.os.Looper;

import com.teltelin.comm.transport.Transport;
import com.teltelin.config.FeatureFlags;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the stickers server requests one after another off the main thread. The stickers server
 * lives under url_teltelin_services, at stickers/.
 */
final class DownloadQueue {

	private static Handler mainHandler;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	void add(Runnable request) {
		executor.execute(request);
	}

	/**
	 * A server path or file name becomes a full URL; a full URL stays as it is.
	 */
	static String buildUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String base = FeatureFlags.getString("url_teltelin_services");
		if (!base.endsWith("/")) {
			base += "/";
		}
		return base + "stickers/" + url;
	}

	static synchronized void postToMain(Runnable runnable) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(runnable);
	}

	/**
	 * POSTs the JSON body and returns the reply body; a status other than 200 throws.
	 */
	static String post(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			return Transport.read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
