/*
 * Between start and release, listens on the connection's message registry for TeltelinIn info
 * responses. Each response that carries services replaces the kept list with a copy of them, which
 * getRecords returns.
 */
package com.teltelin.records;

import com.teltelin.ContactsApi;
import com.teltelin.TeltelinApplication;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageRegistry;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.TeltelinInInfoResponseMessage;
import com.teltelin.logging.Logger;

import java.util.ArrayList;

/**
 * Keeps the TeltelinIn services of the last info response from the server
 */
public final class RecordsManager implements ContactsApi, MessageObserver {

	/**
	 * Volatile, so a list set by the message callback is seen by threads calling getRecords.
	 */
	private volatile ArrayList<ServiceEntry> records;

	@Override
	public void start() {
		registry().register(MessageType.FRINGIN_INFO_RESPONSE, this);
	}

	@Override
	public void release() {
		registry().unregister(MessageType.FRINGIN_INFO_RESPONSE, this);
	}

	private static MessageRegistry registry() {
		return TeltelinApplication.getInstance().getConnectionManager().getMessageRegistry();
	}

	@Override
	public void onMessage(Message2 message) {
		// The cast holds because this observer is registered only for FRINGIN_INFO_RESPONSE.
		ArrayList<? extends ServiceEntry> services = ((TeltelinInInfoResponseMessage) message).getServices();
		// A response with no service list keeps the previous list.
		if (services != null) {
			Logger.debug("RecordsManager: " + services.size() + " teltelinIn services");
			// The copy turns the wildcard element type into a plain ServiceEntry list.
			records = new ArrayList<ServiceEntry>(services);
		}
	}

	/**
	 * The services of the last response, or null before any came
	 */
	public ArrayList<ServiceEntry> getRecords() {
		return records;
	}
}
