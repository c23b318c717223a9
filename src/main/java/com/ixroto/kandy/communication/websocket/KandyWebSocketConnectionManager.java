/*
 * Singleton that owns the notification web socket's life cycle. It builds the server URI from
 * registration settings and the user access token, opens a KandyWebSocketConnection, and pairs it
 * with a watchdog that pings the server. Socket, watchdog and network callbacks all lead into
 * reconnect, which hands the timing to a KandyWebSocketReconnectStrategy that calls back into
 * onReconnectAttempt or onReconnectAborted. open must run before connect, because the strategy it
 * creates is used without null checks once the socket opens or a ping succeeds. Received events go
 * first to the handler set with setEventHandler, then to the manager's own listeners.
 */
package com.ixroto.kandy.communication.websocket;

import android.net.NetworkInfo;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.watchdog.IWatchdog;
import com.ixroto.kandy.communication.watchdog.VariableWatchdog;
import com.ixroto.kandy.communication.watchdog.WatchdocAlarmScheduler;
import com.ixroto.kandy.communication.watchdog.WatchdogListener;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.common.IKandyEventHandler;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.registration.model.KandyWebSocketConfigurationData;
import com.ixroto.kandy.port.device.KandyDeviceManager;
import com.ixroto.kandy.port.network.KandyNetwortConnectivityChangeListener;
import com.ixroto.kandy.port.network.KandyReachability;
import com.ixroto.kandy.port.network.NetworkStateReceiver;
import com.ixroto.kandy.providers.route.services.RouteRegistrationCoreService;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Manager that knows how and when to create, establish and destroy a web-socket. <br>
 */
public class KandyWebSocketConnectionManager implements WatchdogListener, IKandyWebSocketConnectionManager, KandyWebSocketNotificationListener, KandyWebSocketReconnectStrategyListener, KandyNetwortConnectivityChangeListener {
    private static final String TAG = KandyWebSocketConnectionManager.class.getSimpleName();

    /**
     * Created lazily by the synchronized getInstance, so the private constructor runs once.
     */
    private static KandyWebSocketConnectionManager sInstance = null;

    /**
     * Must be set before the first message arrives, because onMessagesReceived calls it without a
     * null check.
     */
    private IKandyEventHandler mKandyEventHandler;

    private IWatchdog mWatchdog;
    /**
     * Replaced on each connect and set to null by disconnect.
     */
    private KandyWebSocketConnection mConnection;
    private Set<KandyWebSocketNotificationListener> mListeners;
    /**
     * Null until open is called; while it is null, reconnect requests are only logged and dropped.
     */
    private KandyWebSocketReconnectStrategy mReconnectStrategy;

    private KandyWebSocketConnectionManager() {
        KandyLog.d(TAG, "initialize " + TAG);
        // The manager receives network changes from the moment it is created, even before open.
        KandyReachability.getInstance().registerNetwortConnectivityChangesListener(this);
    }

    private URI buildServerURI() {
        KandyWebSocketConfigurationData socketConfigurationData = KandyCore.getInstance().getRouting().getRegistrationService().getSettings().getKandyWebSocketConfiguration();
        // Each missing piece, whether the configuration, the host, a zero port or the access
        // token, makes this return null, and connect turns that null into an exception.
        if(socketConfigurationData == null) {
            KandyLog.e(TAG, "buildServerURI:  socketConfigurationData is NULL");
            return null;
        }
        String host = socketConfigurationData.getHost();
        if(host == null) {
            KandyLog.e(TAG, "buildServerURI:  host is NULL");
            return null;
        }
        int port = socketConfigurationData.getPort();
        if(port == 0) {
            KandyLog.e(TAG, "buildServerURI:  port is 0");
            return null;
        }
        String wsType = socketConfigurationData.isSecure() ? "wss" : "ws";
        String serverURL = wsType + "://" + host + ":" + port;

        String accessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        if(accessToken == null) {
            KandyLog.e(TAG, "buildServerURI:  invalid accessToken");
            return null;
        }
        String kandyDeviceId = KandyCore.getInstance().getSession().getKandyUser().getKandyDeviceId();
        String nativeDeviceId = KandyCore.getInstance().getSession().getKandyUser().getNativeDeviceId();

        HttpQuery builder = new HttpQuery();
        builder.add("user_access_token", accessToken);
        builder.add("client_sw_version", "1.6.08");
        builder.add("client_sw_type", KandyDeviceManager.getInstance().getDeviceInfo().getOS().toLowerCase(Locale.US));
        builder.add("device_id", kandyDeviceId);
        builder.add("device_native_id", nativeDeviceId);
        String params = builder.parse();
        // The query carries the access token, the client type taken in lowercase from the device
        // OS, and both device ids.
        serverURL = serverURL + "?" + params;

        return URI.create(serverURL);
    }

