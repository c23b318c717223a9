package com.ixroto.kandy.core.services.chat.api;

import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.communication.IKandyRestAPI;

import java.util.ArrayList;

/**
 * Core chat service contract. Send, download and cancel calls return nothing and report their
 * outcome only through the listener passed with each call, so callers must not expect a result on
 * return. Only getSettings answers directly. Registered notification listeners are separate from
 * these per-call listeners: they receive incoming chat events such as deliveries, received
 * messages and auto-download progress. With forceUpdate set, downloadMedia runs even when the
 * settings would otherwise disable the download.
 */
public interface IKandyChatCoreService extends IKandyRestAPI {

  /**
   * Register chat notification listener, updated on current conversation
   *
   * @param listener the Listener that implements the Kandy notification
   */
  void registerNotificationListener(KandyChatServiceNotificationListener listener);

  /**
   * Unregister chat notification listener of the base service
   *
   * @param listener the Listener that was registered
   */
  void unregisterNotificationListener(KandyChatServiceNotificationListener listener);

  /**
   * Retrieves the chat service settings
   *
   * @return The chat settings data
   */
  KandyChatSettings getSettings();

  /**
   * Sends chat message
   *
   * @param message  is the chat message to sent
   * @param listener Listens for the response received after sending the chat
   */
  void sendChat(KandyChatMessage message, KandyResponseListener listener);

  /**
   * Sends list of chat messages
   *
   * @param messages is a list of chats to send
   * @param listener Listens for the response received after sending the chat
   */
  void sendChat(ArrayList<KandyChatMessage> messages, KandyResponseListener listener);

  /**
   * Downloads the media content of the given message.
   *
   * @param mediaItem   The message holding the media data
   * @param forceUpdate If set - forces the download operation even if it is disabled by the
   *                    settings
   * @param listener    The callback listener to update on the progress/complete
   */
  void downloadMedia(IKandyMessage mediaItem,
      boolean forceUpdate,
      KandyResponseProgressListener listener);

  /**
   * Downloads the thumbnail of the media content of the given message.
   *
   * @param mediaItem        The message holding the media data
   * @param thumbnailQuality The requested image quality
   * @param listener         The callback listener to update on the progress/complete
   */
  void downloadMediaThumbnail(IKandyMessage mediaItem,
      KandyThumbnailSize thumbnailQuality,
      KandyResponseProgressListener listener);

  /**
   * Cancel Messaging Transfer
   * <p/>
   *
   * @param mediaItem      The message holding the media data
   * @param responseLister Listens for the response received after canceling
   */
  void cancelMediaTransfer(IKandyMessage mediaItem,
      KandyResponseCancelListener responseLister);

  /**
   * Sends SMS message
   *
   * @param message  is the SMS message to be sent
   * @param listener Gets response of SMS message (Success/Failure)
   */
  void sendSMS(KandySMSMessage message, KandyResponseListener listener);
}
