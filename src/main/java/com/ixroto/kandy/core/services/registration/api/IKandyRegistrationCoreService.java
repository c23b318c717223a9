package com.ixroto.kandy.core.services.registration.api;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.communication.IKandyRestAPI;
import com.ixroto.kandy.core.services.registration.model.KandyAccessSettings;
import com.ixroto.kandy.core.services.registration.model.KandyConfigurationResponseListener;

/**
 * Registration and connection operations for the core service. Every operation that talks to the
 * server takes a listener instead of returning a value, so its outcome reaches the caller only
 * through that listener. Only getSettings and getRegistrationState return a value directly. There
 * are two connect paths: a KandyRecord with a password, or an skey alone. Each register variant
 * has a matching unregister: register with unregister, registerSIP with unregisterSIP, and
 * registerExternal with unregisterExternal. Notification listeners added through
 * registerNotificationListener receive access events until they are removed with
 * unregisterNotificationListener.
 */
public interface IKandyRegistrationCoreService extends IKandyRestAPI {

	/**
	 * global Kandy Configration
	 * 
	 * @param listener
	 *            KandyConfigurationResponseListener
	 */
	public void getConfiguration(
			KandyConfigurationResponseListener listener);

	/**
	 * register new user by given user information.
	 * @param accessToken The token to access kandy platform.
	 * @param response KandyLoginResponseListener
	 */
	void register(String accessToken, KandyLoginResponseListener response);

	/**
	 * register the given user with its password.
	 */
	void register(KandyRecord user, String password, KandyLoginResponseListener response);

	/**
	 * register new SIP user and 3rd party login to Spidr.
	 * @param rec the Kandy Record
	 * @param thirdPartyToken the 3rd party token
	 * @param username the 3rd party username
	 * @param response KandyLoginResponseListener
	 */
	void registerSIP(KandyRecord rec,String thirdPartyToken,String username, KandyLoginResponseListener response);

	/**
	 * 3rd party re-login Spidr with kandy record and password.
	 * @param kandyRecord the Kandy Record
	 * @param password the 3rd party password
	 * @param response KandyLoginResponseListener
	 */
	void registerExternal(KandyRecord kandyRecord,String password,KandyLoginResponseListener response);
    /**
     * Login to Kandy client portal.
     * 
     * @param rec
     *            The Kandy Record to connect.
     * @param password
     *            The password of the User.
     * @param listener
     *            KandyLoginResponseListener
     */
	void connect(KandyRecord rec, String password,KandyLoginResponseListener listener);
    /**
     * connect to Kandy client portal by s-key.
     * 
     * @param skey
     *            skey.
     * @param listener
     *            KandyLoginResponseListener
     */
	void connect(String skey,KandyLoginResponseListener listener);
	/**
     * Disconnects the session from Kandy portal.
     * @param response KandyLogoutResponseListener
     */
	void unregister(KandyLogoutResponseListener response);

	/**
	 * unregister Spidr.
	 * @param logoutResponseListener KandyLogoutResponseListener
     */
	void unregisterExternal(KandyLogoutResponseListener logoutResponseListener);

	/**
	 * unregister Spidr re-upon-connect.
	 * @param logoutResponseListener KandyLogoutResponseListener
	 */
	void unregisterSIP(KandyLogoutResponseListener logoutResponseListener);

    /**
     * Send the Network report to the Kandy server.
     * @param response KandyResponseListener
     */
	public void sendNetworkReport(KandyResponseListener response);

    /**
     * Get the client configuration Settings
     * @return connectSettings
     */
	KandyAccessSettings getSettings();


    /**
     * Get Current registration state
     * @return {@link KandyConnectionState}
     */
	public KandyConnectionState getRegistrationState();

    /**
     * Register notification listeners for all kandy access events.
     * @param connectServiceNotificationListener
     */
	void registerNotificationListener(
            KandyConnectServiceNotificationListener connectServiceNotificationListener);

    /**
     * Unregister notification listeners for all kandy access events.
     * @param connectServiceNotificationListener
     */
	void unregisterNotificationListener(
            KandyConnectServiceNotificationListener connectServiceNotificationListener);
}
