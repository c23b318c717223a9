package com.ixroto.kandy.core.services.signup.model;

/**
 * This is dumb container object which represents the KandySignupData entity.
 * <br>
 * This container is filled by data from different sources and used to transfer signup data between layers
 */
public class KandySignupData {

    /** Extra errors returned from server */
    public static final int TOO_MANY_ACTIVATION_KEY_REQUEST_TRYS = 1009;
    /**
     * Server error codes. The values must stay equal to the codes the server sends.
     */
    public static final int PHONE_NUMBER_NORMALIZATION_ERROR = 1018;
    public static final int COUNTRY_NOT_ALLOWED = 1025;

    public static final int REGISTRATION_IN_PROGRESS_ON_OTHER_DEVICE_ERROR = 1022;
    public static final int REGISTRATION_WITHOUT_ACCOUNT_ERROR = 1023;

    //MDL not supported error
    public static final int MDL_NOT_SUPPORTED = 2000;


    /**
     * Package-private fields with no accessors in this class.
     */
    long mCreateDate;
    KandyValidationMethoud mValidationMethod;
    String mUserId;
    String mDeviceId;
}
