/*
 * Runs on the call thread after setSpeakerphoneOn. It applies the requested speaker state only
 * when it differs from the applied one, then tells the screen controller whether video is showing.
 */
package com.teltelin.call;

import com.teltelin.logging.Logger;

final class AudioCallSpeakerRunnable
  implements Runnable
{
  final AudioCall call;

  AudioCallSpeakerRunnable(AudioCall call)
  {
    this.call = call;
  }

  @Override
  public final void run()
  {
    Logger.debug("AudioCall:SpeakerRunnable  mIsSpeakerPhoneOn=" + this.call.speakerphoneOn + " mFutureSpeakerPhoneValue=" + this.call.speakerRequested);
    if (this.call.speakerphoneOn != this.call.speakerRequested)
      this.call.internalSetSpeakerphoneOn(this.call.speakerRequested);
    if (this.call.videoDisplay.isVideoVisible())
      this.call.screenController.onVideoVisible();
    else
      this.call.screenController.onVideoHidden();
  }
}
