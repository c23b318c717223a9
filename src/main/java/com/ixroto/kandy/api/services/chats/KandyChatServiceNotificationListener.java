package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecordType;

/**
 * Notification listener for chat service.
 */
public interface KandyChatServiceNotificationListener {
	
	/**
	 * The callback for an incoming chat.
	 * 
	 * @param message The incoming message as {@link IKandyMessage}.
	 * @param type The {@link KandyRecordType record type} contains the information the message was sent by employee or customer
	 */
	void onChatReceived(IKandyMessage message, KandyRecordType type);
	
	/**
	 * Callback for chat delivered
	 * 
	 * @param ack The acknowledge object.
	 */
	void onChatDelivered(KandyDeliveryAck ack);

    /**
     * Callback for automatically downloading success.
     *
     * @param item media item which was downloaded
     * @param uri data location in the file system
     */
    void onChatMediaAutoDownloadSucceded(IKandyMessage item, Uri uri);

    /**
     * Callback for automatically downloading failed.
     *
     * @param item media item which was downloaded
     * @param errcode error code
     * @param errorText error description
     */
    void onChatMediaAutoDownloadFailed(IKandyMessage item, final int errcode, final String errorText);

    /**
     * Callback for automatically downloading progress.
     *
     * @param item media item which is being downloaded
     * @param progress current transfer progress
     */
    void onChatMediaAutoDownloadProgress(IKandyMessage item, final IKandyTransferProgress progress);
}
