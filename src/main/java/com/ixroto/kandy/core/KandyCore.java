package com.ixroto.kandy.core;

import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEventsHandler;
import com.ixroto.kandy.core.common.KandySession;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.IKandyProvider;
import com.ixroto.kandy.providers.KandyProviderName;
import com.ixroto.kandy.providers.kandy.KandyProvider;
import com.ixroto.kandy.providers.route.RouteProvider;
import com.ixroto.kandy.providers.spider.SpidrProvider;
import com.ixroto.kandy.wrapper.access.KandyAccess;
import com.ixroto.kandy.wrapper.provisioning.KandyProvisioning;

/**
 * This class is starting point and a single entry point for getting access to the KANDY core services.
 */
public class KandyCore {

    /**
     * Created lazily by getInstance and kept for the rest of the process once built.
     */
    private static KandyCore sInstance = null;

    private Routing mRouting;

    private KandyServices mServices;

    private KandySession mSession;

    private KandyEventsHandler mEventsHandler;


    private static final String TAG = KandyCore.class.getSimpleName();

    /**
     * Private constructor
     */
    private KandyCore() {
        // Routing, KandyServices and KandySession are built once here, so every caller of
        // getInstance shares the same three objects. The events handler is KandyEventsHandler's
        // shared instance, not one owned by this core.
        KandyLog.d(TAG, "initialize " + TAG);
        mRouting = new Routing();
        mServices = new KandyServices();
        mSession = new KandySession();

        mEventsHandler = KandyEventsHandler.getInstance();
    }

    /**
     * Returns instance of this class.
     * @return KandyCore
     */
    public synchronized static KandyCore getInstance() {
        if (null == sInstance) {
            sInstance = new KandyCore();
        }

        return sInstance;
    }

    /**
     * Returns instance of IKandyAccess service.
     *
     * @return instance of IKandyAccess service.
     */
    public IKandyAccess getAccess() {
        return KandyAccess.getInstance();
    }

    /**
     * Return EventsHandler object.
     * @return KandyEventsHandler instance
     */
    public KandyEventsHandler getEventsHandler() {
        return mEventsHandler;
    }

    /**
     * Returns instance of IKandyGlobalSettings.
     *
     * @return instance of IKandyGlobalSettings.
     */
    public IKandyGlobalSettings getGlobalSettings() {
        return KandyGlobalSettings.getInstance();
    }

    /**
     * Returns instance of IKandyProvider service by given provider name.
     *
     * @param providerName name of the provider for the requested service.
     *
     * @return instance of IKandyProvider service.
     */
    public IKandyProvider getProvider(KandyProviderName providerName) {
        IKandyProvider provider = null;
        // TELTELIN is rejected with UnsupportedOperationException. A null providerName throws
        // NullPointerException at the switch. Any constant without a case falls through and
        // returns null.
        switch (providerName) {
            case TELTELIN:
                throw new UnsupportedOperationException();
            case KANDY:
                provider = KandyProvider.getInstance();
                break;
            case ROUTE:
                provider = RouteProvider.getInstance();
                break;
            case SPIDER:
                provider = SpidrProvider.getInstance();
                break;
        }

        return provider;
    }

    /**
     * Returns instance of IKandyProvisioning service.
     *
     * @return instance of IKandyProvisioning service.
     */
    public IKandyProvisioning getProvisioning() {
        return KandyProvisioning.getInstance();
    }

    /**
     * Returns instance of Routing, which selects the provider for each core service.
     *
     * @return instance of Routing.
     */
    public Routing getRouting() {
        return mRouting;
    }

    /**
     * Returns instance of KandyServices, that has component that provide access to all services.
     *
     * @return instance of KandyServices.
     */
    public KandyServices getServices() {
        return mServices;
    }

    /**
     * Returns KandySession instance.
     * @return KandySession
     */
    public KandySession getSession() {
        return mSession;
    }
}
