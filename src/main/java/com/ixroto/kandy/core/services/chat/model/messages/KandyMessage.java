package com.ixroto.kandy.core.services.chat.model.messages;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMediaItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEvent;
import com.ixroto.kandy.core.common.KandyEventType;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class for managing all chat messages
 * 
 * It contains only properties and methods that are common to all derived chat message classes
 * 
 */
public abstract class KandyMessage extends KandyEvent implements IKandyMessage {

  private static final String TAG = KandyMessage.class.getSimpleName();

  protected KandyRecord sender;
  protected KandyRecord recipient;// In case of 1To1 chat, it is receiver, in case of group chat - group name
  protected KandyBaseMessageData mediaItem;// holds the actual data and its associated
  // properties/methods
  protected boolean isIncoming;


  /**
   * Initialize a new Chat Message
   * 
   * @param recipient Recipient of type KandyRecord
   * @param mediaItem Media Item of type IKandyMediaItem
   */
  public KandyMessage(final KandyRecord recipient, final IKandyMediaItem mediaItem) {
    // A text item is built first from the item's message, then replaced on the next line. If
    // mediaItem is null, the field ends up null, not holding a text item. Any item that is not a
    // KandyBaseMessageData makes the cast throw ClassCastException.
    this(recipient, (mediaItem != null) ? mediaItem.getMessage() : null);
    this.mediaItem = (KandyBaseMessageData) mediaItem;
  }

  /**
   * Initialize a new Chat Message holding a text item
   */
  public KandyMessage(final KandyRecord recipient, final String optionalText) {
    this.recipient = recipient;
    mediaItem = new KandyTextMessageData(optionalText);

    // Messages built in code are outgoing. initFromJson switches this to incoming.
    isIncoming = false;
  }
  
  @Override
  public KandyEventType getEventType() {
      return KandyEventType.CHAT_MESSAGE;
  }

  @Override
  public IKandyMediaItem getMediaItem() {
    return mediaItem;
  }

  @Override
  public KandyRecord getRecipient() {
    return recipient;
  }

  @Override
  public KandyRecord getSender() {
    return sender;
  }

  /**
   *   {
   *    "group_id" : "group_id",           // or "destination" for 1To1 chat
   *    sender: {
   *         "full_user_id": "user@domain.example"
   *    },
   *    contentType:"image",
   *    message: {
   *       // Data of message combining all data like filename, content etc
   *    }
   *}
   * @param data
   */
  @Override
  public void initFromJson(JSONObject data) {
    super.initFromJson(data);
    // The presence of group_id alone selects a group recipient. Otherwise destination is read as a
    // contact.
    boolean isGroup=  data.has("group_id");

    if (isGroup) {
      try {
        // Group ids are normalized before use. Contact destinations on the contact branch are
        // taken as they are.
        String uri = KandyRecord.normalize(data.getString("group_id"));
        recipient = new KandyRecord(uri, KandyRecordType.GROUP);
      } catch (JSONException e) {
        // On any parse failure, recipient keeps its previous value, possibly null.
        KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
      } catch (KandyIllegalArgumentException e) {
        KandyLog.w(TAG, "initFromJson: isGroup: " + isGroup + " " + e.getLocalizedMessage(), e);
      }
    } else {
      try {
        String uri = data.getString("destination");
        recipient = new KandyRecord(uri, KandyRecordType.CONTACT);
      } catch (JSONException e) {
        KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
      } catch (KandyIllegalArgumentException e) {
        KandyLog.e(TAG, "initFromJson: isGroup: " + isGroup + " " + e.getLocalizedMessage(), e);
      }
    }

    try {
      final JSONObject senderData = data.getJSONObject("sender");
      String senderUri = senderData.getString("full_user_id");
      sender = new KandyRecord(senderUri, KandyRecordType.CONTACT);
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
    } catch (KandyIllegalArgumentException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
    }

    // Every message parsed from JSON counts as incoming, whatever its sender.
    isIncoming = true;

    String contentType = null;

    try {
      contentType = data.getString("contentType");
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
    }
    // Without contentType the text item set by the constructor remains, and the inner message is
    // never read.
    if (contentType == null) {
      KandyLog.w(TAG, "initFromJson:  no data type (contentType) in massage");
    } else {
      JSONObject innerMessage = null;
      try {
        innerMessage = data.getJSONObject("message");
      } catch (JSONException e) {
        // If "message" is missing, innerMessage stays null and the new item's initFromJson is not
        // called.
        KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
      }
      KandyMessageMediaItemType itemType = KandyMessageMediaItemType.UNKNOWN;
      try {
        // The type is matched against the enum names after upper-casing, so "image" becomes IMAGE.
        // Locale.US keeps case mapping independent of the device locale. An unmatched string makes
        // valueOf throw and leaves UNKNOWN.
        itemType = KandyMessageMediaItemType.valueOf(contentType.toUpperCase(Locale.US));
      } catch (Exception e) {
        KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
      }

      switch (itemType) {
      case AUDIO:// Audio message
        mediaItem = new KandyAudioMessageData();
        break;
      case CONTACT:// Contact message
        mediaItem = new KandyContactMessageData();
        break;
      case FILE: // File message
        mediaItem = new KandyFileMessageData();
        break;
      case IMAGE:// Image message
        mediaItem = new KandyImageMessageData();
        break;
      case LOCATION:// LOCATION message
        mediaItem = new KandyLocationMessageData();
        break;
      case TEXT:// Text message
        mediaItem = new KandyTextMessageData("");
        break;
      case VIDEO:// video message
        mediaItem = new KandyVideoMessageData();
        break;
      case CUSTOM:// Custom message
        mediaItem = new KandyCustomMessageData();
        break;
      case UNKNOWN: // Currently not supported Message type
      default:
        KandyLog.w(TAG, "initFromJson:  unknown mime type in massage");
        mediaItem = new KandyTextMessageData("");
        // The return skips initFromJson, so an unsupported type keeps an empty text item and its
        // inner message is never parsed.
        return; // Note: the return here is significant!
      }
      if (innerMessage != null) {
        mediaItem.initFromJson(innerMessage);
      }
    }
  }

