/*
 * Describes an audio attachment by reusing the video message data and swapping in the audio media
 * store URI, an extra "duration" column and the AUDIO item type. queryForDataFromUri ignores the
 * URI and projection passed to it. It queries MediaStore.Audio with the parent's columns plus
 * "duration". handleQuray lets the parent read its columns first and then takes the duration.
 * Audio is only uploaded: every download and save flag is false.
 */
package com.ixroto.kandy.core.services.chat.model.messages;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.services.chats.IKandyAudioItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.utils.CursorUtils;

public class KandyAudioMessageData extends KandyVideoMessageData implements IKandyAudioItem {

  private static final String TAG = KandyAudioMessageData.class.getSimpleName();

  /**
   * Instantiates a new KandyAudioMessageData
   */
  public KandyAudioMessageData() {
    super();
  }

  public KandyAudioMessageData(String message, Uri localDataUri)
      throws KandyIllegalArgumentException {
    super(message, localDataUri);
  }


  @Override
  protected Uri getEXTERNAL_CONTENT_URI() {
    return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
  }

  @Override
  public KandyMessageMediaItemType getMediaItemType() {
    return KandyMessageMediaItemType.AUDIO;
  }

  @Override
  protected String[] getPROJECTION() {
    return new String[]{"duration"};
  }

  @Override
  protected void handleQuray(Cursor cursor) {
    super.handleQuray(cursor);
    // When several rows match, each pass overwrites duration, so the last row's value wins. A null
    // or empty cursor only logs its count.
    if (cursor != null && cursor.getCount() >= 1) {
      cursor.moveToFirst();
      do {
        duration = CursorUtils.getLong(cursor, "duration");
        KandyLog.i(TAG, "handleQuray: audio duration: " + duration);

      } while (cursor.moveToNext());
    } else {
      KandyLog.i(TAG, "handleQuray: audio message, cursor count: "
          + (cursor == null ? "null" : String.valueOf(cursor.getCount())));
    }

  }

  @Override
  protected void queryForDataFromUri(Uri uri, String[] PROJECTION, String SELECTION) {
    // Query the audio store with the video columns plus the audio ones
    String[] PROJECTION_TOTAL =
        CursorUtils.concatenate(super.getPROJECTION(), getPROJECTION());
    // This class defines no selection of its own, so the selection inherited from the video data
    // applies.
    super.queryForDataFromUri(getEXTERNAL_CONTENT_URI(), PROJECTION_TOTAL, getSELECTION());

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
    return true;
  }

}
