package com.ixroto.kandy.api;

import android.content.Context;

import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.common.IKandySession;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.websocket.KandyWebSocketConnectionManager;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.common.IKandyEventHandler;
import com.ixroto.kandy.core.common.KandySession;
import com.ixroto.kandy.port.device.KandyDeviceManager;

/**
 * The SDK's entry point: initialize it once with the application's domain key and secret, then
 * reach the session, services, access and provisioning through it.
 */
public class Kandy {

    private static final String TAG = Kandy.class.getSimpleName();

    private static Context sApplicationContext;

    /**
     * Keeps the application context, puts the domain key and secret into the session, sets the
     * user's native device id and hands the events handler to the notification websocket, the
     * events service and the push service.
     */
    public static void initialize(Context context, String apiKey, String apiSecret) {
        KandyLog.d(TAG, "initialize");
        Context applicationContext = context.getApplicationContext();
        sApplicationContext = applicationContext != null ? applicationContext : context;

        KandyCore core = KandyCore.getInstance();
        KandySession session = core.getSession();
        KandyDomain domain = session.getKandyDomain();
        domain.setApiKey(apiKey);
        domain.setApiSecret(apiSecret);
        session.getKandyUser().setNativeDeviceId(KandyDeviceManager.getInstance().getDeviceInfo().getNativeDeviceId());

        IKandyEventHandler eventHandler = core.getEventsHandler();
        KandyWebSocketConnectionManager.getInstance().setEventHandler(eventHandler);
        core.getRouting().getEventsService().setEventHandler(eventHandler);
        core.getRouting().getPushService().setEventHandler(eventHandler);
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static IKandySession getSession() {
        return KandyCore.getInstance().getSession();
    }

    public static IKandyServices getServices() {
        return KandyCore.getInstance().getServices();
    }

    public static IKandyAccess getAccess() {
        return KandyCore.getInstance().getAccess();
    }

    public static IKandyProvisioning getProvisioning() {
        return KandyCore.getInstance().getProvisioning();
    }

    public static IKandyGlobalSettings getGlobalSettings() {
        return KandyCore.getInstance().getGlobalSettings();
    }
}
