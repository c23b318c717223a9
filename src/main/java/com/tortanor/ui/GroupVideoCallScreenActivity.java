/*
 * Video call screen for conferences. It keeps the base class's mActiveCall cast to AudioCall,
 * reports itself as being in a conference and refuses to close the camera. It duplicates the
 * current call as a GroupCall built from the current one.
 */
package com.tortanor.ui;

import android.os.Bundle;

import com.teltelin.call.AudioCall;
import com.teltelin.call.ActiveCall;
import com.teltelin.call.GroupCall;
import com.teltelin.logging.Logger;

public class GroupVideoCallScreenActivity extends VideoCallScreenActivity {

  protected AudioCall mActiveGroupVideoCall;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.trace("GroupVideoCallScreenActivity:onCreate");
    super.onCreate(savedInstanceState);

    mActiveGroupVideoCall = (AudioCall) mActiveCall;

    // If the base onCreate left no active call, the screen finishes at once and has nothing to
    // show.
    if (mActiveGroupVideoCall == null) {
      //Something went wrong
      Logger.error("GroupVideoCallScreenActivity:onCreate Active call is null");
      finish();
    }
  }

  @Override
  protected boolean isInConference() {
    return true;
  }

  @Override
  protected boolean enableCloseCamera() {
    return false;
  }

  @Override
  protected AudioCall duplicateCurrentCall() {
    return new GroupCall(mActiveGroupVideoCall);
  }

  /**
   * Refreshes the cached field after the base class swaps the call; here the cast is to GroupCall,
   * so the new call must be one.
   */
  @Override
  protected void setActiveCall(ActiveCall current) {
    super.setActiveCall(current);
    mActiveGroupVideoCall = (GroupCall) mActiveCall;
  }

  @Override
  protected void setupCallButtons() {
    Logger.trace("GroupVideoCallScreenActivity:setupCallButtons");
    super.setupCallButtons();

  }
}
