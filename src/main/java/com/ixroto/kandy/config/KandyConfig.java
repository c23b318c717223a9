package com.ixroto.kandy.config;

import com.ixroto.kandy.providers.KandyProviderName;

/**
 * Build-time settings of the SDK: the REST version prefix, the build environment and the
 * provider that serves each core service (read by Routing on every call).
 */
public class KandyConfig {

    public enum BuildEnvironment {
        DEVELOPMENT,
        PRODUCTION
    }

    /**
     * First path element of every REST path: URL = host + "/" + KANDY_REST_API_VERSION + path.
     */
    public static final String KANDY_REST_API_VERSION = "v1.3";

    public static BuildEnvironment BUILD_ENVIRONMENT = BuildEnvironment.PRODUCTION;

    public static KandyProviderName forContactsUseProvider = KandyProviderName.KANDY;
    public static KandyProviderName forBillingUseProvider = KandyProviderName.KANDY;
    // RouteCallCoreService is cast to from the routed call service.
    public static KandyProviderName forCallsUseProvider = KandyProviderName.ROUTE;
    // KandyEventsHandler casts the chat and events services to the KANDY classes.
    public static KandyProviderName forChatsUseProvider = KandyProviderName.KANDY;
    public static KandyProviderName forEventsUseProvider = KandyProviderName.KANDY;
    public static KandyProviderName forCloudStorageProvider = KandyProviderName.KANDY;
    public static KandyProviderName forLocationUseProvider = KandyProviderName.KANDY;
    public static KandyProviderName forPresenceUseProvider = KandyProviderName.KANDY;
    public static KandyProviderName forProfileUseProvider = KandyProviderName.KANDY;
    public static KandyProviderName forPushUseProvider = KandyProviderName.KANDY;
    // HttpRequestHelper casts it to KandyConnectServiceNotificationListener.
    public static KandyProviderName forRegistrationUseProvider = KandyProviderName.ROUTE;
    public static KandyProviderName forSignupUseProvider = KandyProviderName.KANDY;
}
