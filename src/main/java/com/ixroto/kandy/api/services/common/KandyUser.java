package com.ixroto.kandy.api.services.common;

/**
 * A class which represents a Kandy user
 */
@SuppressWarnings("unused")
public class KandyUser implements IKandyUser {

    /**
     * This is a plain mutable holder: every field starts null, and setters store their argument as
     * given without checks.
     */
    private String user;
    private String password;
    private String userId;
    private String kandyDeviceId;
    private String nativeDeviceId;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPhoneNumber;
    private String mCountryCode;
    private String pushGCMRegistrationId;
    /**
     * The access token is not part of IKandyUser, so callers holding only the interface cannot
     * read it.
     */
    private String accessToken;
    private String mVirtualPhoneNumber;

    /**
     * This Method returns the user name-part of its URI
     *
     * @return User's name
     */
    public String getUser() {
        return user;
    }

    /**
     * This method sets the user name-part of its URI
     *
     * @param user User's name part of the URI
     */
    public void setUser(String user) {
        // Only the name part of the URI is stored here; no domain is attached or removed.
        this.user = user;
    }

    /**
     * This method sets the user id
     *
     * @param userId User's Id
     */
    public void setUserId(String userId) {
        // userId and user are independent fields; setting one never updates the other.
        this.userId = userId;
    }

    /**
     * This method returns the user Id
     *
     * @return User's id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * This method returns the password used for authentication
     *
     * @return User's password
     */
    public String getPassword() {
        return password;
    }

    /**
     * This method sets the user's password for authentication
     *
     * @param password User's password
     */
    public void setPassword(String password) {
        // The password is held as a plain String for as long as this object lives.
        this.password = password;
    }

    /**
     * This method sets the user's access token
     *
     * @param accessToken User's access token
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * This method returns the user's access token
     *
     * @return User's access token
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * This method returns the device ID generated within and managed by Kandy infrastructure
     *
     * @return Device ID generated within and managed by Kandy infrastructure
     */
    public String getKandyDeviceId() {
        return kandyDeviceId;
    }

    /**
     * This method sets the device ID generated within and managed by Kandy infrastructure
     *
     * @param kandyDeviceId Device ID generated within and managed by Kandy infrastructure
     */
    public void setKandyDeviceId(String kandyDeviceId) {
        // The Kandy-managed device ID and the native device ID are kept separately; this setter
        // never touches nativeDeviceId.
        this.kandyDeviceId = kandyDeviceId;
    }

    /**
     * This method returns the device ID set by the end user
     *
     * @return Device ID set by the end user
     */
    public String getNativeDeviceId() {
        return nativeDeviceId;
    }

    /**
     * This method sets the device ID set by the end user
     *
     * @param nativeDeviceId Device ID set by the end user
     */
    public void setNativeDeviceId(String nativeDeviceId) {
        this.nativeDeviceId = nativeDeviceId;
    }


    /**
     * This method returns the user's PushGCM Registration Id to recieve incoming Push messages
     *
     * @return GCM Registration id
     */
    public String getPushGCMRegistrationId() {
        return pushGCMRegistrationId;
    }

    /**
     * This method sets the user's PushGCM Registration Id to recieve incoming Push messages
     *
     * @param mpushGCMRegistrationId GCM Registration id
     */
    public void setPushGCMRegistrationId(String mpushGCMRegistrationId) {
        // This stores into pushGCMRegistrationId despite the different parameter name, and passing
        // null clears it.
        this.pushGCMRegistrationId = mpushGCMRegistrationId;
    }

    /**
     * This method returns the user's first name
     *
     * @return User's first name
     */
    public String getFirstName() {
        return mFirstName;
    }

    /**
     * This method sets the user's first name
     *
     * @param firstName User's first name
     */
    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    /**
     * This method returns the User's last name
     *
     * @return User's last name
     */
    public String getLastName() {
        return mLastName;
    }

    /**
     * This method sets the user's last name
     *
     * @param lastName User's last name
     */
    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    /**
     * This method returns the user's email
     *
     * @return User's email
     */
    public String getEmail() {
        return mEmail;
    }

    /**
     * This method sets the user's email
     *
     * @param email User's email
     */
    public void setEmail(String email) {
        this.mEmail = email;
    }

    /**
     * This method returns the user's phone number
     *
     * @return User's phone number
     */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * This method sets the user's phone number
     *
     * @param phoneNumber User's phone number
     */
    public void setPhoneNumber(String phoneNumber) {
        // The number is stored as given, with no format check here.
        this.mPhoneNumber = phoneNumber;
    }

    /**
     * This method returns the user's country-dialing code
     *
     * @return User's country-dialing code
     */
    public String getCountryCode() {
        return mCountryCode;
    }

    /**
     * This method sets the user's country-dialing code
     *
     * @param countryCode User's country-dialing code
     */
    public void setCountryCode(String countryCode) {
        // The country code is kept apart from the phone number; nothing here joins them into one
        // dialable number.
        this.mCountryCode = countryCode;
    }

    /**
     * This method returns the user's virtual phone number
     *
     * @return User's virtual phone number
     */
    public String getVirtualPhoneNumber() {
        return mVirtualPhoneNumber;
    }

    /**
     * This method sets the user's virtual phone number
     *
     * @param virtualPhoneNumber User's virtual phone number
     */
    public void setVirtualPhoneNumber(String virtualPhoneNumber) {
        // The virtual number is separate from mPhoneNumber and is never derived from it.
        this.mVirtualPhoneNumber = virtualPhoneNumber;
    }

}
