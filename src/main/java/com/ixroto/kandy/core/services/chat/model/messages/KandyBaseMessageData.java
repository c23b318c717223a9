package com.ixroto.kandy.core.services.chat.model.messages;

import android.database.Cursor;
import android.net.Uri;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.common.IJSONParse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the mime type and text shared by every media message, their JSON form under "mimeType" and
 * "text", and the hooks subclasses use to query a content provider.
 */
public abstract class KandyBaseMessageData implements IKandyBaseMessageData, IJSONParse {

  private static final String TAG = KandyBaseMessageData.class.getSimpleName();

  /**
   * Specifies the mime type of the message
   */
  protected String mimeType;

  /**
   * Specifies the message text
   */
  protected String message;

  /**
   * Instantiates a new KandyBaseMessageData
   */
  public KandyBaseMessageData() {
    super();
  }

  /**
   * Instantiates a new KandyBaseMessageData
   *
   * @param message Message to be set
   */
  public KandyBaseMessageData(String message) {
    super();
    this.message = message;
  }

  protected abstract Uri getEXTERNAL_CONTENT_URI();

  /**
   * Retrieves the message
   *
   * @return Message
   */
  @Override
  public String getMessage() {
    return message;
  }

  /**
   * Retrieves the mime type
   *
   * @return Mime type
   */
  @Override
  public String getMimeType() {
    return mimeType;
  }

  protected abstract String[] getPROJECTION();

  protected abstract String getSELECTION();

  protected abstract void handleQuray(Cursor cursor);

  @Override
  public void initFromJson(JSONObject json) {

    try {
      // Each key is read on its own, so a missing "mimeType" does not stop "text" from being read.
      // A missing key leaves its field unchanged.
      mimeType = json.getString("mimeType");
    } catch (JSONException e) {
      KandyLog.d(TAG, "initFromJson: " + e.getLocalizedMessage());
    }

    try {
      message = json.getString("text");
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
    }

  }

  /**
   * Uses decimal megabytes with float division: 2,500,000 bytes is 2.5, which exceeds a limit of
   * 2. The limit is read from the chat service settings through KandyCore on every call.
   */
  @Override
  public boolean isExceedsMaxSize() {
    // Media size is compared in megabytes
    return (getMediaSize() / 1000000f)
        > KandyCore.getInstance().getServices().getChatService().getSettings().getMediaMaxSize();
  }

  /**
   * Sets the message to set
   *
   * @param message Message to set
   */
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Sets the mime type to set
   *
   * @param mimeType Mime type to set
   */
  public final void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  @Override
  public JSONObject toJson() {

    JSONObject json = new JSONObject();
    // Null fields are left out of the JSON instead of being written as null, so initFromJson on
    // the result leaves them unchanged.
    if (mimeType != null) {
      try {
        json.put("mimeType", mimeType);
      } catch (JSONException e) {
        KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
      }
    }
    if (message != null) {
      try {
        json.put("text", message);

      } catch (JSONException e) {
        KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
      }
    }
    return json;
  }

}
