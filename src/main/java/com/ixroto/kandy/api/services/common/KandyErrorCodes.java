package com.ixroto.kandy.api.services.common;

/**
 * The class represents codes associated with different type of failures, happened during Kandy API
 * calls
 */
@SuppressWarnings("unused")
public class KandyErrorCodes {

    /**
     * The code indicates an internal library error
     */
    public static final int INVALID = -1;

    /**
     * The code indicates that a request to Kandy server was accomplished successfully
     */
    public static final int NO_ERROR = 200;
    /**
     * The code indicates that a request to Kandy server failed at the parsing phase in the server
     * side.
     */
    public static final int JSON_PARSE_ERROR = 402;
    /**
     * The code indicates that a user's request contains information that does not comply with Kandy
     * server logic.  The code indicates that a request to Kandy server failed due to some
     * inconsistency with its parameters, for example
     * the same resource already exists in the server side.
     */
    public static final int INVALID_USER = 5;
    /**
     * The code indicates that a request to Kandy server failed due to some server logic.  The code
     * indicates that a request to Kandy server failed due to some inconsistency with its parameters,
     * for example
     * the same resource already exists in the server side.
     */
    public static final int SERVER_LOGIC_ERROR = 401;

    /**
     * The code indicates that a request to Kandy server failed due to some internal Kandy server
     * error.  You may come across such failure if Kandy server is under maintenance. We recommend
     * you to re-try initiating the call later for other error codes.
     */
    public static final int INTERNAL_ERROR = 501;

    /**
     * The code indicates that a request to Kandy server failed because of Kandy server is down. You
     * may come across such failure if Kandy server is under maintenance. We recommend you to
     * re-try initiating the call later.
     */
    public static final int SERVER_ERROR = 500;


    //KandyProvisioning Services

    /**
     * A mandatory parameter was not found in a user's call to Kandy server.
     */
    public static final int MISSING_PARAMETER = 400;

    // KandyChat Services

    /**
     * An exception NOT_CONNECTED is thrown when the engine is not started
     */
    public static final int ERROR_NOT_CONNECTED = 1004;
    /**
     * The code indicates that the Kandy SDK was not initialized
     */
    public static final int ERROR_KANDY_SDK_NOT_INITIALIZED = 1006;

    /**
     * An exception EVENT_TYPE_NOT_SUPPORTED is thrown when the event type is not supported by Kandy
     * SDK
     */
    public static final int ERROR_EVENT_TYPE_NOT_SUPPORTED = 1005;
    /**
     * An exception MESSAGE_ALREADY_TRANSFERING is thrown when this message is already transfering
     * to/from the server
     */
    public static final int MESSAGE_ALREADY_TRANSFERING = 10003;


    /**
     * The code indicates that a request to Kandy server failed because a Media ThumbNail failed to
     * be downloaded
     */
    public static final int ERROR_MEDIA_DOWNLOAD_THUMNAIL_FAILED = 20000;

    /**
     * The code indicates that a request to Kandy server failed at the parsing phase in the server
     * side.
     */
    public static final int RESPONSE_PARSE_ERROR_NO_FILE_EXISTS = 10000;

    /**
     * The code indicates that a request to Kandy server failed at the parsing phase in the server
     * side.
     */
    public static final int RESPONSE_PARSE_ERROR_IO_ERROR = 10001;

    /**
     * The code indicates that the downloaded file not pass the chat download policy
     */
    public static final int VALIDATION_DOWNLAOD_POLICY_FAILED = 10002;

    /**
     * The code indicates that a request to Kandy server failed because it is failed to cancel a
     * pending download task
     */
    public static final int ERROR_FAILED_TO_CANCEL_DOWNLOAD_TASK = 70000;

    /**
     * The code indicates that a request to Kandy server failed because a file download operation
     * was cancelled
     */
    public static final int ERROR_MSG_DOWNLOAD_CANCELED = 70001;

    // Kandy SMS Services
    /**
     * The code indicates that a request to Kandy server failed because a phone number is of invalid
     * format (inconsistent with E.164 standard), for example
     * number, unreachable in general, is specified
     */
    public static final int ERROR_INVALID_SMS_NATIVE_FORMAT = 40000;

    /**
     * The code indicates that a request to Kandy server failed because of illegal argument
     */
    public static final int ERROR_ILLEGAL_ARGUMENT = 60001;

    /**
     * The code indicates that during using the method User sent the wrong invalid input string
     * which equals to 'null'.  Kandy server failed because a invalid input string is parsed while
     * applying search on groups or offline messages
     */
    public static final int ERROR_INVALID_SEARCH_STRING = 60000;
    /**
     * The code indicates that a request to Kandy server failed because a phone number is of invalid
     * format (inconsistent with E.164 standard), for example
     * number, unreachable in general, is specified while sending a presence fetch request
     */
    public static final int ERROR_INVALID_ARGUMENT_TO_RETRIEVE_PRESENCE = 50000;

    // Kandy Groups services
    /**
     * The code indicates that a request to create a group to Kandy server failed.
     */
    public static final int ERROR_FAILED_TO_CREATE_GROUP = 80000;

    /**
     * The code indicates that a request to parse group response from Kandy server failed.
     */
    public static final int ERROR_FAILED_TO_PARSE_GROUP_RESPONSE = 80001;
    /**
     * The code indicates that a request to download group thumbnai from Kandy server failed.
     */
    public static final int ERROR_FAILED_DOWNLAOD_GROUP_THUMBNAIL = 80002;
    /**
     * The code indicates that a request to download group image from Kandy server failed.
     */
    public static final int ERROR_FAILED_DOWNLAOD_GROUP_IMAGE = 80003;

    /**
     * The code indicates that the media added to message is bigger than file size limit.
     */
    public static final int MEDIA_MAX_SIZE_EXCEEDED = 602;

    /**
     * The code indicates that location provider is disabled
     */
    public static final int ERROR_CURRENT_LOCATION_PROVIDER_DISABLED = 30000;

    /**
     * The code indicates that an error occurred while trying to get location
     */
    public static final int ERROR_CURRENT_LOCATION_ERROR = 30001;
}
