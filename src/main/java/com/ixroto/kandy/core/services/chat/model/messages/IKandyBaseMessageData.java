package com.ixroto.kandy.core.services.chat.model.messages;

import com.ixroto.kandy.api.services.chats.IKandyMediaItem;

/**
 * Flags for each media type that tell the chat service whether to upload, save and download an
 * item's data and thumbnail.
 */
public interface IKandyBaseMessageData extends IKandyMediaItem {

  /**
   * Should upload data
   *
   * @return - TRUE if data should be uploaded to server, FALSE otherwise
   */
  boolean shouldUploadData();

  /**
   * Should save data
   *
   * @return - TRUE if data should be saved to local storage, FALSE otherwise
   */
  boolean shouldSaveData();

  /**
   * Should download data, when it is not present in local storage
   *
   * @return - TRUE if data should be downloaded from server, FALSE otherwise
   */
  boolean shouldDownloadData();

  /**
   * Should force download data, in order to ignore the automatic settings
   *
   * @return - TRUE if data should be downloaded from server even when it is restricted by the
   * settings, FALSE otherwise
   */
  boolean shouldForceDownloadData();

  /**
   * Should save thumbnail data
   *
   * @return - TRUE if thumbnail data should be saved to local storage, FALSE otherwise
   */
  boolean shouldSaveThumbnail();

  /**
   * Should download thumbnail data, when it is not present in local storage
   *
   * @return - TRUE if thumbnail data should be downloaded from server, FALSE otherwise
   */
  boolean shouldDownloadThumbnail();

  /**
   * Checks if data exceeds maximum supported size, as defined by the KandyChatService settings
   *
   * @return - TRUE if data exceeds the maximum size, FALSE otherwise
   */
  boolean isExceedsMaxSize();

  /**
   * Size in bytes. isExceedsMaxSize divides it by 1,000,000 to compare it with the megabyte limit
   * in the settings.
   */
  long getMediaSize();
}
