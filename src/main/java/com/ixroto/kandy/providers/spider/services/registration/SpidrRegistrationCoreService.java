/*
 * Connects Kandy registration to the SDK registration service. A process-wide instance holds the
 * SDK service, access settings and the pending login listener. getConfiguration fetches the
 * domain's SDK configuration over HTTP, stores the domain access token in the session and the
 * configuration in the settings, and register then sets the credentials in those settings and asks
 * the SDK to subscribe. The SDK answers through the RegistrationApplicationListener callbacks
 * here, which store or clear the subscription id, complete the pending listener once and pass
 * socket and state events to the base class.
 */
package com.ixroto.kandy.providers.spider.services.registration;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.registration.KandyBaseRegistrationCoreService;
import com.ixroto.kandy.core.services.registration.cb.SpidrConfigurationResponseHandler;
import com.ixroto.kandy.core.services.registration.cb.SpidrConfigurationResponseListener;
import com.ixroto.kandy.core.services.registration.model.KandyAccessSettings;
import com.ixroto.kandy.core.services.registration.model.KandyConfigurationResponseListener;
import com.ixroto.kandy.core.services.registration.model.SpidrConfigurationData;
import com.ixroto.kandy.core.services.registration.model.SpidrConfigurationResponse;
import com.ixroto.kandy.port.files.KandyPreferencesManager;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.ServiceProvider;

public class SpidrRegistrationCoreService extends KandyBaseRegistrationCoreService implements RegistrationApplicationListener {

    /**
     * Stays null until getInstance first runs; getCurrentInstance reads it without creating it.
     */
    private static SpidrRegistrationCoreService sInstance;
    private static final String TAG = SpidrRegistrationCoreService.class.getSimpleName();

    /**
     * Appended to getBaseURL(), with the API key sent as the "key" query parameter.
     */
    private static final String GET_CONFIGURATIONS_PATH = KandyConfig.KANDY_REST_API_VERSION + "/domains/configurations/communications/spidr";

    private RegistrationServiceInterface mSpidrService;
    /**
     * Set by register and cleared after registerSucceeded or registerFailed reports to it, so each
     * login is answered at most once.
     */
    private KandyLoginResponseListener        mKandyRegistrationListener;
    private KandyLogoutResponseListener       mKandyUnregistrationListener;
    /**
     * Holds the configuration from getConfiguration and the credentials set by register, which
     * together feed the subscription parameters.
     */
    private KandyAccessSettings            mSettings;

    // -------------------------------------------------------------------------
    //                          Constructor
    // -------------------------------------------------------------------------

    private SpidrRegistrationCoreService() {
        super();
        KandyLog.d(TAG, "initialize " + SpidrRegistrationCoreService.class.getSimpleName());
        // The SDK service is taken once, here, so the application context must already be
        // available when getInstance first runs.
        mSpidrService = ServiceProvider.getInstance(Kandy.getApplicationContext()).getRegistrationService();

        mSettings = new KandyAccessSettings();
    }

    // -------------------------------------------------------------------------
    //                          Public
    // -------------------------------------------------------------------------

    public static synchronized SpidrRegistrationCoreService getCurrentInstance() {
        return sInstance;
    }

    public static synchronized SpidrRegistrationCoreService getInstance() {

        if (sInstance == null) {
            sInstance = new SpidrRegistrationCoreService();
        }

        return sInstance;
    }

    private void storeSubscriptionID(String subscriptionID) {
        KandyLog.d(TAG, "storeSubscriptionID: subscriptionID: " + subscriptionID);
        // Kept in preferences under "KandySubscriptionID"; passing null is how unregisterSucceeded
        // clears it.
        KandyPreferencesManager.getInstance().putString("KandySubscriptionID", subscriptionID);
    }

    // -------------------------------------------------------------------------
    //                          Override/Implement
    // -------------------------------------------------------------------------

