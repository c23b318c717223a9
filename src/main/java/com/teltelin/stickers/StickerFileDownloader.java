/*
 * Downloads one URL into a file on the calling thread and returns whether the file was written.
 * The body goes to a sibling ".part" file and is renamed onto the target only after the whole
 * stream is read, so a failed fetch never creates the target file.
 */
package com.teltelin.stickers;

import com.teltelin.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one file, on the calling thread. The file appears only when complete.
 */
public final class StickerFileDownloader {

	private StickerFileDownloader() {
	}

	public static boolean download(String url, File file) {
		File folder = file.getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
		File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status but 200 counts as failure: the IOException takes the catch path, which
			// logs the URL and deletes the partial file.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			// The result is the rename's own outcome, so a complete download that cannot be
			// renamed still reports false.
			return part.renameTo(file);
		} catch (IOException e) {
			Logger.instance.error(StickerManager.TAG + ":download " + url + " failed " + e);
			part.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