    public static synchronized KandyWebSocketConnectionManager getInstance() {
        if(sInstance == null) {
            sInstance = new KandyWebSocketConnectionManager();
        }

        return sInstance;
    }

    public void connect() throws KandyIllegalArgumentException {
        // build uri here
        URI serverURI = buildServerURI();

        if(serverURI == null) {
            throw new KandyIllegalArgumentException("Invalid server address, few params is missing");
        }

        // A previous connection is not closed here, so the callers that may already hold one,
        // onReconnectAttempt and onPowerModeSettingsChange, call disconnect first.
        mConnection = new KandyWebSocketConnection(serverURI);
        mConnection.registerNotificationListener(this);
        // create must come before connect so that a wss URI gets its TLS socket before the
        // handshake starts.
        mConnection.create();

        // The old watchdog is detached and destroyed so that it no longer reports to this manager
        // about the discarded connection.
        if(mWatchdog != null) {
            mWatchdog.unregisterNotificationListener(this);
            mWatchdog.destroy();
            mWatchdog = null;
        }

        // The watchdog pings through the new connection at intervals between the configured
        // minimum and maximum, both converted to milliseconds.
        mWatchdog = new VariableWatchdog(mConnection, new WatchdocAlarmScheduler(), new KandyPingMessage(), getWatchdogMinPingInterval(), getWatchdogMaxPingInterval());
        mWatchdog.registerNotificationListener(this);
        // Connected last, so that onOpen finds the new watchdog.
        mConnection.connect();
    }

    public void disconnect() {
        if(mConnection != null) {
            // Unregistering before closing keeps the resulting close callback from reaching
            // onSocketDisconnected, which would otherwise schedule a reconnect.
            mConnection.unregisterNotificationListener(this);
            mConnection.disconnect();
            mConnection = null;
        }

        if(mWatchdog != null) {
            mWatchdog.unregisterNotificationListener(this);
            mWatchdog.destroy();
            mWatchdog = null;
        }
    }

    public IWatchdog getWatchdog() {
        return mWatchdog;
    }

    /**
     * @return interval in millis
     */
    protected int getWatchdogMaxPingInterval() {
        KandyWebSocketConfigurationData socketConfigurationData = KandyCore.getInstance().getRouting().getRegistrationService().getSettings().getKandyWebSocketConfiguration();
        // The configuration holds seconds, so a maximum of 240 gives 240000 ms. The configuration
        // must be present, as it is not null-checked here.
        int delay = 1000 * socketConfigurationData.getKeepAliveIntervalMax();

        return delay;
    }

    /**
     * @return interval in millis
     */
    protected int getWatchdogMinPingInterval() {
        KandyWebSocketConfigurationData socketConfigurationData = KandyCore.getInstance().getRouting().getRegistrationService().getSettings().getKandyWebSocketConfiguration();
        // Same conversion as the maximum: a minimum of 30 seconds gives 30000 ms.
        int delay = 1000 * socketConfigurationData.getKeepAliveIntervalMin();

        return delay;
    }

    /**
     * Check if the Web Socket is connected and active.
     * @return true if WebSocket connected
     */
    public boolean isWebSocketAllive() {
        boolean isOpen = (mConnection != null) && mConnection.isOpen();
        KandyLog.d(TAG, "isWebSocketConected: " + isOpen);
        return isOpen;
    }

    @Override
    public void onConnectivityChange(NetworkInfo info) {
        KandyLog.w(TAG, "onConnectivityChange: networkInfo: " + info);
        if(NetworkStateReceiver.isConnected(info)) {
            // Getting the network back resets the retry count, so the next attempt waits only 50
            // ms instead of continuing a longer back-off.
            if(mReconnectStrategy!= null) mReconnectStrategy.resetRetryCounter();
            reconnect();
        }
    }

    @Override
    public void onMessagesReceived(ArrayList<IKandyEvent> events){
        KandyLog.d(TAG, "onMessagesReceived: events: " + events);

        // The event list may be null when a frame could not be parsed; it is passed through
        // unchanged.
        mKandyEventHandler.handleEvent(events, null);
        if(mListeners != null) {
            for (KandyWebSocketNotificationListener listener: mListeners) {
                listener.onMessagesReceived(events);
            }
        }
    }

    @Override
    public void onPingFailed(){
        KandyLog.e(TAG, "onPingFailed: ");
        // A failed ping is treated like a lost socket and goes through the same scheduled
        // reconnect.
        reconnect();
    }

