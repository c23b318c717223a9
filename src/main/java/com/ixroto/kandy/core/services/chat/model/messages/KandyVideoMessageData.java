/*
 * Extends the image item with a video duration in milliseconds, read either from the Android media
 * store or from the media_duration_ms JSON key and written back under the same key.
 * queryForDataFromUri joins the image projection with the duration column and queries the video
 * content URI. handleQuray lets the image logic read its columns before taking the duration from
 * the same cursor. Of the transfer flags only upload is set, so this item sends video data but
 * does not download or save it.
 */
package com.ixroto.kandy.core.services.chat.model.messages;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.services.chats.IKandyVideoItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.utils.CursorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete class for KandyChat messages of type video
 */
public class KandyVideoMessageData extends KandyImageMessageData implements IKandyVideoItem {

  private static final String TAG = KandyVideoMessageData.class.getSimpleName();

  /**
   * Video length in milliseconds, set from the media-store cursor, from JSON or through
   * setDuration.
   */
  protected long duration;

  /**
   * Constructor for incoming messages
   */
  public KandyVideoMessageData() {
    super();
  }

  /**
   * Initialize a new KandyVideoMessage class
   * 
   * @param optionalText the optional Text
   * @param uri to video content
   * @throws KandyIllegalArgumentException
   */
  public KandyVideoMessageData(final String optionalText, final Uri uri)
      throws KandyIllegalArgumentException {
    super(optionalText, uri);

  }


  @Override
  public long getDuration() {
    return duration;
  }

  @Override
  protected Uri getEXTERNAL_CONTENT_URI() {
    return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
  }

  @Override
  public KandyMessageMediaItemType getMediaItemType() {
    return KandyMessageMediaItemType.VIDEO;
  }

  @Override
  protected String[] getPROJECTION() {
    return new String[] {
      MediaStore.Video.Media.DURATION
    };
  }

  @Override
  protected void handleQuray(Cursor cursor) {
    super.handleQuray(cursor);
    // A null or empty cursor resets duration to 0 rather than keeping an older value.
    if (cursor == null || cursor.getCount() < 1) {
      KandyLog.i(TAG, "handleQuray: video message, cursor count: "
          + (cursor != null ? cursor.getCount() : "null"));
      duration = 0;
    } else {
      cursor.moveToFirst();
      // Every row is visited and each one overwrites duration, so with several matching rows the
      // last row's value is kept.
      do {
        duration = CursorUtils.getLong(cursor, MediaStore.Video.Media.DURATION);
        KandyLog.i(TAG, "handleQuray: video duration: " + duration);
      } while (cursor.moveToNext());
    }
  }

  @Override
  public void initFromJson(JSONObject jsonObject) {

    super.initFromJson(jsonObject);
    try {
      // A missing or non-numeric key logs a warning and keeps the current duration.
      duration = jsonObject.getLong("media_duration_ms");
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
    }
  }

  @Override
  protected void queryForDataFromUri(Uri uri, String[] name, String selection) {
    // The uri, projection and selection passed in are not used. The query always targets the
    // external video content URI, with the image columns followed by DURATION.
    String[] queryArray =
        CursorUtils.concatenate(super.getPROJECTION(), getPROJECTION());
    super.queryForDataFromUri(getEXTERNAL_CONTENT_URI(), queryArray, getSELECTION());
  }

  @Override
  public void setDuration(long duration) {
    this.duration = duration;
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
    return true;
  }
  
  @Override
  public boolean shouldForceDownloadData() {
      return false;
  }

  @Override
  public JSONObject toJson() {

    JSONObject json = super.toJson();
    // Durations of zero or less are skipped, so an item whose duration was never found has no
    // media_duration_ms key.
    if (duration > 0) {
      try {
        json.put("media_duration_ms", duration);
      } catch (JSONException e) {
        KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
      }
    }

    return json;
  }



}
