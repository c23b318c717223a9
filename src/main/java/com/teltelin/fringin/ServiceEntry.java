package com.teltelin.fringin;

/**
 * A service entry as the TeltelinIn info response reads it; the records keep the same entries
 */
public final class ServiceEntry extends com.teltelin.records.ServiceEntry {

	public ServiceEntry(String name, String address, int port, boolean enabled, byte type) {
		super(name, address, port, enabled, type);
	}
}