    @Override
    public void onPingSuccess(){
        KandyLog.d(TAG, "onPingSuccess: ");
        // Requires open to have run, since the strategy is dereferenced without a check.
        mReconnectStrategy.resetRetryCounter();
    }

    public void onPowerModeSettingsChange(boolean isPowerSaverEnable){
        // Power saving tears the socket down; turning it off rebuilds the socket only when no open
        // socket exists.
        if(isPowerSaverEnable) {
            disconnect();
        } else {
            if(!isWebSocketAllive()) {
                try {
                    disconnect();
                    // open replaces the strategy, so the retry count restarts from zero before
                    // connect.
                    open();
                    connect();
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e(TAG, "onPowerModeSettingsChange: faild to reconnect:" + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public void onReconnectAborted() {
        KandyLog.e(TAG, "onReconnectAborted: ");
        // Retries are used up here; the socket and watchdog are released, and no further attempt
        // is scheduled from this path.
        disconnect();
    }

    @Override
    public void onReconnectAttempt() {
        KandyLog.d(TAG, "onReconnectAttempt: ");
        // When the strategy triggers this method, it runs on the strategy's Timer thread.
        boolean isPowerSaverEnable = KandyGlobalSettings.getInstance().isPowerSaverEnable();
        boolean isEnabled = RouteRegistrationCoreService.getInstance().getSettings().getKandyWebSocketConfiguration() != null &&
                RouteRegistrationCoreService.getInstance().getSettings().getKandyWebSocketConfiguration().isEnabled();

        // Either power saving or a disabled or missing web-socket configuration cancels the
        // attempt without touching the existing connection.
        if(!isPowerSaverEnable && isEnabled) {
            disconnect();
            boolean isConnected = KandyReachability.getInstance().isConnected();

            // The old socket is already torn down, so an offline device stays disconnected until
            // onConnectivityChange triggers the next reconnect.
            if(!isConnected) {
                KandyLog.w(TAG, "onReconnectAttempt:  we decline the reconnect attempt cause NO internet connection: " + isConnected);
                return;
            }

            try {
                connect();
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e(TAG, "reconnect:  " + e.getLocalizedMessage(), e);
            }
        } else {
            KandyLog.w(TAG, "onReconnectAttempt:  we decline the reconnect attempt cause isPowerSaverEnable: " + isPowerSaverEnable + ", or isEnabled: " + isEnabled);
        }
    }

    @Override
    public void onSocketConnected() {
        KandyLog.d(TAG, "onSocketConnected: ");
        // Relies on open and connect having run, because both the strategy and the watchdog are
        // used without null checks; a successful open also resets the back-off.
        mReconnectStrategy.resetRetryCounter();
        mWatchdog.resume();
        if(mListeners != null) {
            for (KandyWebSocketNotificationListener listener: mListeners) {
                listener.onSocketConnected();
            }
        }
    }

    @Override
    public void onSocketDisconnected(int code, String reason, boolean remote){
        KandyLog.e(TAG, "onSocketDisconnected: code: " + code + " reason: " + reason + " remote: " + remote);
        // The reconnect is scheduled before outside listeners are notified.
        reconnect();
        if(mListeners != null) {
            for (KandyWebSocketNotificationListener listener: mListeners) {
                listener.onSocketDisconnected(code, reason, remote);
            }
        }
    }

    @Override
    public void onSocketFailedWithError(Exception error){
        KandyLog.e(TAG, "onSocketFailedWithError: error: " + error);
        // If a close follows this error, its reconnect replaces the one pending from here, though
        // each call still advances the retry count.
        reconnect();
        if(mListeners != null) {
            for (KandyWebSocketNotificationListener listener: mListeners) {
                listener.onSocketFailedWithError(error);
            }
        }
    }

    public void open() {
        // Each call starts a fresh strategy with a zero retry count and a new Timer.
        mReconnectStrategy = new KandyWebSocketReconnectStrategy();
    }

    public void reconnect() {
        KandyLog.d(TAG, "reconnect: ");

        if(mReconnectStrategy != null) {
            // The strategy picks the delay, or calls onReconnectAborted instead once the retries
            // are used up.
            mReconnectStrategy.scheduleReconnectAttempt(this);
        } else {
            KandyLog.w(TAG, "reconnect:  ignore reconnect event cause manager isn't initialized yet");
        }
    }

    public void registerNotificationListener(KandyWebSocketNotificationListener listener) {
        if(mListeners == null) {
            mListeners = new HashSet<>();
        }
        mListeners.add(listener);
    }

    public void setEventHandler(IKandyEventHandler handler) {
        mKandyEventHandler = handler;
    }

    public void unregisterNotificationListener(KandyWebSocketNotificationListener listener) {
        if(mListeners != null) {
            mListeners.remove(listener);
        }
    }
}