  @Override
  public boolean isIncoming() {
    return isIncoming;
  }

  public void setIncoming(boolean value) {
    isIncoming = value;
  }

  /**
   * Set method of mediaItem
   * 
   * @param ImediaItem of type IKandyMediaItem
   */
  public void setMediaItem(final IKandyMediaItem ImediaItem) {
    mediaItem = (KandyBaseMessageData) ImediaItem;
  }

  /**
   * Set method of recipient
   * 
   * @param recipient new KandyRecord
   */
  public void setRecipient(final KandyRecord recipient) {
    this.recipient = recipient;
  }

  /**
   * Set method of sender
   * 
   * @param sender new KandyRecord
   */
  public void setSender(final KandyRecord sender) {
    this.sender = sender;
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = super.toJson();

    try {
      json.put("messageType", getMessageType());
    } catch (JSONException e) {
      KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
    }

    // The sender is always the current session user, not the sender field.
    final String ownerId = Kandy.getSession().getKandyUser().getUserId();
    if (ownerId != null) {
      try {
        json.put("sender", ownerId);
      } catch (JSONException e) {
        KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
      }
    }

    if (recipient != null && recipient.getUri() != null){

      // Groups are addressed by user name under group_id, and contacts by full URI under
      // destination.
      if (KandyRecordType.GROUP.equals(recipient.getType())) {
        try {
          json.put("group_id", recipient.getUserName());
        } catch (JSONException e) {
          KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
      } else {
        try {
          json.put("destination", recipient.getUri());
        } catch (JSONException e) {
          KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
      }
    }

    JSONObject content = null;

    if (mediaItem != null) {
      content = mediaItem.toJson();

      try {
        // This is lower-cased to mirror the upper-casing done when parsing, so IMAGE becomes
        // "image".
        json.put("contentType", mediaItem.getMediaItemType().toString().toLowerCase(Locale.ENGLISH));
      } catch (JSONException e) {
        KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
      }
    }
    JSONObject result = new JSONObject();

    try {
      // When there is no mediaItem, content is null. org.json then removes the key rather than
      // writing null.
      json.put("message", content);
    } catch (JSONException e) {
      KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
    }

    try {
      // The output is wrapped one level deeper, as {"message": {..., "contentType": ...,
      // "message": {item}}}.
      result.put("message", json);
    } catch (JSONException e) {
      KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
    }

    return result;
  }
}
