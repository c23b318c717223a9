/*
 * Sends chat and SMS messages over REST, hands media upload, download and cancel to the cloud
 * storage service, and routes messages that arrive through the socket, all from one lazily created
 * shared instance. A chat send runs in a fixed order. It checks the USER access token and the
 * session's device id, validates the message, stamps the time, and then either uploads the media
 * and posts only after the upload succeeds, or posts at once. createPathForDownload builds the
 * local file location under the configured download folder and turns the sender and file name into
 * single path elements. Failures reach the listener as numeric codes: 510 for the token, 501 for
 * the device id, 511 for an invalid item, 602 for oversized media and 40000 for a non-text SMS.
 */
package com.ixroto.kandy.providers.kandy.services;

import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.common.IJSONParse;
import com.ixroto.kandy.core.common.KandyMessageHandler;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.base.KandyResponseHandler;
import com.ixroto.kandy.core.services.chat.KandyBaseChatCoreService;
import com.ixroto.kandy.core.services.chat.model.KandyChatMimeUtils;
import com.ixroto.kandy.core.services.chat.model.messages.KandyBaseMessageData;
import com.ixroto.kandy.core.services.chat.model.messages.KandyFileMessageData;
import com.ixroto.kandy.core.services.chat.model.messages.KandyMessage;
import com.ixroto.kandy.core.services.storage.IKandyCloudStorageService;
import com.ixroto.kandy.core.services.storage.KandyCloudStorageService;
import com.ixroto.kandy.port.files.KandyFileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The KandyChatCoreService
 */
public class KandyChatCoreService extends KandyBaseChatCoreService {

    /** The sInstance. */
    private static KandyChatCoreService sInstance = null;
    private static final String TAG = KandyChatCoreService.class.getSimpleName();

    /** The settings. */
    private KandyChatSettings settings;

    /** The kandy message handler. */
    private KandyMessageHandler handler;

    /** The KandyCloudStorageService service. */
    private IKandyCloudStorageService storageService;

    /**
     * Instantiates a new KandyChatCoreService.
     * 
     */
    private KandyChatCoreService() {
        KandyLog.d(TAG, "initialize " + TAG);
        // One settings object is made here and returned by getSettings, so every caller shares and
        // changes the same instance.
        settings = new KandyChatSettings();
        handler = new KandyMessageHandler();
        // storageService carries out every upload, download and cancel that this class starts.
        storageService = KandyCloudStorageService.getInstance();
    }

    /**
     * Used for recipients of type GROUP; sendChat picks between this path and getMessagePath.
     */
    private String getGroupMessagePath() {
        return KandyConfig.KANDY_REST_API_VERSION + "/users/" + "chatgroups/chatgroup/messages";
    }

    /**
     * Gets the single instance of KandyChatCoreService.
     * 
     * @return single instance of KandyChatCoreService
     */
    public static synchronized KandyChatCoreService getInstance() {
        if (sInstance == null) {
            sInstance = new KandyChatCoreService();
        }
        return sInstance;
    }

    private String getMessagePath() {
        return KandyConfig.KANDY_REST_API_VERSION + "/devices/messages";
    }

    private String getSMSPath() {
        return KandyConfig.KANDY_REST_API_VERSION + "/devices/smss";
    }

    /**
     * The message is serialized by toJson into the request body, the query travels with the
     * request, and the listener is wrapped in KandyResponseHandler for the asynchronous reply.
     */
    private void send(final String baseUrl, final String path, final HttpQuery query,
            IJSONParse message, final KandyResponseListener listener) {

        HttpRequestHelper.postAsync(baseUrl, path, query, message.toJson(),
                new KandyResponseHandler(listener));
    }

    /**
     * The result decides which branch sendChat takes: upload first, or post directly.
     */
    private boolean uploadData(KandyBaseMessageData media) {
        return media.shouldUploadData();
    }

    @Override
    public void cancelMediaTransfer(IKandyMessage message, KandyResponseCancelListener listener) {
        this.storageService.cancelMediaTransfer(message, listener);
    }

