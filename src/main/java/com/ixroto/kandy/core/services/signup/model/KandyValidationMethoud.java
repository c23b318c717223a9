package com.ixroto.kandy.core.services.signup.model;

/**
 * List of available methods that can be used to validate phone number.
 *
 */
public enum KandyValidationMethoud {

    /**
     * UNKNOWN is declared first and has ordinal 0. Add new methods at the end if ordinals are
     * stored anywhere.
     */
    UNKNOWN,
    SMS,
    EMAIL,
    CALL,
    CHAT
}
