package com.ixroto.kandy.api.services.chats;

import android.location.Location;
import android.net.Uri;

import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.core.services.chat.model.messages.KandyAudioMessageData;
import com.ixroto.kandy.core.services.chat.model.messages.KandyContactMessageData;
import com.ixroto.kandy.core.services.chat.model.messages.KandyCustomMessageData;
import com.ixroto.kandy.core.services.chat.model.messages.KandyFileMessageData;
import com.ixroto.kandy.core.services.chat.model.messages.KandyImageMessageData;
import com.ixroto.kandy.core.services.chat.model.messages.KandyLocationMessageData;
import com.ixroto.kandy.core.services.chat.model.messages.KandyTextMessageData;
import com.ixroto.kandy.core.services.chat.model.messages.KandyVideoMessageData;

import java.util.Map;

/**
 * Contains helper methods for creating base media item classes for chat
 * message.
 *
 */
public class KandyMessageBuilder {

    /**
     * Factory create {@link IKandyTextItem text} media item which can be defined as
     * message data for message object.
     *
     * @param message The text message.
     * @return The {@link IKandyTextItem media item} data.
     */
    public final static IKandyTextItem createText(String message) {
        // Declares no exception, unlike the uri-based factories below.
        return new KandyTextMessageData(message);
    }

    /**
     * Factory create {@link IKandyImageItem image} media item which can be defined as
     * message data for message object.
     *
     * @param caption The image caption.
     * @param uri The local uri of the image data.
     * @return The {@link IKandyImageItem image media item} data.
     * @throws KandyIllegalArgumentException The {@link KandyIllegalArgumentException} will caused if uri does not exist
     *                                       or does not have the read permissions.
     */
    public final static IKandyImageItem createImage(String caption, Uri uri)
            throws KandyIllegalArgumentException {

        // The only statement is the constructor, so the declared KandyIllegalArgumentException for
        // a missing or unreadable uri can only come from KandyImageMessageData.
        return new KandyImageMessageData(caption, uri);
    }

    /**
     * Factory create {@link IKandyAudioItem audio} media item which can be defined as
     * message data for message object.
     *
     * @param caption    The audio caption.
     * @param uri The local uri of the audio data.
     * @return The {@link IKandyAudioItem audio media item} data.
     * @throws KandyIllegalArgumentException The {@link KandyIllegalArgumentException} will caused
     *                                       if uri does not exist or does not have the read permissions.
     */
    public final static IKandyAudioItem createAudio(String caption, Uri uri)
            throws KandyIllegalArgumentException {

        // IKandyAudioItem extends IKandyVideoItem, so audio items also expose duration, width,
        // height and the other image fields. Uri problems surface here as
        // KandyIllegalArgumentException.
        return new KandyAudioMessageData(caption, uri);
    }

    /**
     * Factory create {@link IKandyVideoItem video} media item which can be defined as
     * message data for message object.
     *
     * @param caption The video caption.
     * @param uri The local uri of the video data.
     * @return The {@link IKandyVideoItem video media item} data.
     * @throws KandyIllegalArgumentException The {@link KandyIllegalArgumentException} will caused if uri does not exist
     *                                       or does not have the read permissions.
     */
    public final static IKandyVideoItem createVideo(String caption, Uri uri)
            throws KandyIllegalArgumentException {

        // Uri problems surface here as KandyIllegalArgumentException from the
        // KandyVideoMessageData constructor.
        return new KandyVideoMessageData(caption, uri);
    }

    /**
     * Factory create {@link IKandyContactItem contact} media item which can be defined as
     * message data for message object.
     *
     * @param caption The contact caption.
     * @param uri The uri of the contact from Android Contacts Provider Contract.
     * @return The {@link IKandyContactItem contact media item} data.
     * @throws KandyIllegalArgumentException The {@link KandyIllegalArgumentException} will caused if uri
     *                                       does not exist or does not have the read permissions.
     */
    public final static IKandyContactItem createContact(String caption, Uri uri)
            throws KandyIllegalArgumentException {

        // The uri names an entry in the Android Contacts Provider, not a file. It is still checked
        // for existence and read permission, which throws KandyIllegalArgumentException on
        // failure.
        return new KandyContactMessageData(caption, uri);
    }

    /**
     * Factory create {@link IKandyFileItem file} media item which can be defined as
     * message data for message object.
     *
     * @param caption The file caption.
     * @param uri The local uri of the file data.
     * @return The {@link IKandyFileItem file media item} data.
     * @throws KandyIllegalArgumentException The {@link KandyIllegalArgumentException} will caused if uri does not exist
     *                                       or does not have the read permissions.
     */
    public final static IKandyFileItem createFile(String caption, Uri uri)
            throws KandyIllegalArgumentException {

        // The fallback for any local content that is not image, audio, video or contact. It fails
        // the same way on a missing or unreadable uri.
        return new KandyFileMessageData(caption, uri);
    }

    /**
     * Factory create {@link IKandyCustomItem custom} media item from key-value data,
     * push title and mime type.
     */
    public final static IKandyCustomItem createCustom(final Map<String, String> data, final String title, final String contentMimeType) {
        // Takes no caption and declares no exception. The key-value map, push title and mime type
        // go straight to KandyCustomMessageData.
        return new KandyCustomMessageData(data, title, contentMimeType);
    }
    
    /**
     * Factory create {@link IKandyLocationItem location} media item which can be defined
     * as message data for message object.
     *
     * @param caption  The location caption.
     * @param location The location to send.
     * @return The {@link IKandyLocationItem location media item} data.
     */
    public final static IKandyLocationItem createLocation(String caption, Location location) {
        // Declares no exception, so creating a location item raises no
        // KandyIllegalArgumentException.
        return new KandyLocationMessageData(caption, location);
    }
}
