package com.teltelin;

import java.nio.charset.StandardCharsets;

/**
 * A user: an id (user name or phone number) within a service. Equal ids of the same service are one user.
 * The text form is the id alone; parsed back it belongs to the teltelin service.
 */
public final class UserId implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String id;
	private final TServiceId service;

	public UserId(String id, TServiceId service) {
		this.id = id == null ? "" : id;
		this.service = service;
	}

	public UserId(String id) {
		this(id, TServiceId.EOFServiceId);
	}

	/** Reads service code, id length (1 byte) and the id, from buffer[index] on. */
	public UserId(byte[] buffer, int index) {
		this(new String(buffer, index + 2, buffer[index + 1] & 0xff, StandardCharsets.UTF_8), TServiceId.fromCode(buffer[index]));
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return id;
	}

	public String getName() {
		return id;
	}

	public String getUserName() {
		return id;
	}

	public String getUsername() {
		return id;
	}

	public String getUserId() {
		return id;
	}

	public String getIdString() {
		return id;
	}

	public String getPhoneNumber() {
		return id;
	}

	public TServiceId getServiceId() {
		return service;
	}

	public TServiceId getService() {
		return service;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserId)) {
			return false;
		}
		UserId other = (UserId) o;
		return id.equals(other.id) && service == other.service;
	}

	@Override
	public int hashCode() {
		return id.hashCode() * 31 + (service == null ? 0 : service.hashCode());
	}

	@Override
	public String toString() {
		return id;
	}
}
