/*
 * Holds the fields the last-call-information message reports for one call, set and read directly;
 * nothing checks them, and unset fields keep Java's defaults of 0, false or null. toString prints
 * only the id, contact, states, connection type, direction, wasConnected and endReason, leaving
 * out the timings, addresses and video frame counters.
 */
package com.teltelin.call;

import com.teltelin.CallState2;
import com.teltelin.UserId;
import com.teltelin.call.media.ConnectionType;

import java.net.InetAddress;

/**
 * What the last-call-information message reports of one call.
 */
public final class CallSession {
    public int callId;
    public UserId contactId;
    public CallState2 localState;
    public CallState2 remoteState;
    public ConnectionType connectionType;
    public boolean isIncoming;
    public boolean wasConnected;
    public boolean wasVideo;
    public boolean wasAudio;
    public boolean localVideoViewOn;
    public boolean remoteVideoViewOn;
    public int localMuteTime;
    public int remoteMuteTime;
    public int localAudioEndTime;
    public int remoteAudioEndTime;
    public int localHoldTime;
    public int remoteHoldTime;
    public int localVideoStartTime;
    public int remoteVideoStartTime;
    public int localVideoEndTime;
    public int remoteVideoEndTime;
    public int localViewStartTime;
    public int remoteViewStartTime;
    public InetAddress localAddress;
    public int localPort;
    public InetAddress remoteAddress;
    public int remotePort;
    public int videoSentFrames;
    public int videoReceivedFrames;
    public int videoSkippedFrames;
    public int videoXFactor;
    /**
     * Kept as the raw int from the message, not mapped to an enum.
     */
    public int endReason;

    @Override
    public final String toString() {
        // Null fields, such as an unset contactId or state, print as "null" through string
        // concatenation.
        return "CallSession [callId=" + callId + ", contactId=" + contactId + ", localState=" + localState + ", remoteState=" + remoteState
                + ", connectionType=" + connectionType + ", isIncoming=" + isIncoming + ", wasConnected=" + wasConnected + ", endReason=" + endReason + "]";
    }
}