    @Override
    public void connect(KandyRecord user, String password, KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void connect(String userId, KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getBaseURL() {
        return KandyGlobalSettings.getInstance().getKandyHostURL();
    }

    public void getConfiguration(final SpidrConfigurationResponseListener listener) {

        KandyLog.d(TAG, "getConfiguration: listener: " + listener);

        String apiKey = KandyCore.getInstance().getSession().getKandyDomain().getApiKey();
        // A null or empty key fails at once with code 510, and no HTTP request is sent.
        if (apiKey == null || TextUtils.isEmpty(apiKey)) {
            KandyLog.e(TAG, "getConfiguration:  invalid apiKey");
            if (listener != null) {
                listener.onRequestFailed(510, "invalid apiKey: " + apiKey);
            }
        } else {
            HttpQuery query = new HttpQuery();
            query.add("key", apiKey);

            // The request is asynchronous; results come back through
            // SpidrConfigurationResponseHandler to the anonymous listener.
            HttpRequestHelper.getAsync(getBaseURL(), GET_CONFIGURATIONS_PATH, query, null, new SpidrConfigurationResponseHandler(new SpidrConfigurationResponseListener() {
                @Override
                public void onRequestFailed(int responseCode, String err) {
                    KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                    if (listener != null) {
                        listener.onRequestFailed(responseCode, err);
                    }
                }

                @Override
                public void onRequestSuccess(SpidrConfigurationResponse response) {
                    KandyLog.d(TAG, "onRequestSuccess: response: " + response);
                    String dominAccessToken = response.getDominAccessToken();
                    // The session's domain token is set before the caller hears of success,
                    // whatever value the response holds.
                    KandyCore.getInstance().getSession().getKandyDomain().setAccessToken(dominAccessToken);

                    SpidrConfigurationData configurationData = response.getConfigurationData();
                    // When the response has no configuration data, the settings keep their
                    // previous configuration.
                    if (configurationData != null) {
                        SpidrRegistrationCoreService.this.getSettings().setConfiguration(configurationData);
                    }

                    if (listener != null) {
                        listener.onRequestSuccess(response);
                    }
                }
            }));
        }
    }

    @Override
    public void getConfiguration(final KandyConfigurationResponseListener listener) {
        KandyLog.d(TAG, "getConfiguration: listener: " + listener);
        // Reuses the Spidr request, so the token and settings are still stored, but the caller
        // receives only the domain name.
        getConfiguration(new SpidrConfigurationResponseListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onRequestSuccess(SpidrConfigurationResponse response) {
                KandyLog.d(TAG, "onRequestSuccess: response: " + response);
                if (listener != null) {
                    listener.onRequestSuccess(response.getDominName());
                }
            }
        });
    }

    @Override
    public KandyConnectionState getRegistrationState() {
        Constants.RegistrationStates spiderState = mSpidrService.getRegistrationState();
        // A null state from the SDK makes the wrapper throw IllegalArgumentException.
        KandyConnectionState kandyState = new SpidrRegistrationStatesWrapper(spiderState).getState();
        return kandyState;
    }

    @Override
    public KandyAccessSettings getSettings() {
        return mSettings;
    }

    public String getSubscriptionID() {
        KandyLog.d(TAG, "getSubscriptionID: ");
        // Returns null when no id has been stored, or after a successful unregister.
        return KandyPreferencesManager.getInstance().getString("KandySubscriptionID", null);
    }

    @Override
    public void notificationSocketConnected() {
        KandyLog.d(TAG, "notificationSocketConnected: ");
        super.onSocketConnected();
    }

    @Override
    public void notificationSocketConnecting() {
        KandyLog.d(TAG, "notificationSocketConnected: notificationSocketConnecting");
        super.onSocketConnecting();
    }

    @Override
    public void notificationSocketDisconnected() {
        KandyLog.d(TAG, "notificationSocketDisconnected: ");
        super.onSocketDisconnected();
    }

    @Override
    public void notificationSocketFailedWithError(MobileError mobileError) {
        KandyLog.e(TAG, "notificationSocketFailedWithError: " + mobileError);
        // Only the error message is passed on; the error code is not.
        super.onSocketFailedWithError(mobileError.getErrorMessage());
    }

    @Override
    public void onInvalidUser(final String error) {
        KandyLog.e(TAG, "onGotInvalidUser: error: " + error);

        super.onInvalidUser(error);
    }

    @Override
    public void onSDKNotSupported(String error) {
        KandyLog.e(TAG, "onSDKNotSupported: error: " + error);
        super.onSDKNotSupported(error);
    }

    @Override
    public void onSessionExpired(String error) {
        KandyLog.e(TAG, "onSessionExpired: error: " + error);
        super.onSessionExpired(error);
    }

    @Override
    public void register(KandyRecord user, String password, KandyLoginResponseListener listener) {

        KandyLog.d(TAG, "register: username: " + user);

        // When the SDK already reports REGISTERED, success is reported at once, no request is sent
        // and the given credentials are not applied.
        if (Constants.RegistrationStates.REGISTERED.equals(mSpidrService.getRegistrationState())) {
            KandyLog.d(TAG, "register:  already registed");
            if (listener != null) {
                listener.onLoginSucceeded();
            }
        } else {
            mKandyRegistrationListener = listener;
            getSubscriptionID();

            // The record's URI becomes the SDK username, so user must not be null here.
            getSettings().getSpidrConfiguration().setUsername(user.getUri());
            getSettings().getSpidrConfiguration().setPassword(password);
            // Read after the username and password are set, so the subscription parameters include
            // them.
            SubscriptionParametersInterface subscriptionParams = getSettings().getSubscriptionParameters();
            try {
                // This object is the callback, so the outcome arrives at registerSucceeded or
                // registerFailed.
                mSpidrService.registerToServer(subscriptionParams, this);
            } catch (MobileException ex) {
                KandyLog.e(TAG, "register:  " + ex.getLocalizedMessage(), ex);
                if (listener != null) {
                    // A synchronous failure is reported with code 501 and the pending listener is
                    // cleared, so no later SDK callback can report again.
                    listener.onRequestFailed(501, ex.getLocalizedMessage());
                    mKandyRegistrationListener = null;
                }
            }
        }
    }

    @Override
    public void register(String usernameWithDomain, KandyLoginResponseListener listener) {
        KandyLog.d(TAG, "register: userID: " + usernameWithDomain);
        // The argument is only checked and quoted in messages; the identity actually used comes
        // from the session user below. Each missing piece fails with code 511.
        if (usernameWithDomain == null) {
            KandyLog.e(TAG, "register:  invalid userID: " + usernameWithDomain);
            if (listener != null) {
                listener.onRequestFailed(511, "invalid userID: " + usernameWithDomain);
            }
        } else {
            KandyUser kandyManagedUser = KandyCore.getInstance().getSession().getKandyUser();
            String username = kandyManagedUser.getUserId();
            if (username == null) {
                KandyLog.e(TAG, "register:  invalid username: " + username + " for userID: " + usernameWithDomain);
                if (listener != null) {
                    listener.onRequestFailed(511, "invalid userID: " + usernameWithDomain);
                }
            } else {
                String password = kandyManagedUser.getPassword();
                if (password == null) {
                    KandyLog.e(TAG, "register:  invalid password: " + password + " for userID: " + usernameWithDomain);
                    if (listener != null) {
                        listener.onRequestFailed(511, "invalid userID: " + usernameWithDomain);
                    }
                } else {
                    // The record is built from the session user's id and the session domain; a
                    // rejected value logs a warning and reports code 511.
                    String domain = KandyCore.getInstance().getSession().getKandyDomain().getName();
                    KandyRecord kandyRecord = null;
                    try {
                        kandyRecord = new KandyRecord(username, domain);
                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.w(TAG, "register:  " + e.getLocalizedMessage(), e);
                        if (listener != null) {
                            listener.onRequestFailed(511, "invalid userID: " + usernameWithDomain);
                        }
                        return;
                    }
                    // Goes through the record overload, so the already-registered check and the
                    // pending-listener handling apply here as well.
                    register(kandyRecord, password, listener);
                }
            }
        }
    }

    @Override
    public void registerExternal(KandyRecord user, String password, KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerFailed(MobileError mobileError) {
        KandyLog.e(TAG, "registerFailed: error: " + mobileError);
        // Error codes 1 and 2 also raise the base class's invalid-user event before the pending
        // listener hears the failure.
        if (mobileError.getErrorCode() == 2 || mobileError.getErrorCode() == 1) {
            super.onInvalidUser(mobileError.getErrorMessage());
        }
        if (mKandyRegistrationListener != null) {
            mKandyRegistrationListener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
            mKandyRegistrationListener = null;
        }
    }

    @Override
    public void registerSIP(KandyRecord user, String password, String SIPAddress, KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerSucceeded() {
        KandyLog.d(TAG, "registerSucceeded: ");
        // The subscription id is stored only when the SDK has one, so an earlier stored id is not
        // replaced with null here.
        if (mSpidrService.getSubscriptionId() != null) {
            storeSubscriptionID(mSpidrService.getSubscriptionId());
        }
        if (mKandyRegistrationListener != null) {
            mKandyRegistrationListener.onLoginSucceeded();
            mKandyRegistrationListener = null;
        }
    }

    @Override
    public void registrationStateChanged(Constants.RegistrationStates registrationStates) {
        KandyLog.d(TAG, "registrationStateChanged: state: " + registrationStates);
        // Every SDK state change is mapped to a Kandy connection state and passed to the base
        // class's connection listeners.
        super.onConnectionStateChanged(new SpidrRegistrationStatesWrapper(registrationStates).getState());
    }

    @Override
    public void renewRegistrationFailed(MobileError mobileError) {
        // A failed renewal is only logged; no listener is told.
        KandyLog.e(TAG, "renewRegistrationFailed: error: " + mobileError);
    }

    @Override
    public void sendNetworkReport(KandyResponseListener responseListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregister(KandyLogoutResponseListener listener) {

        KandyLog.d(TAG, "unregister: ");
        // The caller hears success immediately, without waiting for unregisterSucceeded or
        // unregisterFailed; this service hears the SDK's outcome and its state changes, and passes
        // DISCONNECTED on to the connection listeners.
        try {
            mSpidrService.unRegisterFromServer(this);
        } catch (MobileException ex) {
            KandyLog.e(TAG, "unregister:  " + ex.getLocalizedMessage(), ex);
        }
        if (listener != null) {
            listener.onLogoutSucceeded();
        }
    }

    @Override
    public void unregisterExternal(KandyLogoutResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterFailed(MobileError mobileError) {
        KandyLog.e(TAG, "unregisterFailed: error: " + mobileError);
        if (mKandyUnregistrationListener != null) {
            mKandyUnregistrationListener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
            mKandyUnregistrationListener = null;
        }
    }

    @Override
    public void unregisterSIP(KandyLogoutResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterSucceeded() {
        KandyLog.d(TAG, "unregisterSucceeded: ");
        // Clears the stored subscription id, so getSubscriptionID returns null afterward.
        storeSubscriptionID(null);
        if (mKandyUnregistrationListener != null) {
            mKandyUnregistrationListener.onLogoutSucceeded();
            mKandyUnregistrationListener = null;
        }
    }

}
