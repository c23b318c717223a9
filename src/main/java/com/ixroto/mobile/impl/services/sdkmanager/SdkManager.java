package com.ixroto.mobile.impl.services.sdkmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.ImplementationConstants;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * SdkManager holds the {@link ThreadDispatcher} and binds the notification service of the SDK.<br/>
 * This class handle global events relevant to the SDK: For example- moving between background and foreground.<br/>
 * {@link SdkManager} also holds the connection status of the notification engine.<br/>
 */
public class SdkManager {
    private static final String TAG = "SdkManager";
    private static SdkManager instance;
    private ThreadDispatcher threadDispatcher;
    /**
     * Set true as soon as a bind is requested. Set false
     * only after unbinding. It keeps startNotificationProcess from binding twice.
     */
    private boolean engineConnected = false;

    private SdkManager() {
        NotificationEngine.notificationServiceIntent = new Intent(Globals.applicationContext, NotificationAndroidService.class);
        threadDispatcher = new ThreadDispatcher();
    }

    /**
     * Created lazily on first call. Globals.applicationContext must be set before then, because
     * the constructor builds the service intent from it.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * The connection is created once and kept in NotificationEngine, so unbindService gets the
     * same object that bindService got. Android only unbinds a connection it was handed at bind
     * time.
     */
    private ServiceConnection getNotificationServiceConnection() {
        if (NotificationEngine.notificationServiceConnection == null) {
            NotificationEngine.notificationServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, final IBinder service) {
                    // Android calls this on the main thread. The binder is stored and the started
                    // event sent on the dispatcher's thread instead.
                    threadDispatcher.dispatchTask(new Runnable() {
                        @Override
                        public void run() {
                            // After the binding has been created, Engine is capable of handling notification messages
                            NotificationEngine.notificationServiceBinder = (NotificationAndroidService.ServiceBinder) service;
                            // Send an event that the notification service was started
                            JsonObject messageJSON = new JsonObject();
                            JsonObject payloadJSON = new JsonObject();
                            payloadJSON.addProperty(ImplementationConstants.EventType.KEY, ImplementationConstants.EventType.EVENT_NOTIFICATION_SERVICE_STARTED);
                            messageJSON.add("notificationMessage", payloadJSON);
                            // Send the object
                            NotificationEngine.notificationServiceBinder.sendBroadCastMessage(messageJSON.toString());
                        }
                    });
                }

                // Nothing is reset here, so notificationServiceBinder and engineConnected keep
                // their values after a disconnect.
                @Override
                public void onServiceDisconnected(ComponentName className) {
                }
            };
        }
        return NotificationEngine.notificationServiceConnection;
    }

    /**
     * Only unbinds the notification service; the dispatcher and the singleton are kept.
     */
    public void freeResources() {
        if (engineConnected) {
            stopNotificationProcess();
        }
    }

    /**
     * Events relevant to the SDK will be delegated to the service
     * through the {@link NotificationEngine#notificationServiceBinder}.</br>
     * The message should be valid <b>json</b> string representing the event that occurred.
     *
     * @param event {@link Constants.SDKEvents} - type event that occurred.
     */
    public void handleEvent(Constants.SDKEvents event) {
        JsonObject messageJSON = new JsonObject();
        // Only background and foreground set an event type. Any other SDKEvents value leaves
        // payloadJSON without one, and the message is still sent if the binder exists.
        JsonObject payloadJSON = new JsonObject();
        // Event permanent value that will be given from the client of the SDK will be delegated to the service
        switch (event) {
            case EVENT_BACKGROUND:
                payloadJSON.addProperty(ImplementationConstants.EventType.KEY, ImplementationConstants.EventType.EVENT_BACKGROUND);
                break;
            case EVENT_FOREGROUND:
                payloadJSON.addProperty(ImplementationConstants.EventType.KEY, ImplementationConstants.EventType.EVENT_FOREGROUND);
                break;
        }
        // The binder exists only after onServiceConnected has run. Events raised before that, or
        // without any binding, are dropped with an error log.
        if (NotificationEngine.notificationServiceBinder == null) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "NotificationServiceBinder was null");
            return;
        }
        messageJSON.add("notificationMessage", payloadJSON);
        NotificationEngine.notificationServiceBinder.sendBroadCastMessage(messageJSON.toString());
    }

    public void startNotificationProcess() {
        if (!engineConnected) {
            // Binds the NotificationEngine to the notification Android Service;
            // BIND_AUTO_CREATE creates the service if it is not running yet.
            Globals.applicationContext.bindService(NotificationEngine.notificationServiceIntent, getNotificationServiceConnection(), Context.BIND_AUTO_CREATE);
            // Set before the connection callback arrives, so a second call while the bind is
            // pending does not bind again.
            engineConnected = true;
        }
    }

    public void stopNotificationProcess() {
        // Call only after a bind, because unbindService throws IllegalArgumentException for a
        // connection that is not bound. The binder held in NotificationEngine is not cleared here.
        Globals.applicationContext.unbindService(getNotificationServiceConnection());
        engineConnected = false;
        LogManager.log(Constants.LogLevel.INFO, TAG, "Android Service - Notification service was successfully unbinded");
    }

}
