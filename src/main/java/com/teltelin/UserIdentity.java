package com.teltelin;

import java.nio.charset.StandardCharsets;

/**
 * A user as written in protocol messages: service code, id length (1 byte), id.
 */
public final class UserIdentity {
	private final UserId userId;

	public UserIdentity(UserId userId) {
		this.userId = userId;
	}

	public UserId getUserId() {
		return userId;
	}

	public byte[] getBytes() {
		byte[] id = userId.getId().getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[id.length + 2];
		out[0] = userId.getServiceId().getCode();
		out[1] = (byte) id.length;
		System.arraycopy(id, 0, out, 2, id.length);
		return out;
	}
}
