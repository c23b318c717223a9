package com.ixroto.mobile.impl.utilities;

/**
 * The file contain all the constants that wasn't exposed to the SDK 
 *
 * 
 */
public final class ImplementationConstants {

    /**
     * Default constructor to prevent instantiation
     */
    private ImplementationConstants() {

    }

    /** Values relevant to android client **/
    public static class EventType {
        /**
         * Key under which the event type sits in a notification payload. The values here are
         * exact, case-sensitive strings. SdkManager sends KEY with the started, background and
         * foreground values, so a changed spelling changes the message.
         */
        public final static String KEY = "eventType";
        public final static String EVENT_TYPE_RENEWAL_SERVICE_BINDER = "renewalServiceBinder";

        /**
         * Sent each time the notification service connects, after the binder has been stored.
         */
        public final static String EVENT_NOTIFICATION_SERVICE_STARTED = "notificationServiceStarted";



        /**  Events that entering or recovering from to background  **/
        public final static String EVENT_BACKGROUND = "enteredBackGround";
        /**
         * Paired with EVENT_BACKGROUND; SdkManager.handleEvent sends one of the two for the
         * matching SDKEvents value.
         */
        public final static String EVENT_FOREGROUND = "comesForeGround";

        public final static String EVENT_TYPE_ANONYM_REGISTRATION = "registerAnonym";
        public final static String EVENT_TYPE_ANONYM_UNREGISTRATION = "unregisterAnonym";
        public final static String EVENT_TYPE_CALL = "call";
        public final static String EVENT_TYPE_CALL_CANCEL = "callCancel";
        public final static String EVENT_TYPE_CALL_END = "callEnd";
        public final static String EVENT_TYPE_CONNECTOR_RESULT = "connectorResult";
        public final static String EVENT_TYPE_IM = "IM";
        public final static String EVENT_TYPE_IM_RESPONSE = "IMResponse";
        public final static String EVENT_TYPE_PRESENCE_LISTENER = "presenceListener";
        public final static String EVENT_TYPE_PRESENCE_WATCHER = "presenceWatcher";
        public final static String EVENT_TYPE_RESPOND_CALL_UPDATE = "respondCallUpdate";
        public final static String EVENT_TYPE_RINGING = "ringing";
        public final static String EVENT_TYPE_SESSION_COMPLETE = "sessionComplete";
        public final static String EVENT_TYPE_SESSION_PROGRESS = "sessionProgress";
        public final static String EVENT_TYPE_SESSION_SESSION_FAIL = "sessionFail";
        public final static String EVENT_TYPE_SPIDR_PUSH_MESSAGE = "spidrPushMessage";
        public final static String EVENT_TYPE_START_CALL_UPDATE = "startCallUpdate";
        public final static String EVENT_TYPE_SUBSCRIPTION_FAILED = "registerFailure";
        public final static String EVENT_TYPE_SUBSCRIPTION_SUCCEEDED = "registerSuccess";
        public final static String EVENT_TYPE_UNSUBSCRIPTION_FAILED = "unregisterFailure";
        public final static String EVENT_TYPE_UNSUBSCRIPTION_SUCCEEDED = "unregisterSuccess";
        public final static String EVENT_TYPE_WEBSOCKET_CONNECTION = "webSocketEvent";

    }

    /**
     * Topic strings. Each value must stay exactly as spelled, including "registeration", since the
     * string itself is the topic.
     */
    public static class TopicName {
        /** Topic relevant to reject/update/make call**/
        public final static String SPIDR_CALL = "spidr_call";
        /** Topic relevant to IM related messages **/
        public final static String SPIDR_IM = "spidr_im";
        /** Topic relevant to presence related messages**/
        public final static String SPIDR_PRESENCE = "spidr_presence";
        /** Topic relevant to addressBook related messages**/
        public final static String SPIDR_ADDRESSBOOK = "spidr_addressbook";
        /** Topic relevant to user registration requests **/
        public final static String REGISTERATION = "registeration";
        /** Topic relevant to application messages **/
        public final static String APPLICATION = "application";
        /** Topic relevant to push notification messages **/
        public final static String SPIDR_PUSH_NOTIFICATION = "spidr_push_notification";
    }

    /** Return codes of the REST server **/
    public static class ServerReturnCodes {
        /** Returned as the result of a create operation **/
        public final static int REST_CREATED = 1;

        /** Returned as result of a successful operation. **/
        public final static int REST_SUCCESSFUL = 0;

        /**
         * Returned by the callDispositionHandler for the deleteCallDisposition
         * request if one or more of the call disposition properties can not be
         * deleted. The callDispositionHandler will attempt to delete all
         * properties it can.
         **/
        public final static int REST_PARTIALLY_SUCCESSFUL = 2;

        /**
         * Returned by the authenticationHandler when the username and password
         * parameters are malformed.
         **/
        public final static int REST_MALFORMED_USER_NAME = 3;

        /**
         * Returned by the authenticationHandler when the username or password
         * is wrong.
         **/
        public final static int REST_AUTHENTICATION_FAILURE = 4;

