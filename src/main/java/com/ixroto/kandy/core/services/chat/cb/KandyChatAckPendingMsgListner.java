package com.ixroto.kandy.core.services.chat.cb;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Outcome of acking pending messages. On success it receives the acked ids. On failure it receives
 * the raw code, the response body and the ids that were not acked.
 */
public abstract class KandyChatAckPendingMsgListner extends KandyBaseResponseListener {

  /**
   * Callback for ACK status on unacknowledged messages response.
   *
   * @param messageIds are list of messages ids of the successful messages.
   */
  public abstract void onRequestSucceded(ArrayList<String> messageIds);

  /**
   * Callback for failed status on unacknowledged messages response.
   *
   * @param messageIds are list of messages ids of none successful messages.
   */
  public abstract void onRequestFailed(int code, String jsonString,
      ArrayList<String> messageIds);
}
