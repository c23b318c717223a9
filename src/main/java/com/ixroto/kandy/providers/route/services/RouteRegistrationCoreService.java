/*
 * Joins two providers into one login. connect first signs in through KANDY, and only on success
 * does it prepare the web socket, start listening for network changes, send a network report and
 * call register on the registration service from KandyCore's routing. Registration state,
 * settings, SIP and external registration, and the connection callbacks are forwarded to SPIDER.
 * The base URL, configuration and network reports go to KANDY. The connectivity listener added at
 * login stays until unregister; a socket failure runs that unregister before SPIDER hears of the
 * error.
 */
package com.ixroto.kandy.providers.route.services;

import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.websocket.KandyWebSocketConnectionManager;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.registration.api.IKandyRegistrationCoreService;
import com.ixroto.kandy.core.services.registration.model.KandyAccessSettings;
import com.ixroto.kandy.core.services.registration.model.KandyConfigurationResponseListener;
import com.ixroto.kandy.port.network.KandyNetwortConnectivityChangeListener;
import com.ixroto.kandy.port.network.KandyReachability;
import com.ixroto.kandy.providers.KandyProviderName;

/**
 * A {@link IKandyRegistrationCoreService} implementation that connects through the KANDY provider and registers
 * through the SPIDER provider's registration service.
 */
public class RouteRegistrationCoreService implements KandyConnectServiceNotificationListener, IKandyRegistrationCoreService, KandyNetwortConnectivityChangeListener {

    private static final String TAG = RouteRegistrationCoreService.class.getSimpleName();

    /**
     * Single shared instance; it is also the object registered with KandyReachability during
     * login.
     */
    private static RouteRegistrationCoreService sInstance = null;

    private RouteRegistrationCoreService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized lazy creation so concurrent first calls cannot produce two instances.
     */
    public static synchronized RouteRegistrationCoreService getInstance(){
        if(sInstance == null)
            sInstance = new RouteRegistrationCoreService();
        return sInstance;
    }

    @Override
    public void connect(final KandyRecord user, final String password, final KandyLoginResponseListener listener) {
        // Only the KANDY connect runs here. Everything else waits for its onLoginSucceeded, so
        // nothing is registered and no listener is added if KANDY rejects the credentials.
        KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getRegistrationService().
                connect(user, password, new KandyLoginResponseListener() {
                    @Override
                    public void onRequestFailed(final int responseCode, String err) {
                        KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                        // KANDY's failure is passed on unchanged; nothing else was set up yet, so
                        // there is nothing to undo.
                        if (listener != null)
                            listener.onRequestFailed(responseCode, err);
                    }

                    @Override
                    public void onLoginSucceeded() {

                        KandyLog.d(TAG, "onConnectSucceeded: init configuratoin recived ");
                        // The web socket is touched only when power saving is off and the settings
                        // enable it. For example, with power saver on the socket is left alone
                        // even if enabled.
                        boolean powerSaver = KandyGlobalSettings.getInstance().isPowerSaverEnable();
                        boolean wsEnabled = false;

                                /*
                                 * Establish the existence of the web socket configuration
                                 */
                        if (getInstance().getSettings().getKandyWebSocketConfiguration() != null) {
                            // getSettings reads SPIDER's access settings; a missing web-socket
                            // configuration leaves wsEnabled false.
                            wsEnabled = getSettings().getKandyWebSocketConfiguration().isEnabled();
                        }

                                /*
                                 * If power saver is "Off", then if the web socket is not up, bring it up
                                 */
                        if (!powerSaver && wsEnabled) {
                            try {

                                // A socket that is not alive is disconnected, then opened, then
                                // connected, in that order; a live socket is left untouched.
                                if (!KandyWebSocketConnectionManager.getInstance().isWebSocketAllive()) {
                                    KandyWebSocketConnectionManager.getInstance().disconnect();
                                    KandyWebSocketConnectionManager.getInstance().open();
                                    KandyWebSocketConnectionManager.getInstance().connect();
                                }

                            } catch (KandyIllegalArgumentException e) {
                                // An argument error while reopening the socket is only logged, and
                                // login carries on to registration without it.
                                KandyLog.e(TAG, "onLoginSucceeded:  " + e.getLocalizedMessage(), e);
                            }
                        }

                        // From here on, network changes reach onConnectivityChange. One report is
                        // sent now with a null listener, so its outcome is not observed.
                        KandyReachability.getInstance().registerNetwortConnectivityChangesListener(RouteRegistrationCoreService.this);
                        sendNetworkReport(null);
                        // The caller's listener is handed to register, so the success or failure
                        // the caller sees is that of registration, not of the KANDY connect alone.
                        KandyCore.getInstance().getRouting().getRegistrationService().register(user, password, listener);
                    }
                });
    }

