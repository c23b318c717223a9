/*
 * Wraps the signup and provisioning REST calls: fetching domain- and user-level access tokens,
 * looking up and provisioning users, requesting and checking validation codes, and signing a
 * device off. Each public method checks its inputs, reads a token from KandyAccessTokenHelper,
 * builds an HttpQuery from that token, and sends an asynchronous request to the host URL from
 * global settings. A response handler adapts the server reply to the caller's listener. The two
 * token methods store the returned token on the session's domain or user object, and sign-off
 * replaces both of those objects once the server confirms. Input or token problems found before
 * sending are reported through listener.onRequestFailed with a numeric code, and every listener
 * may be null.
 */
package com.ixroto.kandy.providers.kandy.services;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.common.KandyUserParams;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.base.KandyResponseHandler;
import com.ixroto.kandy.core.services.signup.KandyBaseSignupCoreService;
import com.ixroto.kandy.core.services.signup.cb.KandyAccessTokenResponseListner;
import com.ixroto.kandy.core.services.signup.cb.KandyDomainLevelAccessTokenResponseHandler;
import com.ixroto.kandy.core.services.signup.cb.KandyProvisionResponseHandler;
import com.ixroto.kandy.core.services.signup.cb.KandyUserLevelAccessTokenResponseHandler;
import com.ixroto.kandy.core.services.signup.cb.KandyValidationResponseHandler;
import com.ixroto.kandy.core.services.signup.model.KandyAccessTokenResponse;
import com.ixroto.kandy.core.services.signup.model.KandyValidationCodeWrapperParams;
import com.ixroto.kandy.core.services.signup.model.KandyValidationMethoud;
import com.ixroto.kandy.port.device.IKandyDeviceInfo;
import com.ixroto.kandy.port.device.KandyDeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Kandy SignUp Core Service.
 */
public class KandySignupCoreService extends KandyBaseSignupCoreService {

    private static final String TAG = KandySignupCoreService.class.getSimpleName();

    /**
     * Holds the single instance. It is created lazily by getInstance and never replaced
     * afterwards.
     */
    private static KandySignupCoreService sInstance = null;

    /**
     * Every path below starts with the REST API version and is appended to getBaseURL() by
     * HttpRequestHelper. These two are fetched with GET by the token methods.
     */
    private static final String GET_DOMAIN_LEVEL_ACCESS_TOKEN_PATH = KandyConfig.KANDY_REST_API_VERSION + "/domains/accesstokens";
    private static final String GET_USER_LEVEL_ACCESS_TOKEN_PATH = KandyConfig.KANDY_REST_API_VERSION + "/domains/users/accesstokens";

    /**
     * sendSignupRequest picks one of these three paths according to the validation method.
     */
    private static final String POST_VALIDATION_CODE_SMS_PATH = KandyConfig.KANDY_REST_API_VERSION + "/domains/verifications/smss";
    private static final String POST_VALIDATION_CODE_CHAT_PATH = KandyConfig.KANDY_REST_API_VERSION + "/authentication/sendCode/chat";
    private static final String POST_VALIDATION_CODE_EMAIL_PATH = KandyConfig.KANDY_REST_API_VERSION + "/authentication/sendCode/email";

    /**
     * Used with DELETE by sendSignoffRequest, together with the session's device ID.
     */
    private static final String DELETE_USER_DEVICE_PATH = KandyConfig.KANDY_REST_API_VERSION + "/users/devices";

    /**
     * validateAndProvision posts the wrapper parameters here, so validation and provisioning
     * happen in one request.
     */
    private static final String POST_VALIDATION_CODE_WRAPPER_PATH = KandyConfig.KANDY_REST_API_VERSION + "/api_wrappers/registrations";

    /**
     * validate sends the code here as a GET query parameter.
     */
    private static final String GET_VALIDATE_VALIDATION_PATH = KandyConfig.KANDY_REST_API_VERSION + "/domains/verifications/codes";

    private static final String GET_USER_DETAILS_BY_EMAIL_PATH = KandyConfig.KANDY_REST_API_VERSION + "/domains/provision/users/user";

    /**
     * provision posts the user JSON body here.
     */
    private static final String POST_CREATE_USER_BY_USER_ID_PATH = KandyConfig.KANDY_REST_API_VERSION + "/domains/users/user_id";

    private static final String DEFAULT_USER_EMAIL = "@undefined.com";
    private static final String DEFAULT_USER_PHONE_NUMBER = "undefined";
    private static final String DEFAULT_USER_COUNTRY_CODE = "AA";
    /**
     * Added to every provision body, whether or not the caller supplied userParams.
     */
    private static final String DEFAULT_USER_SERVICE_SET = "base1_service";

