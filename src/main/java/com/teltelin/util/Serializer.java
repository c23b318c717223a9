package com.teltelin.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Files of the application: serialized objects, bitmaps and the storage folders.
 */
public final class Serializer {

	private Serializer() {
	}

	/** The object stored in the file; null when it cannot be read. */
	public static Object readObject(String path) {
		FileInputStream fileIn = null;
		ObjectInputStream in = null;
		try {
			fileIn = new FileInputStream(path);
			in = new ObjectInputStream(fileIn);
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Logger.warn("Serializer:readObject " + path + " " + e);
			return null;
		} finally {
			close(in);
			close(fileIn);
		}
	}

	/** Stores the object in the file; false when it could not. */
	public static boolean writeObject(String path, Serializable object) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(object);
			return true;
		} catch (IOException e) {
			Logger.warn("Serializer:writeObject " + path + " " + e);
			return false;
		} finally {
			close(out);
		}
	}

	/** True for an existing file that is not empty. */
	public static boolean hasContent(String path) {
		File file = new File(path);
		return file.isFile() && file.length() > 0;
	}

	public static File getFile(String directory, String name) {
		File dir = new File(directory);
		dir.mkdirs();
		return new File(dir, name);
	}

	/** The application's folder on external storage, else its private files folder. */
	public static File getExternalStorageDir() {
		File dir = TeltelinApplication.getInstance().getAppContext().getExternalFilesDir(null);
		return dir != null ? dir : TeltelinApplication.getInstance().getAppContext().getFilesDir();
	}

	public static File getExternalMediaFolder() {
		File dir = TeltelinApplication.getInstance().getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return dir != null ? dir : getExternalStorageDir();
	}

	public static String getStoragePath() {
		return getExternalStorageDir().getPath();
	}

	/** Writes the bitmap as JPEG; a relative name goes into the storage folder. Returns the path, null on failure. */
	public static String saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(getExternalStorageDir(), path);
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getPath();
		} catch (IOException e) {
			Logger.warn("Serializer:saveBitmap " + file + " " + e);
			return null;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Logger.warn("Serializer:close " + e);
			}
		}
	}
}
