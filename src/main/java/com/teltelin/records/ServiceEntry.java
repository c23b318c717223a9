package com.teltelin.records;

/**
 * A TeltelinIn service the server lists for the user (TeltelinInInfoResponse)
 */
public class ServiceEntry {

	private final String name;
	private final String address;
	private final int port;
	private final boolean enabled;
	private final byte type;
	private final long expiryTime = 0;

	public ServiceEntry(String name, String address, int port, boolean enabled, byte type) {
		this.name = name;
		this.address = address;
		this.port = port;
		this.enabled = enabled;
		this.type = type;
	}

	public final String getName() {
		return name;
	}

	public final String getAddress() {
		return address;
	}

	public final int getPort() {
		return port;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final byte getType() {
		return type;
	}

	/**
	 * When the subscription ends, ms since 1970; the info response carries no end, so 0
	 */
	public final long getExpiryTime() {
		return expiryTime;
	}
}