    /**
     * The media item must be a KandyFileMessageData, because of the casts below. The base folder
     * is read through KandyCore's routing from the chat service settings.
     */
    public File createPathForDownload(KandyMessage message, boolean isThumbnail) {

        String baseFolder = KandyCore.getInstance().getRouting().getChatService().getSettings()
                .getDownloadMediaPath().getAbsolutePath();
        String sender = message.getSender().getUri();
        // Locale.ENGLISH keeps the lower-casing independent of the device locale, so an enum name
        // always gives the same folder name.
        String mediaType = message.getMediaItem().getMediaItemType().name().toLowerCase(
                Locale.ENGLISH);

        // get name
        String fileName;
        String mimeType = message.getMediaItem().getMimeType();

        String name = ((KandyFileMessageData) message.getMediaItem()).getDisplayName();

        // get extension
        if (isThumbnail) {
            // for thumbnails an existing extension is replaced by the thumbnail extension
            if (name == null) {
                name = message.getUUID().toString() + ".jpg";
            }
            // For thumbnails, everything after the last dot is replaced. For example, "report.pdf"
            // becomes "report.jpg", while "photo", which has no dot, stays "photo". A null name
            // becomes the UUID plus ".jpg" and keeps that form.
            int pos = name.lastIndexOf(".");
            if (pos != -1) {
                fileName = name.substring(0, pos) + ".jpg";
            } else {
                fileName = name;
            }
        } else {
            // When there is no display name, the file is named after the message UUID. The stored
            // file extension is used first, and otherwise an extension looked up from the MIME
            // type. For example, UUID u with extension "png" gives "u.png".
            if (name == null) {
                String extension = ((KandyFileMessageData) message.getMediaItem())
                        .getFileExtension();

                name = message.getUUID().toString() + ".";
                if (extension != null) {
                    fileName = name + extension;
                } else {
                    String mimeTypeExtension = KandyChatMimeUtils.getExtensionFromMimeType(
                            mimeType);
                    fileName = name + mimeTypeExtension;
                }

            } else {
                fileName = name;
            }
        }

        // Only the sender and the file name pass through toPathComponent; baseFolder and mediaType
        // are used as they are.
        return KandyFileSystem.createDefaultDownloadPath(baseFolder, toPathComponent(sender),
                mediaType, isThumbnail, toPathComponent(fileName));
    }

    /**
     * Turns a value received with a message into a single path element, so that it names an
     * entry directly inside its parent folder.
     */
    private static String toPathComponent(String value) {
        // A null value is passed through unchanged.
        if (value == null) {
            return null;
        }
        // Forward slashes, backslashes and the platform separator all become underscores. For
        // example, "a/../b" becomes "a_.._b", which is one element.
        String component = value.replace('/', '_').replace('\\', '_')
                .replace(File.separatorChar, '_');
        // A value of exactly "." or ".." would name the current or the parent folder, so it
        // becomes "_" or "__". A longer name such as "..." is left as it is.
        if (component.equals(".") || component.equals("..")) {
            component = component.replace('.', '_');
        }
        return component;
    }

    @Override
    public void downloadMedia(IKandyMessage kandyMessage, boolean ignoreDownloadPolicy,
            KandyResponseProgressListener kandyFileStatusListener) {
        // Download policy and progress reporting are handled entirely by storageService.
        this.storageService.downloadKandyFile(kandyMessage, ignoreDownloadPolicy, kandyFileStatusListener);
    }

    @Override
    public void downloadMediaThumbnail(IKandyMessage kandyMessage, KandyThumbnailSize thumbnailSize,
            KandyResponseProgressListener listener) {
        this.storageService.downloadKandyFileThumbnail(kandyMessage, thumbnailSize, listener);
    }

    @Override
    public String getBaseURL() {
        return KandyGlobalSettings.getInstance().getKandyHostURL();
    }

    @Override
    public KandyChatSettings getSettings() {
        return this.settings;
    }

    /**
     * Handle a message that was received through the socket
     *
     * @param kandyMessage
     *            The message that was received
     */
    public void handleReceivedMessage(KandyMessage kandyMessage) {

        // CHAT messages go to the message handler with this service passed in. SMS messages are
        // ignored. Any other type goes to onChatReceived with the recipient's record type.
        switch (kandyMessage.getMessageType()) {
            case CHAT:
                // Message to be handled
                this.handler.handleKandyMessage(kandyMessage, this);
                break;
            case SMS:
                break;
            default:
                // any other message type
                onChatReceived(kandyMessage, kandyMessage.getRecipient().getType());

                break;
        }
    }

    /* Sends chat message */
    @Override
    public void sendChat(KandyChatMessage kandyMessage, final KandyResponseListener responseListener) {

        // The token and the device id are checked before the message itself. So with no token,
        // even a null kandyMessage reports 510 rather than 511.
        String accessToken = KandyAccessTokenHelper
                .getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendMessage:  invalid accessToken");
            // The listener is optional here; every failure path checks it for null.
            if (responseListener != null)
                responseListener.onRequestFailed(510, "invalid access token");
            return;
        }

