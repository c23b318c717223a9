package com.teltelin.call;

import com.teltelin.participant.ActionCallback;

import java.util.List;

/**
 * The remote video of a call, with the participants its picture shows (null until the server gives them).
 */
public final class VideoStream {
    public volatile List<ActionCallback> participants;
}
