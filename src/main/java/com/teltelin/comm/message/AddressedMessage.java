/*
 * Abstract message base that adds a network address and a port to Message2 through final
 * accessors; until set, the address is null and the port is 0.
 */
package com.teltelin.comm.message;

import java.net.InetAddress;

public abstract class AddressedMessage extends Message2 {

	private InetAddress address;
	private int port;
	
	public AddressedMessage() {
	}

	public final InetAddress getAddress() {
		return address;
	}

	public final void setAddress(InetAddress address) {
		this.address = address;
	}

	public final int getPort() {
		return port;
	}

	public final void setPort(int port) {
		this.port = port;
	}	
}
