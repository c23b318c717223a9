package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.chat.model.messages.KandyMessage;
import com.ixroto.kandy.core.services.chat.model.messages.KandyTextMessageData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents SMS message data which handled by
 * {@link IKandyChatService#sendSMS(KandySMSMessage, com.ixroto.kandy.api.services.common.KandyResponseListener)} and the {@link IKandyMessage}
 * object will be received on receiving side.
 * 
 * The SMS message must be with {@link KandyRecord destination} which
 * will identify the receiver of message object.
 * 
 */
public class KandySMSMessage extends KandyMessage {

    private static final String TAG = KandySMSMessage.class.getSimpleName();

    /**
     * Defines title for message which is also know as source. It is the title
     * of {@link KandySMSMessage} object.
     */
    private String mTitle;

    /**
     * Defines destination for message which is also know as recipient. This is
     * the destination phone number that the SMS is send to. It is the
     * destination phone number of {@link KandySMSMessage} object.
     */
    private String mDestination;

    /**
     * Returns the SMS destination.
     * 
     * @return The SMS destination.
     */
    public String getDestination() {
        return mDestination;
    }

    /**
     * Returns the SMS message.
     * 
     * @return The SMS message.
     */
    public String getMessage() {
        // The cast holds only while the media item is a KandyTextMessageData; any other item
        // throws ClassCastException.
        return ((KandyTextMessageData) this.getMediaItem()).getMessage();
    }

    @Override
    public KandyMessageType getMessageType() {
        return KandyMessageType.SMS;
    }

    /**
     * Returns the SMS title.
     * 
     * @return The SMS title.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * <code>SMSMessage</code> instance contructor which is responsible for
     * sending an SMS to a phone number.
     * 
     * @param destination The {@link KandyRecord receiver} for message is also know as
     *            destination.
     * @param title The title/sender of the message.
     * @param message The {@link KandyTextMessageData text} message shall be
     *            transported as {@link IKandyMessage} data.
     * @throws KandyIllegalArgumentException The {@link KandyIllegalArgumentException} will be thrown if the
     *             destination record can not be created.
     */
    public KandySMSMessage(String destination, String title, String message)
            throws KandyIllegalArgumentException {
        // The record is built before the fields are assigned. A destination the record rejects
        // therefore throws before mTitle and mDestination are set. The raw destination string is
        // kept separately for toJson.
        super(new KandyRecord(destination, " "), message);

        this.mTitle = title;
        this.mDestination = destination;
    }

    @Override
    public JSONObject toJson() {
        // The chat fields sit inside the "message" wrapper of super.toJson.
        JSONObject message = super.toJson().optJSONObject("message");

        // source and destination are each added only when non-null. A failed put is logged and
        // that key is left out, so the output may lack it.
        if (mTitle != null) {
            try {
                message.put("source", mTitle);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (mDestination != null) {
            try {
                message.put("destination", mDestination);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // Replaces any "message" key produced by super.toJson. With no media item, put(name, null)
        // on an org.json JSONObject removes the key instead of writing null.
        JSONObject messageDataJson = null;
        if (null != mediaItem) {
            messageDataJson = mediaItem.toJson();
        }

        // The result wraps everything one level deeper, for example {"message": {…, "source":
        // "Me", "destination": "123", "message": {…}}}.
        JSONObject result = new JSONObject();
        try {
            message.put("message", messageDataJson);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            result.put("message", message);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return result;
    }
}
