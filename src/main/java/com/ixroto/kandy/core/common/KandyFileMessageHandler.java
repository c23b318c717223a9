/*
 * Prepares local download paths for a received file message and starts its media download. Images,
 * contacts and videos also get a thumbnail download. For those three types the thumbnail callback
 * fires onChatReceived later; for every other type it is fired here, right after the media
 * download starts. Either way each message is announced once.
 */
package com.ixroto.kandy.core.common;

import android.net.Uri;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.chat.model.messages.KandyFileMessageData;
import com.ixroto.kandy.core.services.chat.model.messages.KandyMessage;
import com.ixroto.kandy.providers.kandy.services.KandyChatCoreService;

import java.io.File;

public class KandyFileMessageHandler extends KandyMessageHandler {

    private static final String TAG = KandyFileMessageHandler.class.getSimpleName();

    @Override
    public void handleKandyMessage(final KandyMessage receivedKandyMessage,  final KandyChatServiceNotificationListener listener) {

        // Assumes the message carries a media item of class KandyFileMessageData; a null item
        // throws, and so does any other class when it is cast below.
        final KandyMessageMediaItemType type = receivedKandyMessage.getMediaItem().getMediaItemType();

        final boolean isNeedToDownloadThumbnail = KandyMessageMediaItemType.IMAGE.equals(type) |
                KandyMessageMediaItemType.CONTACT.equals(type) |
                KandyMessageMediaItemType.VIDEO.equals(type);

        if(isNeedToDownloadThumbnail) {

            // The thumbnail path is set on the message before the download starts, so a local URI
            // is already known. The thumbnail callback later replaces it with the returned URI on
            // success, or with null on failure.
            final File thumnailFile = KandyChatCoreService.getInstance().createPathForDownload(receivedKandyMessage, true);
            //we put local thumbnail path

            ((KandyFileMessageData) receivedKandyMessage.getMediaItem()).setLocalThumbnailUri(Uri.fromFile(thumnailFile));
            this.downloadMediaThumbnail(receivedKandyMessage,
                    Kandy.getServices().getChatService().getSettings().getAutoDownloadThumbnailSize(), listener);
        }

        final File mediaFile = KandyChatCoreService.getInstance().createPathForDownload(receivedKandyMessage, false);

        ((KandyFileMessageData) receivedKandyMessage.getMediaItem()).setLocalDataUri(Uri.fromFile(mediaFile));
        KandyLog.d(TAG, "handleKandyMessage: " + receivedKandyMessage.getUUID().toString());

        // The media download starts for every type. Its progress and outcome reach the listener
        // through the auto-download callbacks, separately from onChatReceived.
        this.downloadMedia(receivedKandyMessage, listener);

        if(! isNeedToDownloadThumbnail)
            //that callback for types without a thumbnail
            if(listener != null)
                listener.onChatReceived(receivedKandyMessage, receivedKandyMessage.getRecipient().getType());


    }

}
