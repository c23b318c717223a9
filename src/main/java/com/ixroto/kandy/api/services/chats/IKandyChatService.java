package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.common.IKandyPullEvents;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;

import java.util.ArrayList;

/**
 * The interface containing all the Chat functionality.
 * 
 */
public interface IKandyChatService extends IKandyPullEvents {

    /**
     * Register the Chat listener. By registering the listener, the client will be able to receive notifications regarding the incoming
     * chat and SMS messages.
     * 
     * @param notificationListener The notification listener
     */
    void registerNotificationListener(KandyChatServiceNotificationListener notificationListener);

    /**
     * Unregister Chat listener
     * 
     * @param notificationListener The notification listener
     */
    void unregisterNotificationListener(KandyChatServiceNotificationListener notificationListener);

    /**
     * Trigger operation to send chat.
     * 
     * @param msg The message object which contain {@link KandyRecord destination} and {@link IKandyMediaItem media item} data.
     * @param responseListener The response callback for the operation.
     */
    void sendChat(KandyChatMessage msg, KandyResponseListener responseListener);

    /**
     * Send SMS message.
     * 
     * @param smsMessage The message object which contain title (source), destination and message data.
     * @param responseListener The response callback for the operation.
     */
    void sendSMS(KandySMSMessage smsMessage, KandyResponseListener responseListener);

    /**
     * Mark received events (chat or missed calls messages) as received.
     * 
     * @param event The event to mark as received.
     * @param responseListener The responseListener.
     */
    @Deprecated
    void markAsReceived(IKandyEvent event, KandyResponseListener responseListener);

    /**
     * Mark received events (chat or missed calls messages) as received.
     * 
     * @param events The list of events to mark as received.
     * @param responseListener The responseListener.
     */
    void markAsReceived(ArrayList<IKandyEvent> events, KandyResponseListener responseListener);

    /**
     * Download data from specific MessageMediItem.<br>
     * From {@link com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener#onChatMediaAutoDownloadSucceded onChatMediaAutoDownloadSucceded}
     * or {@link com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener#onChatMediaAutoDownloadFailed onChatMediaAutoDownloadFailed}
     * callbacks you can provide to applications uuid of message which has automatically downloaded data, and media item via
     * {@link IKandyMessage#getMediaItem() getMediaItem()} to retrieve media item and can call this method for download
     * 
     * @param message message object to downloading data
     * @param responseProgressListener callback for notifing progress.
     */
    void downloadMedia(IKandyMessage message, KandyResponseProgressListener responseProgressListener);

    /**
     * Download thumbnail of specific KandyMessageMediItem.
     * From {@link com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener#onChatMediaAutoDownloadSucceded onChatMediaAutoDownloadSucceded}
     * or {@link com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener#onChatMediaAutoDownloadFailed onChatMediaAutoDownloadFailed}
     * callbacks you can provide to applications id of message which has automatically downloaded data, and media item via
     * {@link IKandyMessage#getMediaItem() getMediaItem()} to retrieve media item and can call this method for download
     * 
     * @param message message object to downloading thumbnail
     * @param thumbnailSize size of downloading thumbnail
     * @param responseProgressListener callback for notifing progress.
     */
    void downloadMediaThumbnail(IKandyMessage message, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener responseProgressListener);
    
    /**
     * Operation that cancel transfer of file data and thumbnail.
     * 
     * @param message - object that was processed
     * @param listener - object that will notify about the cancel status. 
     */
    void cancelMediaTransfer(IKandyMessage message, KandyResponseCancelListener listener);

    /**
     * Returns chat service settings;
     * 
     * @return Chat service settings instance.
     */
    KandyChatSettings getSettings();
}
