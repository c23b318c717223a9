package com.ixroto.kandy.api.utils;

/**
 * Thrown when an argument given to the SDK is not valid.
 */
public class KandyIllegalArgumentException extends Exception {

    public KandyIllegalArgumentException(String message) {
        super(message);
    }
}