        /**
         * Returned by the authenticationHandler when resource attribute
         * information is not present (ie username & password are null).
         **/
        public final static int REST_INSUFFICIENT_INFO = 5;

        /**
         * This error code is returned when there was an error in creating a new
         * client ID.
         ***/
        public final static int REST_FAILED_TO_CREATE_CLIENT_ID = 6;

        /**
         * Returned by the clientIdHandler when no client or bad client ID(s)
         * are passed in (required )
         **/
        public final static int REST_MALFORMED_CLIENT_ID = 7;

        /**
         * Returned by the infoHandler if the major or minor version parameter
         * is not a number.
         ***/
        public final static int REST_MALFORMED_VERSION = 8;

        /**
         * This error is returned when there is an error in querying the
         * provisioning database for user information.
         **/
        public final static int REST_DB_EXCEPTION = 9;

        /**
         * This condition occurs when a user ID in a URI isn't found. It can
         * occur in many places such as a device location or device request.
         **/
        public final static int REST_USER_IDENTIFIER_NOT_FOUND = 10;

        /**
         * This condition occurs when required socket information in the form is
         * incorrectly formatted (applies to several resources).
         **/
        public final static int REST_MALFORMED_SOCKET_INFO = 11;

        /**
         * This condition occurs when the notification-content-type header has a
         * value other than the supported content types: application/xml or
         * application/json.
         **/
        public final static int REST_BAD_NOTIFICATION_TYPE = 12;

        /**
         * This condition occurs when required socket information in the form is
         * missing. This error condition only occurs when content in the body of
         * the request contains no socket information, which is required.
         **/
        public final static int REST_MISSING_SOCKET_INFO = 13;

        /**
         * This error is returned when the device specifies an HTTP timeout
         * value in the header but the timeout is not in range.
         **/
        public final static int REST_MALFORMED_HTTP_TIMEOUT = 14;

        /**
         * Returned by the dbrAdapter class the request header for time to live
         * is malformed.
         **/
        public final static int REST_MALFORMED_REGISTRATION_TTL = 15;

        /** The data supplied for the operation was of the wrong type. **/
        public final static int REST_BAD_DATA_FORMAT = 16;

        /**
         * When there's no primary user associated with the request user
         * identifier.
         **/
        public final static int REST_NO_PRIMARY_USER = 17;

        /**
         * Returned by the dataObsoludeteAdapter class if the request URI is
         * malformed
         **/
        public final static int REST_BAD_REQUEST_URI = 18;

        /**
         * Returned when a user attempts to add more device to his/her account
         * than the account or platform defined maximum.
         ***/
        public final static int REST_TOO_MANY_SESSIONS = 19;

        /**
         * There is an existing clientId assigned to the requesting machine.
         **/
        public final static int REST_CLIENT_ID_ALREADY_IN_USE = 20;

        /**
         * Returned when a notification proxy has not been configured on the
         * server for the user.
         **/
        public final static int REST_NOTIFICATION_PROXY_NOT_DEFINED = 21;

        /**
         * This error code is returned when there is an error in communicating
         * with the notification proxy, such as when the request to the proxy
         * returns an error.
         **/
        public final static int REST_NOTIFICATION_PROXY_ERROR = 22;

        /**
         * This error code is returned when a notification proxy is being
         * communicated with and it returns a Gone error. The device should
         * refresh its socket information.
         **/
        public final static int REST_NOTIFICATION_RESOURCE_GONE = 23;

        /**
         * This error code is returned when the client specifies a language in
         * an HTTP request but the localization information for that language
         * cannot be found on the server.
         **/
        public final static int REST_LOCALIZATION_NOT_FOUND = 24;

        /**
         * This error is returned by the initial presence handler and the
         * intervalhandler when the localization set in the http header is
         * malformed.
         **/
        public final static int REST_MALFORMED_LOCALIZATION = 25;

        /** General internal server error **/
        public final static int REST_INTERNAL_SERVER_ERROR = 26;

        /** This error only applies to the device resource. It indicates that a
         * client attempted to access another user's resources.
         **/
        public final static int REST_AUTHORIZATION_FAILURE = 27;

        /**
         * This error only applies to the device resource. It indicates that
         * this account has been disabled for or too many devices have
         * registered to this account.
         **/
        public final static int REST_ACCOUNT_DISABLED = 28;

        /**
         * Returned by the resourceCache.selectMatchingSpec method when the
         * device is not authorized
         **/
        public final static int REST_NOT_AUTHORIZED_DEVICE = 29;

        /**
         * This error is returned by the spidrServiceAdapter when an
         * unsupported version is used.
         **/
        public final static int REST_UNSUPPORTED_VERSION = 30;

         /**
         * This error is returned by the debugTraceHandler when an unsupported
         * log file type is used.
         **/
        public final static int REST_UNSUPPORTED_LOG_TYPE = 31;
        /**
         * This error is returned by the debugTraceHandler when an unsupported
         * log file directory is used.
         **/
        public final static int REST_UNSUPPORTED_LOG_DIR = 32;

