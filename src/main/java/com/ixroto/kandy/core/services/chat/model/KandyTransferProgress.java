/*
 * Holds a mutable snapshot of one media transfer: bytes expected, bytes moved, a percentage and a
 * state. It is exposed read-only through IKandyTransferProgress, while the public setters let the
 * transfer code update it. The setters do no checks, so progress is not derived from the byte
 * counts and nothing holds it within 0 to 100. The state starts as NONE until setState is called.
 */
package com.ixroto.kandy.core.services.chat.model;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyTransferState;

public class KandyTransferProgress implements IKandyTransferProgress {

  /**
   * Expected receive byte
   */
  private long byteExpected;
  /**
   * Byte that was transferred
   */
  private long byteTransfer;
  /**
   * Progress in precentage
   */
  private int progress;
  /**
   * Current transfer state
   */
  private KandyTransferState state = KandyTransferState.NONE;

  @Override
  public long getByteExpected() {
    return byteExpected;
  }

  @Override
  public long getByteTransfer() {
    return byteTransfer;
  }

  @Override
  public int getProgress() {
    return progress;
  }

  @Override
  public KandyTransferState getState() {
    return state;
  }

  public void setByteExpected(long byteExpected) {
    this.byteExpected = byteExpected;
  }

  public void setByteTransfer(long byteTransfer) {
    this.byteTransfer = byteTransfer;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }

  public void setState(KandyTransferState state) {
    this.state = state;
  }

  @Override
  public String toString() {
    return "KandyTransferProgress [byteTransfer=" + byteTransfer + ", byteExpected=" + byteExpected
        + ", progress=" + progress + ", state=" + state + "]";
  }

}
