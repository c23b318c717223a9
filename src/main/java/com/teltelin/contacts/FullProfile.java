package com.teltelin.contacts;

import com.ixroto.kandy.api.services.common.KandyUser;
import com.teltelin.callhistory.CallHistoryEntry;

import java.util.List;

/**
 * The signed-in user's profile as the services host knows it: the user and its devices
 */
public final class FullProfile {

	private final KandyUser user;
	private final List<ContactData> devices;

	public FullProfile(KandyUser user, List<ContactData> devices) {
		this.user = user;
		this.devices = devices;
	}

	/**
	 * The device with this id, or null
	 */
	public ContactData getContactData(String deviceId) {
		for (ContactData device : devices) {
			if (device.getDeviceId().equals(deviceId)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * The user as an entry: remoteName the user name, remoteId the full user id
	 */
	public CallHistoryEntry getProfile() {
		CallHistoryEntry entry = new CallHistoryEntry();
		entry.remoteName = user.getUser();
		entry.remoteId = user.getUserId();
		entry.displayName = user.getUser();
		return entry;
	}

	/** The phone number, else the email */
	public String getPrimaryDetail() {
		return user.getPhoneNumber() != null ? user.getPhoneNumber() : user.getEmail();
	}

	/** The email when the phone number is the primary detail */
	public String getSecondaryDetail() {
		return user.getPhoneNumber() != null ? user.getEmail() : null;
	}

	/** A user whose devices the host lists is enabled on the host */
	public boolean isEnabled() {
		return !devices.isEmpty();
	}
}
