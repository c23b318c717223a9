/*
 * Holds the SPiDR connection settings: the Configuration object from Configuration.getInstance(),
 * the subscription parameters, and the configuration data objects these are built from. The
 * constructor sets the orientation mode and a SpidrLog logger on that Configuration, and builds
 * subscription parameters with default values. setConfiguration copies the fields of a
 * SpidrConfigurationData into the Configuration, together with the access token of the current
 * session user. cleanSpidrConfiguration resets those same Configuration fields to null, -1, false
 * or empty objects.
 */
package com.ixroto.kandy.core.services.registration.model;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.providers.spider.services.SpidrLog;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.impl.ServiceProvider;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.util.List;

/**
 * Handles all the Kandy related Settings:
 * <ul>
 * <li>KandyAPI Setting</li>
 * <li>SPiDR configuration</li>
 * </ul>
 *
 */
public class KandyAccessSettings {

    /**
     * The constant string for tag
     */
    private static final String TAG = KandyAccessSettings.class.getSimpleName();

    /**
     * SPiDR configuration
     */
    private Configuration mConfiguration = Configuration.getInstance();
    /**
     * SPiDR configuration data
     */
    private SpidrConfigurationData mSpidrConfigurationData;
    /**
     * SPiDR logger
     */
    private LoggingInterface mLogger;
    /**
     * SPiDR subscription parameters
     */
    private SubscriptionParametersInterface mSubscriptionParameters;
    /**
     * Only stored and returned here; none of its values are copied into mConfiguration.
     */
    private KandyWebSocketConfigurationData kandyWebSocketConfiguration;
    /**
     * Subscription data
     */
    private static final int SUBSCRIPTION_DEFAULT_EXPIRE_TIME = 3600;
    private static final Constants.NotificationType SUBSCRIPTION_DEFAULT_NOTIFICATION_TYPE = Constants.NotificationType.WebSocket;
    private static final Constants.SubscribeServices[] SUBSCRIPTION_DEFAULT_SERVICES =  {Constants.SubscribeServices.Call};


    /**
     * Builds the subscription parameters with the defaults 3600, WebSocket and Call, so they are
     * ready before any server configuration arrives.
     */
    public KandyAccessSettings() {

        mConfiguration.setOrientationMode(OrientationMode.CAMERA_ORIENTATION_USES_STATUS_BAR);
        mLogger = new SpidrLog();
        mConfiguration.setLogger(mLogger);
        mSubscriptionParameters = new SubscriptionParameters();
        // setConfiguration replaces this default only when the server data gives a positive expire
        // time.
        mSubscriptionParameters.setExpireTime(SUBSCRIPTION_DEFAULT_EXPIRE_TIME);
        mSubscriptionParameters.setNotificationType(SUBSCRIPTION_DEFAULT_NOTIFICATION_TYPE);
        mSubscriptionParameters.setServices(SUBSCRIPTION_DEFAULT_SERVICES);

    }


    /**
     * Clean the Spidr configuration
     */
    public void cleanSpidrConfiguration() {
        // Reverses setConfiguration field by field. The -1 ports and audit frequency match the
        // unset values used in SpidrConfigurationData.
        mConfiguration.setUsername(null);
        mConfiguration.setPassword(null);
        mConfiguration.setKandyVersion(null);
        mConfiguration.setKandyToken(null);
        mConfiguration.setRestServerIp(null);
        mConfiguration.setRestServerPort(-1);
        mConfiguration.setWebSocketServerIp(null);
        mConfiguration.setWebSocketServerPort(-1);
        mConfiguration.setSecuredWSProtocol(false);
        // ICE servers and codec set are replaced with new empty objects rather than null.
        ICEServers stub = new ICEServers();
        mConfiguration.setICEServers(stub);
        mConfiguration.setRequestHttpProtocol(false);
        mConfiguration.setAuditEnabled(false);
        mConfiguration.setAuditFrequence(-1);
        mConfiguration.setDTLS(false);
        CodecSet codecSet = new CodecSet();
        mConfiguration.setPreferredCodecSet(codecSet);
    }

    /**
     * Retrieve the configuration data of the SPiDR.
     *
     * @return the configuration data of the SPiDR connection
     */
    public SpidrConfigurationData getConfiguration() {
        // Null until setConfiguration has been called.
        return mSpidrConfigurationData;
    }

    public KandyWebSocketConfigurationData getKandyWebSocketConfiguration() {
        return kandyWebSocketConfiguration;
    }

    /**
     * Retrieve the configuration of the SPiDR.
     *
     * @return the configuration of the SPiDR connection
     */
    public Configuration getSpidrConfiguration() {
        return mConfiguration;
    }

