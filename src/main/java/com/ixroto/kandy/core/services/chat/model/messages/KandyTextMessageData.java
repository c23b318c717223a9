/*
 * Wraps a plain-text chat body as a media item with mime type text/plain. The text is kept in the
 * inherited message field, there is no media-store lookup, and none of the download, upload or
 * save flags is set.
 */
package com.ixroto.kandy.core.services.chat.model.messages;

import android.database.Cursor;
import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyTextItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;

/**
 * Concrete class for KandyChat messages of type text
 */
public class KandyTextMessageData extends KandyBaseMessageData implements IKandyTextItem {

  private static final String TAG = KandyTextMessageData.class.getSimpleName();

  /**
   * Initialize a new Text Message
   * 
   * @param text the text of the text message
   */
  public KandyTextMessageData(final String text) {
    super("");

    // The text goes straight into message after the base constructor has run with an empty string.
    message = text;

    mimeType = "text/plain";
  }

  @Override
  protected Uri getEXTERNAL_CONTENT_URI() {
    return null;
  }

  @Override
  public KandyMessageMediaItemType getMediaItemType() {
    return KandyMessageMediaItemType.TEXT;
  }

  @Override
  protected String[] getPROJECTION() {
    return null;
  }

  @Override
  protected String getSELECTION() {
    return null;
  }

  @Override
  protected void handleQuray(Cursor cursor) {
  }

  @Override
  public boolean isExceedsMaxSize() {
    // The size is the byte length of the text in the platform default charset, divided by a
    // million. For example, 1,500,000 bytes gives 1.5 and exceeds the limit, while exactly
    // 1,000,000 bytes gives 1.0 and does not.
    if (getMediaSize() / 1000000f > 1.0f) {
      return true;
    }
    return false;
  }

  @Override
  public boolean shouldDownloadData() {
    return false;
  }

  @Override
  public boolean shouldDownloadThumbnail() {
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
  public long getMediaSize() {
    return message == null ? 0 : message.getBytes().length;
  }
  
  @Override
  public boolean shouldForceDownloadData() {
      return false;
  }
}