        /**
         * This error is returned by the DebugTraceHandler when a invalid log offset is requested.
         */
        public final static int REST_INVALID_LOG_OFFSET = 33;

        /** This error is resued by different resources. **/
        public final static int REST_REUSABLE_CODE = 34;

        /**
         * This error is returned by the resourceCache when a resource is
         * requested that is not subscribed to or by the hostedService Adapter
         * when a hostedService that is not supported by the version of the SDP
         * server is used.
         **/
        public final static int REST_SERVICE_NOT_AUTHORIZED = 35;

        /** This error is reusable by different resources. **/
        public final static int REST_REUSABLE_CODE2 = 36;

        /**
         * This error is returned by the ReceivedCallDisposition resource when
         * call options other than REJECT or IGNORE are set by an application.
         ***/
        public final static int REST_INVALID_PARAMETER_VALUE = 37;

        /**
         * Codes run without gaps from 0 to 42, then jump to 51, 100, 1003 and 1004.
         * REST_SUCCESSFUL is 0 and REST_CREATED is 1, so only codes from 2 upwards describe a
         * partial result or an error. These values mirror the REST server's numbering, so a new
         * code takes the server's value, not the next free number.
         */
        public final static int REST_MALFORMED_MSG = 38;

        /**
         * This error is returned by the BatchRequestor class when the on-device
         * runtime cannot be checked.
         **/
        public final static int REST_DEVICE_SESSION_DOESNT_EXIST = 39;

        /**
         * This error is reusable by different resources.
         **/
        public final static int REST_NO_SERVICES_SUBSCRIBED = 40;

        /**
         * This error is reusable by different resources.
         **/
        public final static int REST_REUSABLE_CODE3 = 41;
        /**
         * This error condition occurs when the resource identifier does not
         * match an existing resource, which is; a subscriber, a notification
         * request, or the version.
         **/
        public final static int REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST = 42;
        /**
         *This should be returned when the plateform returns a slight recoverable error
         */
        public final static int REST_REMOTE_SERVER_BUSY=51;
        /**
         * This error is returned when an attempt to assign and number is made,
         * but there are none available
         **/
        public final static int REST_NO_AVAILABLE_IMRN = 100;

        /**
         * There is an invalid value for the longpolling timer
         **/
        public final static int REST_BAD_POLLING_TIMER = 1003;

        /**
         * There was a JSON parsing error
         **/
        public final static int REST_JSON_PARSE_ERROR = 1004;

    }

    /** HTTP return codes of the REST server **/
    public static class ReturnCodes {

        /** Success, resource created. Only valid response for POST request. **/
        public final static int CREATED = 201;

        /** Success, SIP response for successful request. **/
        public static final int SUCCESSFUL = 200;

        /**
         * Bad Request. The request cannot be fulfilled due to errors on the
         * client.
         **/
        public static final int BADREQUEST = 400;

        /**
         * Internal Server Error. The server encountered a problem and cannot
         * process the request.
         **/
        public static final int INTERNAL_SERVER_ERROR = 500;

        /**
         * Not Found. The server cannot find the requested URI (Uniform
         * Resource Identifier) or resource.
         **/
        public static final int NOTFOUND = 404;

        /**
         * Service Unavailable. The server cannot and will not process the
         * request usually as a result of general settings or server overload.
         **/
        public static final int SERVICE_UNAVAILABLE = 503;

        /**
         * Gone. The requestedresource no longer exists, or has moved to a new
         * URL. Only valid response for DELETE request.
         **/
        public static final int GONE = 410;

        /**
         * Forbidden. The client side is not allowed to perform a given
         * operation.
         **/
        public static final int FORBIDDEN = 403;

        /**
         * Method Not Allowed. The method specified in the Request-Line is not
         * allowed for the resource identified bythe Request-URI.
         **/
        public static final int METHOD_NOT_ALLOWED = 405;

        /** Unauthorized. The client is not authorized. **/
        public static final int UNAUTHORIZED = 401;

        /** Security exception. Should a security exception occur **/
        public static final int SECURITY_EXCEPTION = 600;
    }

    /**
     * Path segments used with the REST base paths. Some end in "/" and some do not, so joining
     * them must follow each value rather than one rule.
     */
    public static class UrlSuffix {
        public final static String CALL_CONTROL = "/callControl";
        public final static String CALL_ME = "/callMe";
        public final static String INSTANT_MESSAGE = "/instantmessage/";
        public final static String PRESENCE = "/presence/";
        public final static String PRESENCE_WATCHER = "/presenceWatcher";
        public final static String ADDRESSBOOK = "/addressbook/";
        public final static String SUBSCRIPTION = "/subscription";
        public final static String CALL_SESSIONS = "/callSessions/";
        public static final String CALL_DISPOSITION = "/calldisposition";
        public static final String DIRECTORY = "/directory";
    }

    /**
     * Both base paths start and end with "/" and pin version 1. The user and anonymous forms
     * differ only in their last segment.
     */
    public final static String REST_SERVICE_BASE = "/rest/version/1/user/";

    public final static String REST_SERVICE_BASE_ANONYMOUS = "/rest/version/1/anonymous/";
}
