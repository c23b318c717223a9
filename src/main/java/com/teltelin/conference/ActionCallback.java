package com.teltelin.conference;

/**
 * The conference participant (com.teltelin.participant.Participant) under the audio screen's name
 */
public interface ActionCallback extends com.teltelin.participant.Participant {
}
