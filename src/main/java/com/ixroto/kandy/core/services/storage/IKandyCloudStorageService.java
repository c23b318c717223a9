package com.ixroto.kandy.core.services.storage;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;

/**
 * The Interface IKandyCloudStorageService.
 */
public interface IKandyCloudStorageService {
	
	/**
	 * Upload file.
	 *
	 * @param fileItem the file item
	 * @param listener the listener
	 */
	public void uploadKandyFile(IKandyFileItem fileItem, KandyUploadProgressListener listener);

	/**
	 * Upload chat message that contains file.
	 *
	 * @param message the message
	 * @param listener the listener
	 */
	public void uploadKandyFile(IKandyMessage message, KandyUploadProgressListener listener);

	/**
	 * Cancel media transfer.
	 *
	 * @param fileItem the file item
	 * @param listener the listener
	 */
	public void cancelMediaTransfer(IKandyFileItem fileItem, KandyResponseCancelListener listener);

	/**
	 * Cancel media transfer.
	 *
	 * @param message the message
	 * @param listener the listener
	 */
	public void cancelMediaTransfer(IKandyMessage message, KandyResponseCancelListener listener);

	/**
	 * Download an item file.
	 * @param fileItem the item file
	 * @param ignoreDownloadPolicy the ignoreDownloadPolicy
	 * @param listener the listener
	 */
	public void downloadKandyFile(IKandyFileItem fileItem,boolean ignoreDownloadPolicy, KandyResponseProgressListener listener);

	/**
	 * Download a message that contains item file.
	 *
	 * @param message the message that contains file
	 * @param ignoreDownloadPolicy the ignoreDownloadPolicy
	 * @param listener the listener
	 */
	public void downloadKandyFile(IKandyMessage message,boolean ignoreDownloadPolicy, KandyResponseProgressListener listener);

	/**
	 * Download a message thumbnail that contains item file.
	 *
	 * @param fileItem
	 *            the item file
	 * @param thumnailSize
	 *            the thumnail size
	 * @param listener
	 *            the listener
	 */
	public void downloadKandyFileThumbnail(IKandyFileItem fileItem, KandyThumbnailSize thumnailSize,
			KandyResponseProgressListener listener);

	/**
	 * Download a message thumbnail that contains item file.
	 *
	 * @param message
	 *            the message that contains file
	 * @param thumnailSize
	 *            the thumnail size
	 * @param listener
	 *            the listener
	 */
	public void downloadKandyFileThumbnail(IKandyMessage message, KandyThumbnailSize thumnailSize,
			KandyResponseProgressListener listener);

}
