package com.ixroto.kandy.core.services.call.api;

/**
 * Constants for identifying the call type.
 *
 */
public enum KandyCallType {

    /**
     * Unknown call type.
     */
    UNKNOWN,

    /**
     * Voip call type.
     */
    VOIP,

    /**
     * Pstn call type.
     */
    PSTN,

    /**
     * SIP trunk call type.
     */
    SIP_TRUNK,

    /**
     * IN call type.
     */
    IN,

    /**
     * SIP call type.
     */
    SIP,

    /**
     * GSM call type.
     */
    GSM,

    /**
     * Test call type.
     */
    TEST
}
