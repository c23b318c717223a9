package com.teltelin.call;

import com.teltelin.participant.ActionCallback;

import java.util.List;

/**
 * Told of each new participants list of a group call.
 */
public interface ParticipantsListener {
    void onParticipantsUpdated(List<ActionCallback> participants);
}
