package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.calls.KandyRecordType;

/**
 * Interface which provides Kandy-generic recording APIs
 */
public interface IKandyRecord {

    /**
     * Returns the type of the record
     */
    KandyRecordType getType();

    /**
     * Returns the URI
     */
    String getUri();

    /**
     * Return the domain
     */
    String getDomain();

    /**
     * Return the user name
     */
    String getUserName();
}
