/*
 * Lists the registration kinds: unknown, Kandy, SIP or external.
 */
package com.ixroto.kandy.core.services.registration.model;

/**
 * Kandy registration type.
 *
 */
public enum KandyRegistrationType {
    UNKNOWN,
    KANDY,
    SIP,
    EXTERNAL,

}