    /**
     * Instantiates a new kandy sign up core service.
     */
    private KandySignupCoreService() {
        // The constructor is private, so instances come only from getInstance.
        KandyLog.d(TAG, "initialize " + TAG);
    }

    //Singleton.
    /**
     * Gets the single instance of KandySignupCoreService.
     *
     * @return single instance of KandySignupCoreService
     */
    public static synchronized KandySignupCoreService getInstance() {

        // getInstance is synchronized, so two threads making the first call cannot each create an
        // instance.
        if (sInstance == null) {
            sInstance = new KandySignupCoreService();
        }

        return sInstance;
    }

    /**
     * Gets the base url.
     *
     * @return the base url
     */
    @Override
    public String getBaseURL() {
        // Read on every call rather than cached, so a host change in global settings applies to
        // the next request.
        return KandyGlobalSettings.getInstance().getKandyHostURL();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDomainAccessToken(final String apiKey, final String apiSecret, final KandyAccessTokenResponseListner listener) {

        KandyLog.d(TAG, "getCustomerLevelAccessToken: apiKey: " + apiKey + " listener: " + listener);
        // The key and secret travel as query parameters of a GET. No access token is needed
        // because this call is how a domain token is obtained.
        HttpQuery query = new HttpQuery();
        query.add("key", apiKey);
        query.add("domain_api_secret", apiSecret);

        HttpRequestHelper.getAsync(getBaseURL(),
                GET_DOMAIN_LEVEL_ACCESS_TOKEN_PATH, query, null,
                        new KandyDomainLevelAccessTokenResponseHandler(new KandyAccessTokenResponseListner() {
                            // Failures are forwarded unchanged, and the session is left as it was.
                            @Override
                            public void onRequestFailed(int responseCode, String err) {
                                if (listener != null) {
                                    listener.onRequestFailed(responseCode, err);
                                }
                            }

                            @Override
                            public void onRequestSuccess(KandyAccessTokenResponse res) {
                                // The token is stored on the session's domain before the caller is
                                // notified, so the caller's success handler can already find it
                                // there.
                                String accessToken = res.getAccessToken();
                                KandyCore.getInstance().getSession().getKandyDomain().setAccessToken(accessToken);
                                if (listener != null) {
                                    listener.onRequestSuccess(res);
                                }
                            }
                        })
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getUserAccessToken(final String userId, final String apiKey, final String apiSecret, final KandyAccessTokenResponseListner listener) {

        KandyLog.d(TAG, "getCustomerAccessToken: apiKey: " + apiKey + " listener: " + listener);
        // Same request shape as getDomainAccessToken plus user_id. The result goes to the
        // session's user instead of its domain.
        HttpQuery query = new HttpQuery();
        query.add("key", apiKey);
        query.add("domain_api_secret", apiSecret);
        query.add("user_id", userId);

        HttpRequestHelper.getAsync(getBaseURL(),
                GET_USER_LEVEL_ACCESS_TOKEN_PATH, query, null,
                new KandyUserLevelAccessTokenResponseHandler(new KandyAccessTokenResponseListner() {
                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        if (listener != null) {
                            listener.onRequestFailed(responseCode, err);
                        }
                    }

                    @Override
                    public void onRequestSuccess(KandyAccessTokenResponse res) {

                        // Stored on the session user before the listener runs, mirroring the
                        // domain-token flow.
                        String accessToken = res.getAccessToken();
                        KandyCore.getInstance().getSession().getKandyUser().setAccessToken(accessToken);

                        if (listener != null) {
                            listener.onRequestSuccess(res);
                        }
                    }
                })
        );
    }

    /**
     * Gets the details of the user with the given ID.
     * <b>Access-Token type: DOMAIN</b><br>
     *
     * @param userId   The user's ID.
     * @param listener response listener
     */
    @Override
    public void getUserDetails(String userId, final KandyProvsionResponseListener listener) {

        KandyLog.d(TAG, "getUserDetails: emaliAddress: " + userId);

        // Validate the param value
        if (userId == null || TextUtils.isEmpty(userId)) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid email Address: " + userId);
            }
            return;
        }

        // This lookup needs a DOMAIN token. A null token stops the call with code 510 before
        // anything is sent.
        String accessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.DOMAIN);