    /**
     * The parameters set for the subscription.<br>
     * <p> The default params are <br>
     * expire time: {@value #SUBSCRIPTION_DEFAULT_EXPIRE_TIME}<br>
     * notification type: {@link Constants.NotificationType#WebSocket}<br>
     * services: {@link Constants.SubscribeServices#Call}<br>
     *
     * @return the subscription parameters
     */
    public SubscriptionParametersInterface getSubscriptionParameters() {
        // Returns the held object itself, so changes made through it affect what setConfiguration
        // later updates.
        return mSubscriptionParameters;
    }

    /**
     * Get the Version of the Kandy library
     *
     * @return Version of the Kandy library
     */
    public String getVersion() {
        // The version is read from the ServiceProvider for the application context, not stored in
        // this class.
        return ServiceProvider.getInstance(Kandy.getApplicationContext()).getVersion();

    }

    /**
     * data must not be null: after logging it, the method reads its expire time. The token chain
     * also needs a current session with a user set.
     */
    public void setConfiguration(SpidrConfigurationData data) {
        KandyLog.d(TAG, "setConfiguration: data: " + data);

        mSpidrConfigurationData = data;

        int subscribeExpire = data.getSubscriptionExpireTime();
        // A zero or negative value, such as the -1 default of SpidrConfigurationData, keeps the
        // current expire time. For example, -1 keeps 3600, while 1800 sets 1800.
        if (subscribeExpire > 0) {
            mSubscriptionParameters.setExpireTime(subscribeExpire);
        }

        mConfiguration.setKandyVersion(data.getRestAPIVersion());
        mConfiguration.setKandyToken(KandyCore.getInstance().getSession().getKandyUser().getAccessToken());
        String rest = data.getRestServerAddress();
        mConfiguration.setRestServerIp(rest);
        int port = data.getRestServerPort();
        mConfiguration.setRestServerPort(port);
        String wsRestServer = data.getWebSocketServerAddress();
        mConfiguration.setWebSocketServerIp(wsRestServer);
        int wsPort = data.getWebSocketServerPort();
        mConfiguration.setWebSocketServerPort(wsPort);
        boolean webSocketSecure = data.isWebSocketSecure();
        mConfiguration.setSecuredWSProtocol(webSocketSecure);
        data.getIceServerAddress();
        data.getIceServerPort();
        // A new set is built on each call. A null or empty address list therefore installs an
        // empty set and drops any earlier servers.
        com.ixroto.mobile.api.utilities.ICEServers iceServers = new com.ixroto.mobile.api.utilities.ICEServers();
        List<String> iceMultiServerAddresses = data.getIceMultiServerAddress();
        if(iceMultiServerAddresses != null && !iceMultiServerAddresses.isEmpty()){
            for(String serverAddress : iceMultiServerAddresses){
                iceServers.addICEServer(serverAddress);
            }

        }
        mConfiguration.setICEServers(iceServers);

        String protocol = data.getRestProtocol();
        // Only a case-insensitive "https" selects HTTPS. "HTTPS" sets the HTTP flag to false;
        // null, "http" or any other value sets it to true.
        boolean useHttpsProtocol = (protocol != null && protocol.equalsIgnoreCase("https"));
        mConfiguration.setRequestHttpProtocol(!useHttpsProtocol);

        boolean auditEnabled = data.isAuditEnabled();
        mConfiguration.setAuditEnabled(auditEnabled);
        // The frequency is copied only when audit is on. When audit is off, mConfiguration keeps
        // its previous frequency.
        if (auditEnabled) {
            int auditFrequncy = data.getAuditFrequence();
            mConfiguration.setAuditFrequence(auditFrequncy);
        }

        boolean dtlsEnabled = data.isDTLSEnabled();
        mConfiguration.setDTLS(dtlsEnabled);

        CodecSet preferedCodeSet = data.getPreferredCodecSet();
        // A null codec set leaves the previously set preferred codec set in place.
        if (preferedCodeSet != null) {
            mConfiguration.setPreferredCodecSet(data.getPreferredCodecSet());
        }
    }

    public void setKandyWebSocketConfiguration(KandyWebSocketConfigurationData kandyWebSocketConfiguration) {
        this.kandyWebSocketConfiguration = kandyWebSocketConfiguration;
    }

    /**
     * <p>
     * By default the subscription parameters are:</p>
     * <ul>
     *     <li>expire time = 3600 ({@link #SUBSCRIPTION_DEFAULT_EXPIRE_TIME})</li>
     *     <li>notification type = WebSocket</li>
     * </ul>
     *
     * @param subscriptionParameters - subscription parameters
     * @see SubscriptionParametersInterface
     */
    public void setSubscriptionParameters(SubscriptionParametersInterface subscriptionParameters) {
        // Replaces the whole object, so the constructor defaults are gone. A later
        // setConfiguration writes a positive expire time into this new object.
        this.mSubscriptionParameters = subscriptionParameters;
    }

}
