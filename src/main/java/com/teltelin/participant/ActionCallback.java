package com.teltelin.participant;

import android.graphics.Rect;

import com.teltelin.UserId;
import com.teltelin.call.Orientation;

/**
 * A participant of a group video call, as the participants message lists it: its call id, user,
 * its state, and where its video sits in each of the four orientations.
 */
public final class ActionCallback implements Participant, com.teltelin.actions.ActionCallback, com.teltelin.conference.ActionCallback,
        com.teltelin.conference.Participant {
    private final long callId;
    private final UserId userId;
    private final Rect[] rects = { new Rect(), new Rect(), new Rect(), new Rect() };
    private boolean unavailable;
    private boolean blank;
    private boolean videoDisabled;

    public ActionCallback(long callId, UserId userId) {
        this.callId = callId;
        this.userId = userId;
    }

    /**
     * Reads the participant's state byte (bit 0: unavailable, bit 1: blank, bit 2: video off) and
     * returns the bytes read.
     */
    public final int parse(byte[] message, int offset) {
        unavailable = (message[offset] & 0x1) != 0;
        blank = (message[offset] & 0x2) != 0;
        videoDisabled = (message[offset] & 0x4) != 0;
        return 1;
    }

    @Override
    public final Rect getRect(Orientation orientation) {
        return rects[orientation.getIndex()];
    }

    /** One rectangle per orientation, indexed by Orientation.getIndex(). */
    public final Rect[] getRects() {
        return rects;
    }

    public final long getCallId() {
        return callId;
    }

    @Override
    public final UserId getId() {
        return userId;
    }

    @Override
    public final UserId getUserId() {
        return userId;
    }

    @Override
    public final String getDisplayName() {
        return userId.getId();
    }

    @Override
    public final boolean isUnavailable() {
        return unavailable;
    }

    @Override
    public final boolean isBlank() {
        return blank;
    }

    @Override
    public final boolean isVideoDisabled() {
        return videoDisabled;
    }

    @Override
    public final String toString() {
        return "ActionCallback [callId=" + callId + ", userId=" + userId + ", unavailable=" + unavailable + "]";
    }
}
