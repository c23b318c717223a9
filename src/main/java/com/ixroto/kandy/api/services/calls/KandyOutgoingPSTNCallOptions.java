package com.ixroto.kandy.api.services.calls;

/**
 * Specifies the requested PSTN call options.
 */
public enum KandyOutgoingPSTNCallOptions {
    /** 
     * Direct call with no options 
     */
    NONE,
    /**
     * Call with CID blocking. Uses *67 CID blocking according to country codes that need it.
     */
    BLOCKED, 
}
