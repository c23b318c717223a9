package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.core.services.chat.model.KandyTransferProgress;

import java.util.UUID;

/**
 * Represents file message media item.
 */
public interface IKandyFileItem extends IKandyMediaItem {
	
	/**
	 * Returns the local file thumbnail URI. 
	 * @return the file thumbnail Uri, or null if not available.
	 */
	Uri getLocalThumbnailUri();
	
	/**
	 * Returns content of file.
	 * @return the file content Uri and return null if not available.
	 */
	Uri getLocalDataUri();
	
	/**
	 * Returns file extension.
	 * @return file extension.
	 */
	String getFileExtension();
	
	/**
	 * Returns time value when the file was created.
	 * @return file creation time.
	 */
	long getDateAdded();
	
	/**
	 * Returns time value when the file was modified.
	 * @return file modification time.
	 */
	long getDateModified();
	
	/**
	 * Returns size of file data.
	 * @return size of file data.
	 */
	long getMediaSize();
	
	/**
	 * Returns title of file.
	 * @return title of file.
	 */
	String getTitle();

	/**
	 * Returns name of file.
	 * @return name of file.
	 */
	String getDisplayName();

    /**
     * Get server uuid, available as result of upload to server.
     *
     * @return server uuid
     */
    UUID getServerUUID();

    /**
     * Sets the uuid that getServerUUID returns. Per that getter, the value exists only once the
     * data has been uploaded to the server, so it is filled in after upload and not by whoever
     * builds the item.
     */
    void setServerUUID(final UUID serverUUID);

    /**
     * Get data download, change state during progress data downloading
     *
     * @return object which has state and will be update together with state.
     */
    KandyTransferProgress getTransferProgress();
}
