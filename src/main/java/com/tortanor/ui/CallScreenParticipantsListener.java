/*
 * Passes each participant-list update from the call layer to the call screen's handler, but only
 * while the screen has a call in progress.
 */
package com.tortanor.ui;

import com.teltelin.call.CallDirection2;
import com.teltelin.call.ParticipantsListener;
import com.teltelin.participant.ActionCallback;

import java.util.List;

final class CallScreenParticipantsListener implements ParticipantsListener {
	final CallScreenActivity activity;
	
	CallScreenParticipantsListener(CallScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onParticipantsUpdated(List<ActionCallback> participants)
	{
			// Updates are dropped unless there is an active call whose state is IN_PROGRESS.
			if (activity.mActiveCall == null || activity.mActiveCall.getState() != CallDirection2.IN_PROGRESS)
				return;
			// The check reads the activity's current call on every update, so the same listener
			// keeps working after the call ends.
			activity.handleParticipantsUpdate(participants);
	}
}
