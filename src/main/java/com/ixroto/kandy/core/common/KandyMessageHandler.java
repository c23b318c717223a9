/*
 * Routes received chat messages by media type. File-like items go to KandyFileMessageHandler, and
 * other kinds are announced to the listener straight away. The protected helpers start media and
 * thumbnail downloads through the routed chat service. They turn the progress callbacks into
 * updates on the message's KandyFileMessageData and calls on the notification listener.
 * isFileExists checks whether a stored local file is present on disk.
 */
package com.ixroto.kandy.core.common;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.chat.model.KandyTransferProgress;
import com.ixroto.kandy.core.services.chat.model.messages.KandyFileMessageData;
import com.ixroto.kandy.core.services.chat.model.messages.KandyMessage;
import com.ixroto.kandy.port.files.KandyFileSystem;

import java.io.File;

public class KandyMessageHandler implements IKandyMessageHandler {

	private static final String TAG = KandyMessageHandler.class.getSimpleName();

	/**
	 * Each callback updates fileMessageData before notifying the listener, so a listener reading
	 * the message sees the new state. Progress is stored and forwarded. A failure sets the state
	 * to FAILED, and a success stores the returned URI and sets the state to COMLETED.
	 */
	protected void downloadMedia(final KandyMessage receivedKandyMessage,
								 final KandyChatServiceNotificationListener listener) {
		//when here mediaItem exists

		final KandyFileMessageData fileMessageData = ((KandyFileMessageData) receivedKandyMessage.getMediaItem());

		final KandyResponseProgressListener mdeiaFileDownloadProgressListener=  new KandyResponseProgressListener(){
			@Override
			public void onProgressUpdate(IKandyTransferProgress progressData) {
				KandyLog.d(TAG, "mdeiaFileDownloadProgressListener Downloaded " + progressData + "% " + "for message with uuid: "
						+ receivedKandyMessage.getUUID().toString());
				// The cast assumes the chat service reports its progress as KandyTransferProgress
				// instances.
				fileMessageData.setTransferProgress((KandyTransferProgress)progressData);

				if(listener != null)
					listener.onChatMediaAutoDownloadProgress(receivedKandyMessage, progressData);

			}

			// This fixed code is passed to onChatMediaAutoDownloadFailed in place of the
			// responseCode received from the service.
			private static final int DOWNLOAD_MEDIA_FAILED = 20000;

			@Override
			public void onRequestFailed(int responseCode, String err) {
				KandyLog.d(TAG, "mdeiaFileDownloadProgressListener Download failed for message with uuid: "
						+ receivedKandyMessage.getUUID().toString());
				String e = "Failed to downlaod image thumnbnail with error: " + err;

				fileMessageData.getTransferProgress().setState(KandyTransferState.FAILED);

				if(listener != null)
					listener.onChatMediaAutoDownloadFailed(receivedKandyMessage, DOWNLOAD_MEDIA_FAILED, e);



			}

			@Override
			public void onRequestSucceded(Uri requestResult) {
				KandyLog.d(TAG, "mdeiaFileDownloadProgressListener Download succeed for message with uuid: "
						+ receivedKandyMessage.getUUID().toString());

				((KandyFileMessageData) receivedKandyMessage.getMediaItem()).setLocalDataUri(requestResult);

				//mark the transfer as completed once the download finishes
				fileMessageData.getTransferProgress().setState(KandyTransferState.COMLETED);

				if(listener != null)
					listener.onChatMediaAutoDownloadSucceded(receivedKandyMessage, requestResult);

			}
		};

		KandyCore.getInstance().getRouting()
		.getChatService()
		.downloadMedia(receivedKandyMessage, false, mdeiaFileDownloadProgressListener);

	}

	/**
	 * On success the returned URI is stored; on failure the thumbnail URI is cleared to null. Both
	 * paths then call onChatReceived, so the message is announced whether or not the thumbnail
	 * arrives. Progress is only logged.
	 */
	protected void downloadMediaThumbnail(final KandyMessage receivedKandyMessage,
										  final KandyThumbnailSize kandyThumbnailSize,
										  final KandyChatServiceNotificationListener listener) {

		//when here mediaItem exists
		KandyCore.getInstance().getRouting().getChatService().downloadMediaThumbnail(receivedKandyMessage, kandyThumbnailSize, new KandyResponseProgressListener() {
			@Override
			public void onRequestSucceded(Uri requestResult) {
				KandyLog.d(TAG, "onRequestSucceded: fileUri: " + requestResult);
				((KandyFileMessageData) receivedKandyMessage.getMediaItem()).setLocalThumbnailUri(requestResult);

				if(listener != null)
					listener.onChatReceived(receivedKandyMessage, receivedKandyMessage.getRecipient().getType());
			}

			@Override
			public void onRequestFailed(int responseCode, String err) {
				String e = "Failed to downlaod image thumnbnail with error: " + err;
				KandyLog.e(TAG, "onRequestFailed: " + e);
				((KandyFileMessageData) receivedKandyMessage.getMediaItem()).setLocalThumbnailUri(null);

				if(listener != null)
					listener.onChatReceived(receivedKandyMessage, receivedKandyMessage.getRecipient().getType());
			}

			@Override
			public void onProgressUpdate(IKandyTransferProgress progressData) {
				KandyLog.d(TAG, "onProgressUpdate: progress: " + progressData);
			}
		});


	}


	/**
	 * Assumes a non-null media item with a non-null type, since the switch reads it directly.
	 */
	@Override
	public void handleKandyMessage(KandyMessage receivedKandyMessage, KandyChatServiceNotificationListener listener) {
		KandyLog.d(TAG, "handleKandyMessage: message: " + receivedKandyMessage);

		KandyMessageMediaItemType type = receivedKandyMessage.getMediaItem().getMediaItemType();


		// The labelled break leaves the switch exactly as a plain break would.
		SwitchStatement:
		switch (type) {
		// These types go to the file handler, which overrides this method, so the call does not
		// come back here.
		case FILE:
		case VIDEO:
		case IMAGE:
		case CONTACT:
		case AUDIO:
		case UNKNOWN:
			KandyFileMessageHandler handler = new KandyFileMessageHandler();
			handler.handleKandyMessage(receivedKandyMessage, listener);
			break SwitchStatement;

		// Any other media type needs no download, so the message is announced immediately.
		default:
			if(listener != null)
				//that callback for other kandy types
				listener.onChatReceived(receivedKandyMessage, receivedKandyMessage.getRecipient().getType());

			break;
		}
	}

	
	/**
	 * The data branch returns false when no local URI is set yet, before resolving any File.
	 * Otherwise the result is File.exists() on the file that KandyFileSystem resolves from the
	 * stored URI.
	 */
	protected boolean isFileExists(KandyMessage message, boolean isThumb) {
		File file;
		if (isThumb) {
			file = KandyFileSystem.getInstance().fileFromUri(((KandyFileMessageData) message.getMediaItem()).getLocalThumbnailUri());
		} else {
			Uri localUri = ((KandyFileMessageData) message.getMediaItem()).getLocalDataUri();
			if (localUri == null) return false;
			file = KandyFileSystem.getInstance().fileFromUri(localUri);
		}
		return file.exists();
	}

}
