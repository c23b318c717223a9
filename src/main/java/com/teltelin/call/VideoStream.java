package com.teltelin.call;

import com.teltelin.participant.ActionCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The remote video of a call, with the participants its picture shows.
 */
public final class VideoStream {
    public final List<ActionCallback> participants = new CopyOnWriteArrayList<ActionCallback>();
}