        // The device id comes from the current session's user and is added to the query as
        // device_id.
        String deviceId = KandyCore.getInstance().getSession().getKandyUser()
                .getKandyDeviceId();
        if (deviceId == null) {
            KandyLog.e(TAG, "sendMessage:  invalid device ID");
            if (responseListener != null)
                responseListener.onRequestFailed(501, "invalid device ID");
            return;
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
        query.add("device_id", deviceId);

        if (kandyMessage == null) {
            KandyLog.e(TAG, "sendMessage:  Invalid message item");
            if (responseListener != null)
                responseListener.onRequestFailed(511, "Invalid message item");
            return;
        }

        // A recipient is required, because its type later chooses between the group path and the
        // device path.
        if (kandyMessage.getRecipient() == null) {
            if (responseListener != null)
                responseListener.onRequestFailed(511, "Invalid recipient");
            return;
        }

        // The media item must be a KandyBaseMessageData, because of this cast.
        KandyBaseMessageData messageData = (KandyBaseMessageData) kandyMessage.getMediaItem();

        if (messageData == null) {
            KandyLog.e(TAG, "sendMessage:  Invalid message data item");
            if (responseListener != null)
                responseListener.onRequestFailed(511, "Invalid message item data");
            return;
        }

        // set time stamp now before uploading (might take time to upload the stuff).
        kandyMessage.setTimestamp(System.currentTimeMillis());

        /*
         * all is well. check if we should upload media
         */
        final KandyChatMessage message = kandyMessage;
        // When the data needs uploading, posting waits for the upload to succeed. Otherwise the
        // oversize check below runs and the message is posted at once.
        if (uploadData(messageData)) { // then upload already. and only when
            // uploaded send the message

            KandyLog.d(TAG, "sendMessage:  upload media before sending");

            storageService.uploadKandyFile(message, new KandyUploadProgressListener() {

                @Override
                public void onProgressUpdate(IKandyTransferProgress status) {
                    // Progress is passed on only when the caller's listener also implements
                    // KandyUploadProgressListener; otherwise it is dropped.
                    if (responseListener != null
                            && responseListener instanceof KandyUploadProgressListener) {
                        ((KandyUploadProgressListener) responseListener)
                                .onProgressUpdate(status);
                    }
                }

                @Override
                public void onRequestFailed(int responseCode, String inMessage) {
                    if (responseListener != null) {
                        // If the upload fails, its code and message are passed through unchanged
                        // and the chat message is never posted.
                        responseListener.onRequestFailed(responseCode, inMessage);
                    }
                }

                @Override
                public void onRequestSucceded() {
                    // The query built before the upload, holding the token read at the start, is
                    // reused for this post.
                    String path = KandyRecordType.GROUP.equals(message.getRecipient().getType())
                            ? getGroupMessagePath()
                            : getMessagePath();
                    send(getBaseURL(), path, query, message, responseListener);
                }

            });
        } else { // can send it now since no upload is needed

            // fail anyway because can't send media that wasn't uploaded
            if (messageData.isExceedsMaxSize()) {
                if (responseListener != null) {
                    // Oversized media that was not uploaded is rejected with 602 before any
                    // request is made.
                    responseListener.onRequestFailed(602, "Media max size exceeded");
                }
                return;
            }

            KandyLog.d(TAG, "sendMessage:  send without uploading media");

            // Picks the path with the same rule as the upload branch, based on whether the
            // recipient type is GROUP.
            String path = KandyRecordType.GROUP.equals(message.getRecipient().getType())
                    ? getGroupMessagePath()
                    : getMessagePath();
            send(getBaseURL(), path, query, message, responseListener);
        }
    }

    @Override
    public void sendChat(ArrayList<KandyChatMessage> kandyChatMessages,
            final KandyResponseListener listener) {
        // Sending a batch of chat messages is not supported and always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendSMS(KandySMSMessage message, KandyResponseListener listener) {

        // Check correctness of message
        // In case no item inside
        if (message == null) {
            // Unlike sendChat, the message is checked before the token, so a null message reports
            // 511 even when no token is available.
            KandyLog.e(TAG, "sendSMS:  Invalid message item");
            if (listener != null) {
                listener.onRequestFailed(511, "Invalid message item");
            }
            return;
        }

        // Only text messages can be sent as SMS
        if (!message.getMediaItem().getMediaItemType().equals(KandyMessageMediaItemType.TEXT)) {
            if (listener != null) {
                listener.onRequestFailed(40000,
                        "Invalid SMS format, only text message available");
            }
            KandyLog.w(TAG, "sendSMS: Invalid SMS format, only text message available");

            return;
        }

        String accessToken = KandyAccessTokenHelper
                .getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendSMS:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        String deviceId = KandyCore.getInstance().getSession().getKandyUser()
                .getKandyDeviceId();
        if (deviceId == null) {
            KandyLog.e(TAG, "sendSMS:  invalid device ID");
            if (listener != null) {
                listener.onRequestFailed(501, "invalid device ID");
            }
            return;
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
        query.add("device_id", deviceId);

        // The destination is checked after the query is built; a missing one reports 511.
        if (message.getDestination() == null) {
            if (listener != null) {
                listener.onRequestFailed(511, "Invalid recipient");
            }
            return;
        }

        // set time stamp now before sending
        message.setTimestamp(System.currentTimeMillis());

        // can send it now since no upload is needed
        KandyLog.d(TAG, "sendSMS:  send without uploading media");

        // SMS messages never upload media; the serialized message is posted to the SMS path.
        send(getBaseURL(), getSMSPath(), query, message, listener);
    }
}
