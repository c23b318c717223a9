package com.teltelin;

import com.teltelin.callhistory.CallSource;

/**
 * An alien contact: a teltelin user that is not in the device contacts. Its contact ids are below -1 and it
 * is kept in Teltelin_Contacts_Table; remoteId/remoteKey identify it in the remote address book it came from.
 */
public class BuddyInfo extends Buddy {
	private static final long serialVersionUID = 1L;

	protected String remoteId;
	protected String remoteKey;
	protected long sourceId = -1;

	public BuddyInfo() {
		source = CallSource.ALIEN;
	}

	public BuddyInfo(UserId userId) {
		super(userId);
		source = CallSource.ALIEN;
	}

	public BuddyInfo(UserId userId, String nickname) {
		super(userId, nickname);
		source = CallSource.ALIEN;
	}

	public BuddyInfo(UserId userId, long contactId) {
		super(userId, contactId);
		source = CallSource.ALIEN;
	}

	public BuddyInfo(long contactId, String name) {
		super(contactId, name);
		source = CallSource.ALIEN;
	}

	public BuddyInfo(long contactId, String name, BuddyNameType nameType, String number, boolean sendMessages) {
		super(contactId, name, nameType, number, sendMessages);
		source = CallSource.ALIEN;
	}

	/** The row of the table (Teltelin_Contacts_Table) the contact came from; -1 when unknown. */
	public long getSourceId() {
		return sourceId;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	/** The chat wallpaper the user chose (preference "wallpaper_id"); null for none. */
	public String getWallpaperKey() {
		return TeltelinApplication.getInstance().getPreferences().getString("wallpaper_id", null);
	}

	/** Takes the device contact id of its number again from the device contacts, when one has it. */
	public void updateDeviceIdFromNativeAB() {
		long id = lookupContactId(phoneNumber != null ? phoneNumber : userId != null ? userId.getId() : null);
		if (id != -1) {
			contactId = id;
		}
	}

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public String getRemoteKey() {
		return remoteKey;
	}

	public void setRemoteKey(String remoteKey) {
		this.remoteKey = remoteKey;
	}
}
