package com.teltelin.conference;

/**
 * The conference participant (com.teltelin.participant.Participant) under the video screen's name
 */
public interface Participant extends com.teltelin.participant.Participant {
}