        //  Validate the Access Token
        if (accessToken == null) {
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token: " + accessToken);
            }
            return;
        }

        // The query starts from the token, and the user ID is added as a plain parameter.
        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
        // Add parameters
        query.add("user_id", userId);

        // KandyProvisionResponseHandler turns the server reply into an IKandyUser for the
        // listener. The listener is passed straight through, so a null listener goes to the
        // handler as is.
        HttpRequestHelper.getAsync(this.getBaseURL(),
                GET_USER_DETAILS_BY_EMAIL_PATH, query, null,
                new KandyProvisionResponseHandler(listener));
    }

    /**
     * Provision a user with the given user ID.
     * <b>Access-Token type: DOMAIN</b><br>
     *
     * @param userId The user's ID
     * @param userParams The user's params.
     * @param listener   response listener.
     */
    @Override
    public void provision(final String userId, KandyUserParams userParams, final KandyProvsionResponseListener listener) {

        // The token is checked before anything else, so a missing token is reported even when
        // userParams is null.
        String accessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.DOMAIN);

        //  Validate the Access Token
        if (accessToken == null) {
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token: " + accessToken);
            }
            return;
        }

        if (userParams == null) {
            userParams = new KandyUserParams();
            userParams.setPhoneNumber(DEFAULT_USER_PHONE_NUMBER);
            userParams.setFirstName(userId);
            userParams.setLastName(userId);
            userParams.setCountryCode(DEFAULT_USER_COUNTRY_CODE);
            userParams.setEmail(userId+DEFAULT_USER_EMAIL);
        }

        // user_id is put after toJSON(), so it replaces any user_id that the params' JSON may
        // already hold.
        JSONObject jsonObject = userParams.toJSON();

        try {
            jsonObject.put("user_id", userId);
        } catch (JSONException e) {
            if (listener != null) {
                // A failure to add the user ID stops the request and reports code 60001.
                listener.onRequestFailed(60001, "Invalid user id");
            }
            return;
        }

        try {
            // Unlike user_id, a failure to add the service set is only logged, and the request is
            // still sent without it.
            jsonObject.put("user_service_set", DEFAULT_USER_SERVICE_SET);
        } catch (JSONException e) {
            KandyLog.e(TAG, e.getMessage());
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);

        // The wrapping listener only logs, then forwards success or failure to the caller's
        // listener.
        HttpRequestHelper.postAsync(this.getBaseURL(),
                POST_CREATE_USER_BY_USER_ID_PATH, query, jsonObject,
                new KandyProvisionResponseHandler(new KandyProvsionResponseListener() {
                    @Override
                    public void onRequestSuccess(IKandyUser user) {

                        KandyLog.d(TAG, TAG + "provision:onRequestSuccess: ");

                        if (listener != null) {
                            listener.onRequestSuccess(user);
                        }
                    }

                    @Override
                    public void onRequestFailed(int code, String err) {

                        KandyLog.d(TAG, TAG + "provision:onRequestFailed: ");

                        if (listener != null) {
                            listener.onRequestFailed(code, err);
                        }
                    }
                }));
    }

    /**
     * Perform user sign-off.
     * <b>Access-Token type: USER</b><br>
     *
     * @param listener the listener
     */
    @Override
    public void sendSignoffRequest(final KandyResponseListener listener) {

        KandyLog.d(TAG, "sendSignoffRequest: listener: " + listener);

        // Sign-off is the only call here that needs a USER token rather than a DOMAIN token.
        String accessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);

        // Validate accessToken
        if (accessToken == null) {
            KandyLog.e(TAG, "sendSignoffRequest:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token: " + accessToken);
            }

            return;
        }

        // The device ID comes from the session user. Without it the server cannot know which
        // device to remove, so a null ID fails with 511.
        String deviceId = KandyCore.getInstance().getSession().getKandyUser().getKandyDeviceId();

        // Validate deviceId
        if (deviceId == null) {
            KandyLog.e(TAG, "sendSignoffRequest:  invalid device ID");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid device ID: " + deviceId);
            }

            return;
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
        // The device to delete is named in the query. The DELETE carries no body.
        query.add("device_id", deviceId);

        HttpRequestHelper.deleteAsync(getBaseURL(),
                DELETE_USER_DEVICE_PATH, query, null,
                new KandyBaseResponseHandler(listener) {
                    @Override
                    public void parseResponse(JSONObject result) {
                        KandyLog.d(TAG, "parseResponse: result: " + result);

                        // The session is reset before the listener is notified, so the caller sees
                        // a cleared session. Replacing the domain and user with new objects drops
                        // the tokens and device ID stored on the old ones.
                        resetSession();

                        // Return success event to the application.
                        if (listener != null) {
                            listener.onRequestSucceded();
                        }
                    }

                    private void resetSession(){
                        // Only reached from parseResponse, so the session is kept if the server
                        // call fails.
                        KandyCore.getInstance().getSession().setKandyDomain(new KandyDomain());
                        KandyCore.getInstance().getSession().setKandyUser(new KandyUser());
                    }
                });
    }

    /**
     * Send request for validation code,such as SMS,CHAT or EMAIL.
     * <b>Access-Token type: DOMAIN</b><br>
     *
     * @param methoud            the validation methoud.
     * @param userID             the user's id.
     * @param countryNameShort the twoLettersISOCC.
     * @param listener           the listener
     */
    @Override
    public void sendSignupRequest(
            final KandyValidationMethoud methoud,
            final String userID,
            final String countryNameShort,
            final KandyResponseListener listener) {

        // Checks run in a fixed order: method, user ID, country code, then token. Only the first
        // failure is reported, and nothing is sent.
        KandyLog.d(TAG, "sendSignupRequest: methoud: " + methoud + " userID: " + userID + " countryNameShort: " + countryNameShort);

        // Validate the validation methoud
        if (methoud == null || KandyValidationMethoud.UNKNOWN.equals(methoud)) {
            KandyLog.e(TAG, "sendValidationCodeWrapper:  Invalid validation methoud: " + methoud);
            if (listener != null) {
                listener.onRequestFailed(511, "invalid validation methoud: " + methoud);
            }
            return;
        }

        // Validate the user's ID
        if (userID == null || TextUtils.isEmpty(userID)) {
            KandyLog.e(TAG, "sendValidationCodeWrapper:  Invalid user ID");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid user ID: " + userID);
            }
            return;
        }

        // Validate the two letter ISO country code
        if (countryNameShort == null || TextUtils.isEmpty(countryNameShort)) {
            KandyLog.e(TAG, "sendValidationCodeWrapper:  Invalid country code");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid country code: " + countryNameShort);
            }
            return;
        }

        String accessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.DOMAIN);

        //  Validate the Access Token
        if (accessToken == null) {
            KandyLog.e(TAG, "sendSignupRequest:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        // The body has the same fields for all three methods. The user ID goes under
        // user_phone_number whichever method is chosen.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("user_country_code", countryNameShort);
            jsonObject.put("user_phone_number", userID);
        } catch (JSONException e) {
            KandyLog.e(TAG, "sendValidationCodeViaSMS:  " + e.getLocalizedMessage());
            if (listener != null) {
                listener.onRequestFailed(501, e.getLocalizedMessage());
                return;
            }
        }

        String path = "";

        // Each method maps to one path. An enum value with no case here fails with 501 and sends
        // nothing.
        switch (methoud) {
            case SMS:
                path = POST_VALIDATION_CODE_SMS_PATH;
                break;

            case CHAT:
                path = POST_VALIDATION_CODE_CHAT_PATH;
                break;

            case EMAIL:
                path = POST_VALIDATION_CODE_EMAIL_PATH;
                break;

            default:
                if (listener != null) {
                    listener.onRequestFailed(501, "unknown validation methoud: " + methoud);
                }
                return;
        }

        // The query holds only the token. The user's country and ID travel in the JSON body.
        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);

        HttpRequestHelper.postAsync(getBaseURL(),
                path, query, jsonObject,
                new KandyBaseResponseHandler(listener) {
                    // The server result is only logged. The caller receives a bare success signal
                    // with no data.
                    @Override
                    public void parseResponse(JSONObject result) {
                        KandyLog.d(TAG, "parseResponse: result: " + result);

                        if (listener != null) {
                            listener.onRequestSucceded();
                        }
                    }
                });
    }

    /**
     * Validate the given validation code.
     * <b>Access-Token type: DOMAIN</b><br>
     *
     * @param validationCode the validation code.
     * @param listener       the listener
     */
    @Override
    public void validate(
            String validationCode,
            final KandyResponseListener listener) {

        KandyLog.d(TAG, "validation: validationCode: " + validationCode);
        // Validate the validation code
        if (validationCode == null || TextUtils.isEmpty(validationCode)) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid validation code: " + validationCode);
            }
            return;
        }

        // Validation uses the DOMAIN token, the same one used to request the code in
        // sendSignupRequest.
        String accessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.DOMAIN);

        //  Validate the Access Token
        if (accessToken == null) {
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token: " + accessToken);
            }
            return;
        }

        KandyDeviceManager.getInstance().getDeviceInfo();

        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
        // The version is a fixed constant that validateAndProvision also sends. The OS name comes
        // from the device info.
        query.add("client_sw_version", 247);
        query.add("client_sw_type", KandyDeviceManager.getInstance().getDeviceInfo().getOS());
        // The code is sent as a query parameter of a GET, not in a body.
        query.add("validation_code", validationCode);

        HttpRequestHelper.getAsync(getBaseURL(),
                GET_VALIDATE_VALIDATION_PATH, query, null,
                new KandyResponseHandler(new KandyResponseListener() {
                    @Override
                    public void onRequestFailed(int code, String err) {
                        if (listener != null) {
                            listener.onRequestFailed(code, err);
                        }
                    }

                    @Override
                    public void onRequestSucceded() {
                        KandyLog.d(TAG, "onRequestSucceded");
                        if (listener != null) {
                            listener.onRequestSucceded();
                        }
                    }
                }));
    }

    /**
     * Validate the given validation code and provision the user on the cloud.
     * <b>Access-Token type: DOMAIN</b><br>
     *
     * @param phoneNumber  the phone number to validate and provision.
     * @param twoLettersCC the two letter country code.
     * @param validationCode   the validation code to validate.
     * @param listener           the listener
     */
    @Override
    public void validateAndProvision(
            final String phoneNumber,
            String validationCode,
            String twoLettersCC,
            final KandyValidationResponseListener listener) {

        // Checks run as phone number, country code, validation code, then token. This differs from
        // the parameter order, so a caller with several bad values gets the phone-number error
        // first.
        KandyLog.d(TAG, "validation: phoneNumber: " + phoneNumber + " validationCode: " + validationCode + " twoLetterISOCountryCode: " + twoLettersCC);

        //  Validate the phoneNumber
        if (phoneNumber == null || TextUtils.isEmpty(phoneNumber)) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid phone number: " + phoneNumber);
            }
            return;
        }

        // Validate the two letter ISO country code
        if (twoLettersCC == null || TextUtils.isEmpty(twoLettersCC)) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid two letter ISO country code: " + twoLettersCC);
            }
            return;
        }

        // Validate the validation code
        if (validationCode == null || TextUtils.isEmpty(validationCode)) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid validation code: " + validationCode);
            }
            return;
        }

        String accessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.DOMAIN);

        //  Validate the Access Token
        if (accessToken == null) {
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token: " + accessToken);
            }
            return;
        }

        // The device details and the session user's native device ID are collected for the body,
        // so the server can register this device with the new user.
        IKandyDeviceInfo deviceInfo = KandyDeviceManager.getInstance().getDeviceInfo();
        String nativeDeviceId = Kandy.getSession().getKandyUser().getNativeDeviceId();
        String clientSwType = deviceInfo.getOS();
        String deviceName = deviceInfo.getDeviceName();
        String clientOsVersion = deviceInfo.getOSVersionName();
        int clientSwVersion = 247;

        // The constructor arguments are positional: code, native device ID, OS type, device name,
        // version, OS version, country, phone. Swapping any two strings would send wrong fields
        // without a compile error.
        KandyValidationCodeWrapperParams wrapperParams = new KandyValidationCodeWrapperParams(
                validationCode, nativeDeviceId, clientSwType, deviceName, clientSwVersion, clientOsVersion, twoLettersCC, phoneNumber);

        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
        // Version and OS type are sent in the query as well as in the body.
        query.add("client_sw_version", 247);
        query.add("client_sw_type", KandyDeviceManager.getInstance().getDeviceInfo().getOS());

        // KandyValidationResponseHandler parses the reply into an IKandyValidationResponse. The
        // wrapping listener logs the signed-up number, then forwards the response.
        HttpRequestHelper.postAsync(this.getBaseURL(),
                POST_VALIDATION_CODE_WRAPPER_PATH, query, wrapperParams.toJSON(),
                new KandyValidationResponseHandler(new KandyValidationResponseListener() {
                    @Override
                    public void onRequestSuccess(IKandyValidationResponse validationResponse) {

                        KandyLog.d(TAG, "onRequestSuccess:  number: " + phoneNumber + " successfully signup");
                        if (listener != null) {
                            listener.onRequestSuccess(validationResponse);
                        }
                    }

                    // Failures are forwarded with the server's code and message unchanged.
                    @Override
                    public void onRequestFailed(int code, String err) {
                        if (listener != null) {
                            listener.onRequestFailed(code, err);
                        }
                    }
                }));
    }
}
