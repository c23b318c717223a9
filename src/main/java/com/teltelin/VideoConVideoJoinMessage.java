package com.teltelin;

/**
 * Marks the messages that tell a video conference participant joined (VidconJoinMessage and its variants).
 */
public interface VideoConVideoJoinMessage {
}
