package com.ixroto.kandy.utils.vcard;

/**
 * Thrown when a vCard cannot be read.
 */
public class VCardException extends Exception {

    public VCardException() {
    }

    public VCardException(String message) {
        super(message);
    }
}
