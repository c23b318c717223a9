/*
 * Lists what triggered a login; LoginTimeMessage sends the constant's name as text.
 */
package com.teltelin.comm.message;

public enum LoginSource {
    OpenApp ,
    IncomingChat ,
    IncomingAudioCall ,
    IncomingVideoCall ,
    IncomingReverseHint ,
    IncomingOther ,
    OutgoingAudioCall ,
    OutgoingVideoCall ,
    OutgoingChat ,
    Other
}
