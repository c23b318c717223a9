/*
 * Pairs each pending-message error with a fixed numeric ID, read back through getId.
 */
package com.ixroto.kandy.core.services.chat.model;

public enum KandyChatPendingMsgError {

  EMPTY_RESPONSE(600),

  NO_ARRAY_IN_RESPONSE_RESPONSE(601),
  ;

  private int mErrorId;

  KandyChatPendingMsgError(int id) {
    mErrorId = id;
  }

  public int getId() {
    return mErrorId;
  }
}
