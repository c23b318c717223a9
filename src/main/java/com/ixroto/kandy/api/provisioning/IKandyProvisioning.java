/*
 * Declares the provisioning calls, each reporting through its listener: request a code for a
 * destination and a two-letter country code, validate that code with the phone number to provision
 * the user, get a user's details, and deactivate.
 */
package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Sign-up of a user: validation code, provisioning, user details and deactivation.
 */
public interface IKandyProvisioning {

    void deactivate(KandyResponseListener listener);

    void getUserDetails(String userId, KandyProvsionResponseListener listener);

    void requestCode(String destination, String twoLetterISOCountryCode, KandyResponseListener listener);

    void validateAndProvision(String phoneNumber, String validationCode, String twoLetterISOCountryCode, KandyValidationResponseListener listener);
}
