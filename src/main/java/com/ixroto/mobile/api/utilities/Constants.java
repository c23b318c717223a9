package com.ixroto.mobile.api.utilities;

import java.io.File;

/**
 * Common class used to hold all the constants for the Kandy SDK.
 */
public final class Constants {

	/**
	 * Private constructor, to prevent creating objects.
	 */
	private Constants() {
	};

	/**
	 * Defines all possible output root for the audio.
	 */
	public enum AudioOutRoute {
		AR_HEADPHONE, AR_SPEAKER
	}

	/**
	 * Defines the type of login.
	 */
	public enum LoginType {
		ANONYMOUS, NORMAL

	}

	/**
	 * Address book search types with their request values.
	 */
	public enum AddressBookSearchType {
		/**
		 * Each constant carries the string sent in the request. getValue gives that string, not
		 * name() or the ordinal.
		 */
		SEARCHTYPE_FIRSTNAME("1"), SEARCHTYPE_LASTNAME("2"), SEARCHTYPE_NAME("3"), SEARCHTYPE_PHONENUMBER("4"), SEARCHTYPE_USERNAME("5");

		private final String value;

		private AddressBookSearchType(String newValue) {
			this.value = newValue;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * certificate values of the key store
	 */
	public static class CertificateValues {
		public String KEY_PASSWORD;
		public File KEY_STORE_FILE;
		public String STORE_PASSWORD;
		public String STORE_TYPE;
	}

	public enum CallTypes {
		CALLTYPES_INCOMING, CALLTYPES_MISSED, CALLTYPES_OUTGOING
	}

	public enum RegistrationStates {
		DEREGISTERED, REGISTERED, REGISTER_REQUEST_SENT, DEREGISTER_REQUEST_SENT
	};

	/**
	 * Presence state with status and activity.
	 *
	 */
	public enum PresenceStates {
		/** Status: 'open' ; Activity: 'unknown' */
		CONNECTED("open", "unknown"),

		/** Status: 'open' ; Activity: 'away' */
		AWAY("open", "away"),

		/** Status: 'open' ; Activity: 'lunch' */
		OUT_TO_LUNCH("open", "lunch"),

		/** Status: 'open' ; Activity: 'other' */
		BE_RIGHT_BACK("open", "other"),

		/** Status: 'open' ; Activity: 'on_the_phone' */
		ON_THE_PHONE("open", "on_the_phone"),

		/** Status: 'open' ; Activity: 'unknown' */
		ACTIVE("open", "unknown"),

		/** Status: 'open' ; Activity: 'other' */
		CONNECTED_NOTE("open", "other"),

		/** Status: 'closed' ; Activity: 'unknown' */
		UNAVAILABLE("closed", "unknown"),

		/** Status: 'closed' ; Activity: 'busy' */
		BUSY("closed", "busy"),

		/** Status: 'closed' ; Activity: 'vacation' */
		ON_VACATION("closed", "vacation"),

		/** Status: 'closed' ; Activity: 'unknown' */
		INACTIVE("closed", "unknown"),

		/** Status: 'closed' ; Activity: 'unknown' */
		PENDING("closed", "unknown"),

		/** Status: 'closed' ; Activity: 'unknown' */
		OFFLINE("closed", "unknown"),
		/** Status: 'closed' ; Activity: 'other' */
		UNAVAILABLE_NOTE("closed", "other");
		
		private String activity;
		/**
		 * The constructor does not set the note, so it stays null until setNote is called. Each
		 * enum constant is a single shared instance, so a note set on it is seen by every user of
		 * that constant.
		 */
		private String note;
		private String status;
		

		/**
		 * Several constants share the same status and activity pair; CONNECTED, ACTIVE, INACTIVE,
		 * PENDING and OFFLINE all use "unknown" activity. The pair alone therefore cannot identify
		 * the constant.
		 */
		private PresenceStates(String status, String activity) {
			this.status = status;
			this.activity = activity;
		}

		public String getActivity() {
			return activity;
		}

		public String getNote() {
			return note;
		}

		public String getStatus() {
			return status;
		}

		public void setNote(String note) {
			this.note = note;
		}
	};

	/**
	 * SDK event codes for user lifecycle events.
	 */
	public enum SDKEvents {

		EVENT_BACKGROUND,
		EVENT_FOREGROUND,
		/**
		 * Event to notify the SDK to release the camera object (if it's locked).
		 */
		EVENT_RELEASE_CAMERA
	}

	public static class ErrorCodes {

		/**
		 * Plain int codes numbered 1 to 14 without gaps. A new code needs a value not already in
		 * use.
		 */
		public static final int AUTHENTICATION_FAILURE = 1;
		public static final int AUTHORIZATION_FAILURE = 2;
		public static final int BAD_REQUEST_FAILURE = 3;
		public static final int INTERNAL_SERVER_FAILURE = 4;
		public static final int NOT_ALLOWED_METHOD_FAILURE = 5;
		public static final int VALIDITY_FAILURE = 6;
		public static final int SYSTEM_FAILURE = 7;
		public static final int PROCESS_FAILURE = 8;
		public static final int SECURITY_FAILURE = 9;
		public static final int MESSAGE_PARSE_FAILURE = 10;
		public static final int NULL_POINTER_FAILURE = 11;
		public static final int NETWORK_FAILURE = 12;
		public static final int WEBRTC_FAILURE = 13;
		public static final int REMOTE_SERVER_BUSY = 14;

	}

	/**
	 * Subscription Service type to be used with subscription parameters for
	 * availability reasons.
	 */
	public enum SubscribeServices {

		/**
		 * toString returns the given string, which differs from name() for Call ("call") and
		 * CallMe ("callMe"). The two must not be used interchangeably.
		 */
		IM("IM"), Presence("Presence"), Call("call"), CallMe("callMe");
		private String stringValue;

		private SubscribeServices(String value) {
			this.stringValue = value;
		}

		@Override
		public String toString() {
			return this.stringValue;
		}
	}

	/**
	 * Specific sub types of Network.
	 *
	 */
	public enum NetworkSubType {
		/**
		 * max 100kbps ~
		 */
		NETWORK_SUBTYPE_1xRTT,
		/**
		 * max 14kbps ~
		 */
		NETWORK_SUBTYPE_CDMA,
		/**
		 * can be slow or fast EDGE: max 400kbps ~ , 70-80kbps ~
		 */
		NETWORK_SUBTYPE_EDGE,
		/**
		 * max 2.4mbps ~ or more then 600kbps ~
		 */
		NETWORK_SUBTYPE_EVDO_0,
		/**
		 * max 3.1mbps ~ or more then 600kbps ~
		 */
		NETWORK_SUBTYPE_EVDO_A,
		/**
		 * can be slow or fast: slow 10kbps ~ , fast 80kbps ~
		 */
		NETWORK_SUBTYPE_GPRS,
		/**
		 * max more then 2mbps ~ or 2-14mbps ~
		 */
		NETWORK_SUBTYPE_HSDPA,
		/**
		 * max more then 2mbps ~ or 2-14mbps ~
		 */
		NETWORK_SUBTYPE_HSPA,
		/**
		 * max more then 2mbps ~ or 2-14mbps ~
		 */
		NETWORK_SUBTYPE_HSUPA,
		/**
		 * max more then 2mbps ~ or 2-14mbps ~
		 */
		NETWORK_SUBTYPE_UMTS,

		NETWORK_SUBTYPE_EHRPD, NETWORK_SUBTYPE_EVDO_B, NETWORK_SUBTYPE_HSPAP, NETWORK_SUBTYPE_IDEN, NETWORK_SUBTYPE_LTE, NETWORK_SUBTYPE_UNKNOWN
	};

	/**
	 * Type of the network connection.
	 *
	 */
	public enum NetworkType {
		/*
		 * wifi connection.
		 */
		NETWORK_WIFI,
		/*
		 * mobile data connection.
		 */
		NETWORK_WAN,
		/*
		 * no connectivity.
		 */
		NETWORK_NOCONNECTION
	};

	/**
	 * Log level possible values: ERROR WARNING INFO TRACE
	 */
	public enum LogLevel {
		ERROR, WARNING, INFO, TRACE
	}

    public enum NotificationType {
        WebSocket,
        LongPolling
    }
}
