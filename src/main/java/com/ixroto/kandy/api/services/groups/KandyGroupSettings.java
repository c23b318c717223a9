package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.port.files.KandyFileSystem;

import java.io.File;

/**
 * The Class KandyGroupSettings.
 */
public class KandyGroupSettings {

	/** Folder with media files inside media folder for group. */
	private static final String GROUP_MEDIA_FOLDER = Kandy.class.getSimpleName() + File.separator + "media";

	/** Default auto download connection type. */
	private ConnectionType autoDownloadGroupImage = ConnectionType.WIFI;
	/**
	 * The default download media path that will be used to store file which
	 * downloaded from group.
	 */
	private File downloadMediaPath = getDefaultDownloadMediaPath();

	/**
	 * Gets the default download media path where group images will be stored. By
	 * default the system file storage will be used with media sub folder.
	 *
	 * @return the default download media path
	 */
	private File getDefaultDownloadMediaPath() {
		// Called from a field initializer, so the default folder is resolved when the settings
		// object is constructed, not when it is first read.
		KandyFileSystem fileSystem = KandyFileSystem.getInstance();
		// The folder is Kandy followed by media, joined with the platform separator, e.g.
		// Kandy/media.
		File downloadMediaPath = fileSystem.getDir(GROUP_MEDIA_FOLDER);
		return downloadMediaPath;
	}

	/**
	 * Gets the auto download group image connection type. By default the image
	 * will be downloaded if WIFI is active.
	 *
	 * @return the auto download group image connection type
	 */
	public ConnectionType getAutoDownloadGroupImageConnectionType() {
		return autoDownloadGroupImage;
	}

	/**
	 * Gets the download media path where downloaded media files will be stored.
	 * By default the system file storage will be used with media sub folder.
	 *
	 * @return the the current download media path where downloaded media files
	 *         will be stored
	 * @see #setDownloadMediaPath(File)
	 */
	public File getDownloadMediaPath() {
		return downloadMediaPath;
	}

	/**
	 * Sets the auto download group image connection type. For example if type
	 * set to {@link ConnectionType#WIFI} the group image for current group will
	 * be downloaded if only WIFI is active. Image will be downloaded on receive
	 * event get message.
	 *
	 * @param autoDownloadType
	 *            the new auto download group image connection type
	 */
	public void setAutoDownloadGroupImageConnectionType(ConnectionType autoDownloadType) {
		// Stored without any check, and null is accepted.
		this.autoDownloadGroupImage = autoDownloadType;
	}

	/**
	 * Sets the download media path. All downloaded messages of groups images
	 * will be stored inside the following path.
	 *
	 * @param downloadMediaPath
	 *            the new download media path
	 * @throws IllegalArgumentException
	 *             if the passed path is file and not a directory
	 */
	public void setDownloadMediaPath(File downloadMediaPath) {
		// isFile is false for a path that does not exist yet, so a new directory path is accepted.
		// A null argument throws NullPointerException here and is never stored.
		if (downloadMediaPath.isFile()) {
			throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
		}

		this.downloadMediaPath = downloadMediaPath;
	}

}
