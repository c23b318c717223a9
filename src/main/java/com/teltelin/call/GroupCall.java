package com.teltelin.call;

import com.teltelin.Contact;
import com.teltelin.TServiceId;
import com.tortanor.ui.GroupVideoCallScreenActivity;
import com.tortanor.ui.IncomingConferenceCallActivity;

/**
 * A video call with several participants: an audio call of type GROUP_CALL, shown on the group
 * video screen.
 */
public class GroupCall extends AudioCall {

    public GroupCall(CallDirection callDirection, String callerName, TServiceId serviceId, Contact contact, String peerServerId) {
        super(callDirection, callerName, serviceId, contact, peerServerId);
        initializeVideo();
        this.callType = CallType.GROUP_CALL;
    }

    /**
     * A new outgoing group call to the same user, service, contact and peer server.
     */
    public GroupCall(AudioCall call) {
        this(CallDirection.OUTGOING, call.getUserId().getId(), call.getServiceId(), call.getContact(), call.getPeerServerId());
    }

    @Override
    public Class getCallScreenActivity() {
        return GroupVideoCallScreenActivity.class;
    }

    /** An invitation into a conference rings on the conference's incoming screen. */
    @Override
    public Class getIncomingCallActivity() {
        return IncomingConferenceCallActivity.class;
    }
}
