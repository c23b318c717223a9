/*
 * Carries a custom chat message payload: a push title and a string-to-string map of user data,
 * round-tripped through JSON. initFromJson and toJson each call the base class first. They then
 * read or write the "push_message" object, through its "text" key, and the "user_defined" object,
 * so both methods use the same layout. The media hooks return null, zero or false because a custom
 * item has no local file, store query or transfer.
 */
package com.ixroto.kandy.core.services.chat.model.messages;

import android.database.Cursor;
import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyCustomItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @brief This class represents Kandy Chat Custom support for message
 *
 */
public class KandyCustomMessageData extends KandyBaseMessageData implements IKandyCustomItem {
    //======================= CONSTANTS =======================//
    private static final String TAG = KandyContactMessageData.class.getSimpleName();

    //======================= VARIABLES =======================//
    private Map<String, String> mCustomData;
    /**
     * Text sent as the "text" member of "push_message". While null, toJson writes no push_message
     * at all.
     */
    private String mPushTitle;

    //======================= CONSTRUCTORS =======================//
    /**
     * Default class constructor
     */
    public KandyCustomMessageData() {
    }

    /**
     * Convenience class constructor
     * @param customData
     */
    public KandyCustomMessageData(Map<String, String> customData, String pushTitle, String mimeType) {
        // The map reference is kept as given, not copied. Later changes by the caller show up in
        // getCustomData and toJson, and initFromJson adds into this same map.
        this.mCustomData = customData;
        this.mPushTitle = pushTitle;
        this.mimeType = mimeType;
    }

    //======================= GET/SET =======================//

    @Override
    public Map<String, String> getCustomData() {
        return mCustomData;
    }

    @Override
    protected Uri getEXTERNAL_CONTENT_URI() {
        // A custom item has no media store location, so this hook and the projection and selection
        // hooks return null.
        return null;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.CUSTOM;
    }

    @Override
    public long getMediaSize() {
        // No file backs this item, so its size is always zero.
        return 0;
    }

    @Override
    protected String[] getPROJECTION() {
        return null;
    }

    @Override
    public String getPushTitle() {
        return mPushTitle;
    }

    @Override
    protected String getSELECTION() {
        return null;
    }

    @Override
    protected void handleQuray(Cursor cursor) {
        // do nothing
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        // Base fields are read first. The two custom keys below are optional, and each is skipped
        // when absent.
        super.initFromJson(jsonObject);

        // Get the KEY_CUSTOM_ITEM_PUSH
        if (jsonObject.has("push_message")) {
            try {
                // getJSONObject and getString throw if the value has the wrong shape or "text" is
                // missing. The catch then leaves mPushTitle as it was.
                JSONObject pushMessage = jsonObject.getJSONObject("push_message");
                String value = pushMessage.getString("text");
                mPushTitle = value;
            } catch (JSONException e) {
                KandyLog.w(TAG, "initFromJson: for key: KEY_CUSTOM_ITEM_PUSH err: "
                        + e.getMessage());
                e.printStackTrace();
            }

        }

        // Get the KEY_CUSTOM_USER_DEFINED_DATA
        if (jsonObject.has("user_defined")) {
            JSONObject jsonObjectUsers = null;
            try {
                jsonObjectUsers = jsonObject.getJSONObject("user_defined");

            } catch (JSONException e) {
                KandyLog.w(TAG, "initFromJson: for key: KEY_CUSTOM_USER_DEFINED_DATA err: "
                        + e.getMessage());
                e.printStackTrace();
                // Returning here only skips the user_defined block, because nothing follows it.
                // Code added after the block would also be skipped on this error.
                return;
            }
            // Get all keys
            Iterator<String> keys = jsonObjectUsers.keys();


            // Inner map allocation
            if (mCustomData == null) this.mCustomData = new HashMap<String, String>(jsonObjectUsers.length());

            // Iterate and insert to map
            while (keys.hasNext()) {
                String tempKey = keys.next();
                try {
                    // getString coerces numbers and booleans to text, so {"n":5} stores "5". A key
                    // already in the map is overwritten, and keys absent from the JSON stay, since
                    // the map is reused rather than cleared.
                    String tempValue = jsonObjectUsers.getString(tempKey);
                    mCustomData.put(tempKey,tempValue);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "initFromJson: for key: " + tempKey + " err: "
                            + e.getMessage());
                    e.printStackTrace();
                }
            }


        }

    }

    @Override
    public boolean shouldDownloadData() {
        // No download, save or upload applies to this item type; the whole payload travels inside
        // the message JSON.
        return false;
    }

    @Override
    public boolean shouldDownloadThumbnail() {
        return false;
    }

    @Override
    public boolean shouldForceDownloadData() {
        return false;
    }

    @Override
    public boolean shouldSaveData() {
        return false;
    }

    @Override
    public boolean shouldSaveThumbnail() {
        return false;
    }

    @Override
    public boolean shouldUploadData() {
        return false;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();

        // Add the KEY_CUSTOM_ITEM_PUSH
        if (mPushTitle != null) {
            JSONObject pushMessage = new JSONObject();
            try {

                pushMessage.put("text", mPushTitle);
                result.put("push_message", pushMessage);

            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: for key: KEY_CUSTOM_ITEM_PUSH err: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Add KEY_CUSTOM_USER_DEFINED_DATA
        if (mCustomData != null) {
            // Each map entry becomes a member of a new object. A null value makes JSONObject.put
            // drop that key, so a map of {"a"=null} is written as an empty object.
            JSONObject contactList = new JSONObject();
            Iterator<String> keysIterator = mCustomData.keySet().iterator();
            while(keysIterator.hasNext()) {
                String key = keysIterator.next();
                String value = mCustomData.get(key);
                try {
                    contactList.put(key, value);
                } catch(JSONException e) {
                    KandyLog.w(TAG, "toJson: for key: " + key + " err: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            try {
                // user_defined is written whenever the map exists, even when it is empty, in which
                // case it is {}.
                result.put("user_defined", contactList);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: for key: KEY_CUSTOM_USER_DEFINED_DATA err: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Return result
        return result;
    }
}
