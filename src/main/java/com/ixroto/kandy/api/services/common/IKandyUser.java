package com.ixroto.kandy.api.services.common;

/**
 * Kandy user credential
 */
public interface IKandyUser {

    /**
     * This method returns the user name-part of its URI
     *
     * @return User's name
     */
    String getUser();

    /**
     * This method returns the user Id
     *
     * @return User's id
     */
    String getUserId();

    /**
     * This method returns the password used for authentication
     *
     * @return User's password
     */
    String getPassword();

    /**
     * This method returns the device ID generated within and managed by Kandy infrastructure
     *
     * @return Device ID generated within and managed by Kandy infrastructure
     */
    String getKandyDeviceId();

    /**
     * This method returns the device ID set by the end user
     *
     * @return Device ID set by the end user
     */
    String getNativeDeviceId();

    /**
     * This method returns the user's PushGCM Registration Id to recieve incoming Push messages
     *
     * @return GCM Registration id
     */
    String getPushGCMRegistrationId();

    /**
     * This method returns the user's first name
     *
     * @return User's first name
     */
    String getFirstName();

    /**
     * This method returns the user's last name
     *
     * @return User's last name
     */
    String getLastName();

    /**
     * This method returns the user's email
     *
     * @return User's email
     */
    String getEmail();

    /**
     * This method returns the user's phone number
     *
     * @return User's phone number
     */
    String getPhoneNumber();

    /**
     * This method returns the user's country-dialing code
     *
     * @return User's country-dialing code
     */
    String getCountryCode();

    /**
     * This method returns the user's virtual phone number
     *
     * @return User's virtual phone number
     */
    String getVirtualPhoneNumber();
}
