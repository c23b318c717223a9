package com.teltelin;

/**
 * The phone book (device contacts) service: subscribed while the user shows the device contacts.
 */
public final class EpbClient extends Service2 {

	public EpbClient() {
		super(TServiceId.EPBServiceId, "Phone book", TeltelinApplication.getInstance().getTeltelinPreferences().getBoolean("gsmcontact", true)
				? SubscriptionState.SUBSCRIBED : SubscriptionState.NOT_SUBSCRIBED);
	}

	public void setGsmContactsEnabled(boolean enabled) {
		setState(enabled ? SubscriptionState.SUBSCRIBED : SubscriptionState.NOT_SUBSCRIBED);
	}
}
