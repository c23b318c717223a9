package com.teltelin;

/**
 * The far end of a call: a buddy (Contact2) that may also be a device contact.
 */
public interface Contact extends Contact2 {
}
