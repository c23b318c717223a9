package com.ixroto.kandy.providers.kandy.services;

import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.billing.KandyBaseBillingCoreService;
import com.ixroto.kandy.core.services.billing.cb.KandyBillingResponseHandler;

/**
 * The actual access to Billing services (CORE).
 */
public class KandyBillingCoreService extends KandyBaseBillingCoreService {

    private static final String TAG = KandyBillingCoreService.class.getSimpleName();

    // Create one static instance of the object.
    private static KandyBillingCoreService sInstance = null;

    /**
     * Gets the single instance of KandyBillingCoreService.
     *
     * @return single instance of KandyBillingCoreService
     */
    public static synchronized KandyBillingCoreService getInstance() {
        // Synchronized lazy creation, so concurrent first calls still yield a single instance.
        if (null == sInstance) {
            sInstance = new KandyBillingCoreService();
        }
        return sInstance;
    }

    // Private constructor to disable the new option.
    private KandyBillingCoreService() {
        // Only getInstance reaches this constructor.
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Gets the active package path.
     *
     * @return the active package path
     */
    private String getActivePackagesPath() {

        // The result is the REST version prefix followed by
        // "/users/billing/packages/status/active". Each getter returns one fixed segment, and this
        // concatenation order sets the path.
        return KandyConfig.KANDY_REST_API_VERSION + getUsersPath() + getBillingPath() + getPackagesPath() + getStatusPath() + getActivePath();
    }

    /**
     * Gets the active path.
     *
     * @return the active path
     */
    private String getActivePath() {
        return "/active";
    }

    /**
     * Gets the billing path.
     *
     * @return the billing path
     */
    private String getBillingPath() {
        return "/billing";
    }

    /**
     * Gets the packages path.
     *
     * @return the packages path
     */
    private String getPackagesPath() {
        return "/packages";
    }

    /**
     * Gets the status path.
     *
     * @return the status path
     */
    private String getStatusPath() {

        return "/status";
    }

    /**
     * Gets the users path.
     *
     * @return the users path
     */
    private String getUsersPath() {

        return "/users";
    }

    /*
     * (non-Javadoc)
     * @see com.ixroto.kandy.core.services.billing.KandyBaseBillingCoreService#getBaseURL()
     */
    @Override
    public String getBaseURL() {
        // Read from the global settings on every call, so a host change applies to later requests.
        return KandyGlobalSettings.getInstance().getKandyHostURL();
    }

    /*
     * (non-Javadoc)
     * @see com.ixroto.kandy.core.services.billing.KandyBaseBillingCoreService#getUserCredit(com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener)
     */
    @Override
    public void getUserCredit(final KandyUserCreditResponseListener listener) {

        KandyLog.d(TAG, "getUserCredit: ");

        // Only a null user token is rejected; an empty string still goes on to the request.
        final String userAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);

        // Check if user access token is null.
        if (null == userAccessToken) {

            // If listener is not null notify user about it.
            if (null != listener) {
                // This branch runs only when the token is null, so the message always ends in
                // "null". With a null listener the failure is silent and no request is sent.
                listener.onRequestFailed(510, "invalid access token: " + userAccessToken);
            }
        } else {
            // Prepare query with access token.
            HttpQuery query = KandyAccessTokenHelper.createQuery(userAccessToken);
            // Perform an Async GET request.
            HttpRequestHelper.getAsync(getBaseURL(), getActivePackagesPath(), query, null, new KandyBillingResponseHandler(listener));
        }
    }
}
