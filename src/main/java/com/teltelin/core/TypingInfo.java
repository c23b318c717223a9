package com.teltelin.core;

import com.teltelin.TServiceId;
import com.teltelin.UserId;

import java.util.Date;

/**
 * One chat or typing event exchanged with the server: the other party, the message uuid, its
 * text and time, and the typing state (1 typing, 2 stopped).
 */
public final class TypingInfo {
    public UserId userId;
    public TServiceId serviceId;
    public String uuid;
    public String text;
    public Date time;
    public byte typingState;
    /** In a group's message (userId is the group), the member who wrote it; else null. */
    public UserId sender;
}
