/*
 * Shared message texts for errors and notices that the SDK reports to callers. All are constants,
 * and the class holds no logic.
 */
package com.ixroto.kandy.core.common;

public class KandyStrings {

	/**
	 * Messages for argument and input validation failures: missing listeners, malformed URIs,
	 * unsupported or oversized media, and bad user or recipient values.
	 */
	public static final String ERROR_MSG_INVALID_LISTENER = "The listener is mandatory for this API call";
	public static final String ERROR_MSG_INVALID_URI = "The uri must be in form of user@domain";
	public static final String ERROR_MSG_MEDIA_INVALID_URI = "Invalid uri";
	public static final String ERROR_MSG_MEDIA_UNSUPPORTED_FILE = "Unsupported media file";
	public static final String ERROR_MEDIA_FILE_SIZE_EXCEEDED = "Media max size exceeded";
	public static final String ERROR_MSG_INVALID_UUID = "Invalid uuid";
	public static final String ERROR_MSG_NO_DOWNLOADED_MEDIA = "No downloaded media";
	public static final String ERROR_MSG_INVALID_USERNAME = "Invalid username";
	public static final String ERROR_MSG_INVALID_USER_DOMAIN = "Invalid user domain";
	public static final String ERROR_MSG_INVALID_ARGUMENT = "Invalid argument";
	public static final String ERROR_MSG_INVALID_RECIPIENT = "Invalid recipient";
	public static final String ERROR_MSG_INVALID_SMS_NATIVE_FORMAT = "Invalid SMS format, only text message available";
	public static final String ERROR_NOT_IMPLEMENTED_YET = "Not implemented yet";
	/**
	 * Messages for invalid group responses from the server, missing group images, and download or
	 * upload tasks that cannot be cancelled or are already running.
	 */
	public static final String ERROR_FAILED_TO_CREATE_GROUP_INVALID_RESPONSE = "Invalid response from server while creating group";
	public static final String ERROR_FAILED_TO_PARSE_GROUP_INVALID_RESPONSE = "Invalid response from server";
	public static final String ERROR_FAILED_TO_DOWNLOAD_GROUP_IMAGE = "No Image to download";
	public static final String ERROR_FAILED_TO_DOWNLOAD_GROUP_THUMBNAIL = "No thumbnail to download";
	public static final String ERROR_FAILED_TO_CANCEL_DOWNLOAD_TASK = "Cann't complete the cancel download task";
	public static final String EXCEPTION_ILLEGAL_PATH = "Invalid path, may be path to file and not to direcotory";
	/**
	 * Ends with a colon and a space, so the underlying error text can be appended directly after
	 * it.
	 */
	public static final String ERROR_MEDIA_DOWNLOAD_THUMNAIL_FAILED = "Failed to downlaod image thumnbnail with error: ";
	public static final String MESSAGE_ALREADY_DOWNLOADING = "The message already downloading";
	public static final String MESSAGE_ALREADY_UPLOADING = "The message already uploading";
	public static final String MESSAGE_DOWNLOAD_CANCELED_BY_USER = "Download canceled";
	public static final String MESSAGE_FAILED_TO_CANCEL_DOWNLOAD_TASK_CANCELED_OR_COMPLETED = "Task already canceled or completed";
	/**
	 * Generic internal failure, plus messages for null arguments to record and search queries.
	 */
	public static final String ERROR_INTERNAL_ERROR = "Internal Error";
	public static final String INVALID_RECORDS_ARGUMENT = "Parameter - records is null";
	public static final String INVALID_SEARCH_STRING_ARGUMENT = "Search string is null";
	/**
	 * Call-related notices, worded as full sentences for an end user rather than as short codes.
	 */
	public static final String ERROR_MSG_CAMERA_RESOLUTION = "Ooopps, there was an error while establishing your call.";
	public static final String DEVICE_OVERLOADED = "Device is overloaded, the call will be disconnected.";
	public static final String NETWORK_ERROR_DISCONNECTS_CALL = "We apologize, your call disconnected due to network issues.";
	/**
	 * Points the reader to the chat settings class for the download policy that was not met.
	 */
	public static final String ERROR_DOWNLOAD_VALIDAION_POLICY_FAILED = "Failed to downlaod media with error: Your download policy isn't allow. see KandyChatSettings.java for more details ";
	/**
	 * Each REJECT_INVITE message holds one %s placeholder, filled by String.format with a name.
	 * Formatting without an argument throws MissingFormatArgumentException.
	 */
	public static final String REJECT_INVITE_NO_ROOM = "%s cannot be invited to this call because the maximum number of participants has been reached";
	public static final String REJECT_INVITE_OFFLINE_NO_PUSH = "%s is not online at the moment, please try again later";
	public static final String REJECT_INVITE_OLD_CLIENT = "%s cannot receive your invitation because their version of teltelin does not support group calls";
	public static final String REJECT_INVITE__UNANSWERED = "Your friend %s did not respond to your invitation. You can try calling him later.";
	public static final String REJECT_INVITE_IN_CALL = "Your friend %s is in a call. Please try again later.";
	public static final String REJECT_INVITE_REJECTED = "%s has rejected your invitation.";
	public static final String REJECT_INVITE_DEFAULT_ERROR = "%s is unable to connect, please try again later.";
	/**
	 * Messages for an invalid access token and for a WebSocket server address built with missing
	 * parameters.
	 */
	public static final String ERROR_INVALID_ACCESS_TOKEN = "Invalid access token";
	public static final String ERROR_WEB_SOCKET_ERROR_INVALID_SERVER_URI = "Invalid server address, few params is missing";



}
