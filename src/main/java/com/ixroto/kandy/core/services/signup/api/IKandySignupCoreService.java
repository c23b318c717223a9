/*
 * Declares the signup and provisioning operations on top of the REST API contract: request or
 * cancel signup for a phone number, validate a received code, provision a user, obtain
 * domain-level and user-level access tokens, and fetch user details. Each operation reports back
 * through a listener argument rather than a return value, and the listener types match the
 * response handlers in the cb package.
 */
package com.ixroto.kandy.core.services.signup.api;

import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.communication.IKandyRestAPI;
import com.ixroto.kandy.core.common.KandyUserParams;
import com.ixroto.kandy.core.services.signup.cb.KandyAccessTokenResponseListner;
import com.ixroto.kandy.core.services.signup.cb.KandySignupNotificationListener;
import com.ixroto.kandy.core.services.signup.model.KandyValidationMethoud;

public interface IKandySignupCoreService extends IKandyRestAPI {

    // CB and Notification
    public void registerNotificationListener(KandySignupNotificationListener observer);
    public void unregisterNotificationListener(KandySignupNotificationListener observer);

    // functions
    public void sendSignupRequest(KandyValidationMethoud kandyValidationMethoud, String mdn, String countryCode, KandyResponseListener cb);
    public void sendSignoffRequest(KandyResponseListener cb);
    public void validate(String code, KandyResponseListener cb);
    public void provision(String token, KandyUserParams userParams, KandyProvsionResponseListener cb);

    /**
     * Combines validation of the code for the given number with provisioning against the supplied
     * server URL, and answers through a validation listener rather than a provisioning one.
     */
    public void validateAndProvision(String serverURL, String mdn, String vcode, KandyValidationResponseListener cb);

    public void getDomainAccessToken(String apiKey, String apiKeySecret, KandyAccessTokenResponseListner cb);
    public void getUserAccessToken(String username, String password, String accessToken, KandyAccessTokenResponseListner cb);
    public void getUserDetails(String url, KandyProvsionResponseListener cb);
}
