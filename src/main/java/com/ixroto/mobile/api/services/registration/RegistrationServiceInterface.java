package com.ixroto.mobile.api.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.List;

/**
 * Interface to manage all the registration of the Kandy application to the
 * Kandy server.
 */
public interface RegistrationServiceInterface {
    /**
     * Register to kandy server.
     *
     * @param subscriptionParametersInterface
     * @param registrationApplicationListener
     * @throws MobileException
     */
    public void registerToServer(
            SubscriptionParametersInterface
                    subscriptionParametersInterface, RegistrationApplicationListener
                                                             registrationApplicationListener)
            throws MobileException;

    /**
     * Unregister from kandy server.
     *
     * @param registrationApplicationListener
     *            the interface to be notified about registration events.
     * @throws MobileException
     *             when one or more of the parameter is missing.
     */
    public void unRegisterFromServer(
            RegistrationApplicationListener
                    registrationApplicationListener) throws MobileException;

    /**
     *
     * This method should be used when the application need to unregister without knowing the subscriptionId before
     *
     * such case could be of a restart of the application.
     *
     * @param subscriptionId
     * @param registrationApplicationListener
     * @throws MobileException
     */
    public void unRegisterFromServer(String subscriptionId,
                                     RegistrationApplicationListener registrationApplicationListener)
            throws MobileException;

    /**
     * Method to get the registered status of the instance.
     *
     * @return the current registration state.
     */
    public Constants.RegistrationStates getRegistrationState();

    /**
     * Method used to create the "SubscriptionParameters object".
     *
     * @return new subscription parameters instance.
     */
    public SubscriptionParametersInterface createSubscriptionParameters();

    /**
     *
     * Method should delete all local records of server-side registration "subscription"
     */
    public void forceUnregisterFromServer();

    /**
     * Get list of configured services
     *
     *
     */
    public List<String> getServiceTypes();

    /**
     * Get subscription Id which will be generate for a client during registration
     * to kandy server
     *
     * we should return null on the following cases:
     * 1. user is not registered.
     * 2. Registration is not completed.
     * 3. Failed attempt to register.
     * 4. Un-registration succeed / failed.
     */
    public String getSubscriptionId();
}
