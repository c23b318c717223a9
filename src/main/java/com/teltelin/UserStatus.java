package com.teltelin;

/**
 * The state of the user's account as the server reports it in the self profile.
 */
public enum UserStatus {
	UNKNOWN(0), ACTIVE(1), INACTIVE(2), BLOCKED(3);

	private final int code;

	UserStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** The status of a code; UNKNOWN for a code this client does not know. */
	public static UserStatus fromCode(byte code) {
		for (UserStatus status : values()) {
			if (status.code == code) {
				return status;
			}
		}
		return UNKNOWN;
	}
}
