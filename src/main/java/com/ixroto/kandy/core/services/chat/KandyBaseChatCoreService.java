/*
 * Fans chat notifications out to a set of registered listeners: the class is itself a
 * KandyChatServiceNotificationListener, so each delivery, receive and media auto-download event it
 * gets is passed to every listener in mListeners. The set is created lazily on the first
 * registration, so the forwarding methods and unregister first check for null and do nothing until
 * someone has registered. Registration and forwarding share that one set, so listeners should not
 * register or unregister from inside a callback, because the HashSet being iterated would then
 * throw ConcurrentModificationException.
 */
package com.ixroto.kandy.core.services.chat;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.core.services.chat.api.IKandyChatCoreService;

import java.util.HashSet;
import java.util.Set;

public abstract class KandyBaseChatCoreService implements IKandyChatCoreService, KandyChatServiceNotificationListener {

  /**
   * Contain Set of listener that register itself in the Notification center of the Kandy chat
   * service
   */
  protected Set<KandyChatServiceNotificationListener> mListeners;

  @Override
  public void onChatDelivered(KandyDeliveryAck event) {
    // The set is null until the first registerNotificationListener call, so any event that arrives
    // before then reaches no one.
    if (mListeners != null) {
      for (KandyChatServiceNotificationListener listener : mListeners) {
        listener.onChatDelivered(event);
      }
    }
  }

  @Override
  public void onChatMediaAutoDownloadFailed(IKandyMessage message, int reasonCode,
      String reasonText) {
    if (mListeners != null) {
      for (KandyChatServiceNotificationListener listener : mListeners) {
        listener.onChatMediaAutoDownloadFailed(message, reasonCode, reasonText);
      }
    }
  }

  @Override
  public void onChatMediaAutoDownloadProgress(IKandyMessage message,
      IKandyTransferProgress progress) {
    if (mListeners != null) {
      for (KandyChatServiceNotificationListener listener : mListeners) {
        listener.onChatMediaAutoDownloadProgress(message, progress);
      }
    }
  }

  @Override
  public void onChatMediaAutoDownloadSucceded(IKandyMessage message, Uri fileStorageUri) {
    if (mListeners != null) {
      for (KandyChatServiceNotificationListener listener : mListeners) {
        listener.onChatMediaAutoDownloadSucceded(message, fileStorageUri);
      }
    }
  }

  @Override
  public void onChatReceived(IKandyMessage message, KandyRecordType recordType) {
    if (mListeners != null) {
      for (KandyChatServiceNotificationListener listener : mListeners) {
        listener.onChatReceived(message, recordType);
      }
    }
  }

  @Override
  public void registerNotificationListener(KandyChatServiceNotificationListener listener) {
    if (mListeners == null) {
      // HashSet ignores duplicates, so registering the same listener twice still delivers each
      // event to it once. Delivery follows hash order, not registration order.
      mListeners = new HashSet<KandyChatServiceNotificationListener>();
    }
    mListeners.add(listener);
  }

  @Override
  public void unregisterNotificationListener(KandyChatServiceNotificationListener listener) {
    if (mListeners != null) {
      // Removing a listener that was never registered leaves the set unchanged.
      mListeners.remove(listener);
    }
  }
}
