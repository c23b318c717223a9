package com.teltelin.contacts;

/**
 * One device of a user profile: its id and model name
 */
public final class ContactData {

	private final String deviceId;
	private final String model;

	public ContactData(String deviceId, String model) {
		this.deviceId = deviceId;
		this.model = model;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getModel() {
		return model;
	}
}
