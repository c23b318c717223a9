/*
 * A VCardException subtype, built with or without a detail message.
 */
package com.ixroto.kandy.utils.vcard;

/**
 * @hide
 */
public class VCardVersionException extends VCardException {
    public VCardVersionException() {
    }
    
    public VCardVersionException(String message) {
        super(message);
    }
}