    @Override
    public void connect(String token, final KandyLoginResponseListener listener) {
        // Token login follows the same KANDY-first order, but the user and password for
        // registration are read from the session only after KANDY succeeds.
        KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getRegistrationService().
                connect(token, new KandyLoginResponseListener() {
                    @Override
                    public void onLoginSucceeded() {
                        // Unlike the password path, there is no web-socket step, and the
                        // connectivity listener is added before the user is known. This is why the
                        // failure branch below must remove it again.
                        KandyReachability.getInstance().registerNetwortConnectivityChangesListener(RouteRegistrationCoreService.this);
                        sendNetworkReport(null);

                        KandyRecord user = null;
                        try {
                            // The user id comes from the current Kandy session at this point; an
                            // id that KandyRecord rejects lands in the catch.
                            String userId = Kandy.getSession().getKandyUser().getUserId();
                            user = new KandyRecord(userId);
                        } catch (KandyIllegalArgumentException e) {

                            KandyLog.e(TAG, "onLoginSucceeded:  " + e.getLocalizedMessage(), e);
                            // On a rejected user id, the listener added above is removed and the
                            // caller gets the fixed code 511 with a set message. register is never
                            // attempted.
                            KandyReachability.getInstance().unregisterNetwortConnectivityChangesListener(RouteRegistrationCoreService.this);
                            if(listener != null)
                            listener.onRequestFailed(511, "invalid user or password");
                            return;
                        }
                        String password = Kandy.getSession().getKandyUser().getPassword();
                        KandyCore.getInstance().getRouting().getRegistrationService().register(user, password, listener);
                    }

                    @Override
                    public void onRequestFailed(final int responseCode, String err) {
                        // On this path nothing was registered before failure, so the error is only
                        // passed on.
                        if (listener != null)
                            listener.onRequestFailed(responseCode, err);
                    }
                });
    }

    @Override
    public String getBaseURL() {
        // Base URL and configuration come from KANDY, the provider that handles the first login
        // step.
        return KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getRegistrationService().getBaseURL();
    }

    @Override
    public void getConfiguration(KandyConfigurationResponseListener listener) {
        KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getRegistrationService().getConfiguration(listener);
    }

    @Override
    public KandyConnectionState getRegistrationState() {
        // Registration state and access settings are SPIDER's, even though login begins with
        // KANDY.
        return KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getRegistrationService().getRegistrationState();
    }

    @Override
    public KandyAccessSettings getSettings() {
        return KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getRegistrationService().getSettings();
    }

