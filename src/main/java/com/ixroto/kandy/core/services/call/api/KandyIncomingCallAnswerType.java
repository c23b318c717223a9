package com.ixroto.kandy.core.services.call.api;

/**
 *  Constants for identifying the Incoming Call Answer Type.
 * AUTO_ANSWER  - The SDK will answer incoming calls automatically.<br>
 * PENDING_USER_ANSWER - The client app must call either accept() or reject() when the onIncomingCall() KandyCallServiceListener callback is invoked for the SDK to continue processing the call.
 * NONE - No auto answer for incoming calls, and the ignored call is not automatically sent to the server.<br>
 *
 */
public enum KandyIncomingCallAnswerType {

    /**
     * No incoming answer type.
     */
    NONE,

    /**
     * Auto answer incoming type.
     */
    AUTO_ANSWER,

    /**
     * Answer incoming type.
     */
    PENDING_USER_ANSWER
}
