package com.ixroto.kandy.api.services.common;

/**
 * This interface provides information about the registered Kandy session
 */
public interface IKandySession {

    /**
     * This method returns the Kandy domain credentials
     *
     * @return Kandy domain credentials
     */
    IKandyDomain getKandyDomain();

    /**
     * This method returns the Kandy user credentials
     *
     * @return Kandy user credentials
     */
    IKandyUser getKandyUser();


    /**
     * This method returns UTC time of the Kandy server to adjust messages timestamp
     *
     * @return long UTC time correction
     */
    long getUTCTimestampCorrection();
}
