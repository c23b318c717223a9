package com.teltelin;

/**
 * The services a user id belongs to, with their protocol codes.
 */
public enum TServiceId {
	EOFServiceId((byte) 1),
	EOFEchoServiceId((byte) 2),
	EPBServiceId((byte) 3),
	ESIPServiceId((byte) 4),
	EfringOut((byte) 5),
	EfringIn((byte) 6);

	private final byte code;

	TServiceId(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public byte getValue() {
		return code;
	}

	/** The service of a code; null for an unknown code. */
	public static TServiceId fromCode(byte code) {
		for (TServiceId id : values()) {
			if (id.code == code) {
				return id;
			}
		}
		return null;
	}

	public static TServiceId fromValue(byte code) {
		return fromCode(code);
	}

	public static TServiceId fromCode(int code) {
		return fromCode((byte) code);
	}

	public static TServiceId fromValue(int code) {
		return fromCode((byte) code);
	}
}
