package com.teltelin.actions;

/**
 * The conference participant (com.teltelin.participant.Participant) under the call screen's name
 */
public interface ActionCallback extends com.teltelin.participant.Participant {
}