    @Override
    public void onConnectionStateChanged(KandyConnectionState connectionState) {
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getRegistrationService()).onConnectionStateChanged(connectionState);
    }

    @Override
    public void onConnectivityChange(NetworkInfo networkInfo) {
        KandyLog.d(TAG, "onConnectivityChange: networkInfo: " + networkInfo);
        // A null NetworkInfo sends no report. Otherwise KANDY receives a fresh network report
        // whose result is only logged.
        if (networkInfo != null) {
            sendNetworkReport(new KandyResponseListener() {
                @Override
                public void onRequestFailed(int responseCode, String err) {
                    KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                }

                @Override
                public void onRequestSucceded() {
                    KandyLog.d(TAG, "onRequestSucceded: ");
                }
            });
        }
    }

    @Override
    public void onInvalidUser(String error) {
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getRegistrationService()).onInvalidUser(error);
    }

    @Override
    public void onSDKNotSupported(String error) {
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getRegistrationService()).onSDKNotSupported(error);
    }

    @Override
    public void onSessionExpired(String error) {
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getRegistrationService()).onSessionExpired(error);
    }

    @Override
    public void onSocketConnected() {
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getRegistrationService()).onSocketConnected();
    }

    @Override
    public void onSocketConnecting() {
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getRegistrationService()).onSocketConnecting();
    }

    @Override
    public void onSocketDisconnected() {
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getRegistrationService()).onSocketDisconnected();
    }

    @Override
    public void onSocketFailedWithError(String error) {
        // A socket failure first runs the full unregister with no listener. That drops the
        // connectivity listener and logs out of both providers, and only then is SPIDER told of
        // the error.
        unregister(null);
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getRegistrationService()).onSocketFailedWithError(error);
    }

    @Override
    public void register(KandyRecord record, String idToken, KandyLoginResponseListener kandyLoginResponseListener) {
        // The register variants, like the SIP and external ones below, go straight to SPIDER. They
        // skip the KANDY connect, the web-socket step and the connectivity listener.
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getRegistrationService().register(record, idToken,kandyLoginResponseListener);
    }

    @Override
    public void register(String idToken, KandyLoginResponseListener kandyLoginResponseListener) {
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getRegistrationService().
                register(idToken, kandyLoginResponseListener);
    }

    @Override
    public void registerExternal(KandyRecord aUser, String aIdToken, KandyLoginResponseListener aListener) {
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getRegistrationService().registerExternal(aUser, aIdToken, aListener);
    }

    @Override
    public void registerNotificationListener(KandyConnectServiceNotificationListener listener) {
        // Notification listeners are registered with SPIDER only, the provider that receives every
        // forwarded connection callback here.
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getRegistrationService().registerNotificationListener(listener);
    }

    @Override
    public void registerSIP(KandyRecord aRecord, String aPassword,
                            String aProxy, KandyLoginResponseListener aListener) {
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getRegistrationService().registerSIP(aRecord, aPassword, aProxy, aListener);
    }

    @Override
    public void sendNetworkReport(KandyResponseListener responseListener) {
        // Network reports always go to KANDY; connect passes a null listener, so its initial
        // report's result is not observed.
        KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getRegistrationService().sendNetworkReport(responseListener);
    }

    @Override
    public void unregister(KandyLogoutResponseListener listener) {
        // The connectivity listener is removed before unregistering so no further network reports
        // are sent for this session. KANDY closes the session's notification websocket, so that the
        // next login opens one of its own.
        KandyReachability.getInstance().unregisterNetwortConnectivityChangesListener(RouteRegistrationCoreService.this);
        // KANDY is logged out with no listener, so only SPIDER's result reaches the caller's
        // listener, and KANDY is always logged out before SPIDER.
        KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getRegistrationService().unregister(null);
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getRegistrationService().unregister(listener);

    }

    @Override
    public void unregisterExternal(KandyLogoutResponseListener aListener) {
        // External and SIP unregistration touch SPIDER only and leave the connectivity listener
        // and the KANDY session in place.
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getRegistrationService().unregisterExternal(aListener);
    }

    @Override
    public void unregisterNotificationListener(KandyConnectServiceNotificationListener listener) {
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getRegistrationService().unregisterNotificationListener(listener);
    }

    @Override
    public void unregisterSIP(KandyLogoutResponseListener aListener) {
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getRegistrationService().unregisterSIP(aListener);
    }
}
