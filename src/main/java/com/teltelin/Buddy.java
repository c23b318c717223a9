package com.teltelin;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.teltelin.callhistory.CallSource;
import com.teltelin.logging.Logger;

import java.util.ArrayList;

/**
 * A contact: a device (native) contact, a teltelin user, or both. Ids from the device's contacts are
 * 0 and up; -1 means no device contact.
 */
public class Buddy implements Contact, Contact2, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	protected long contactId = -1;
	protected UserId userId;
	protected String name;
	protected BuddyNameType nameType = BuddyNameType.DISPLAY_NAME;
	protected String phoneNumber;
	protected ArrayList<ContactField> contactFields = new ArrayList<ContactField>();
	protected boolean sendMessages;
	protected boolean teltelinUser;
	protected CallSource source = CallSource.GSM;
	protected long startTime;
	protected boolean missed;
	protected String peerServerId;
	protected int revision = 0;
	protected CallType callType;
	private transient ContactInfo contactInfo;
	private transient com.teltelin.comm.message.UserDetails details;
	private transient ArrayList<BuddyCallback> listeners;

	public Buddy() {
	}

	/** A user; an app user whose device contact the server's hints marked has that contact's id and name. */
	public Buddy(UserId userId) {
		setUserId(userId);
		Buddy device = userId == null ? null : getAppUserContact(userId.getId());
		if (device != null) {
			contactId = device.getContactId();
			name = device.getName();
		}
	}

	/** A user by the name given; a marked device contact's id as in Buddy(UserId). */
	public Buddy(UserId userId, String nickname) {
		this(userId);
		this.name = nickname;
	}

	/** A contact known by its display name only. */
	public Buddy(String displayName) {
		this(displayName, BuddyNameType.DISPLAY_NAME);
	}

	/** A user, known to be a teltelin user or not. */
	public Buddy(UserId userId, boolean teltelinUser) {
		setUserId(userId);
		this.teltelinUser = teltelinUser;
	}

	/**
	 * The device contact at the cursor's current row (or its first row): its id (a data row's contact id) and display name,
	 * and an app user's id and number.
	 */
	public Buddy(Cursor cursor) {
		if (cursor != null && (cursor.getPosition() >= 0 || cursor.moveToFirst()) && !cursor.isAfterLast()) {
			int id = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID) >= 0 ? cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)
					: cursor.getColumnIndex(ContactsContract.Contacts._ID);
			int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			if (id >= 0) {
				contactId = cursor.getLong(id);
			}
			if (nameColumn >= 0) {
				name = cursor.getString(nameColumn);
			}
			Buddy appUser = getAppUserContact(contactId);
			if (appUser != null) {
				setUserId(appUser.getUserId());
				setPhoneNumber(appUser.getNumber());
			}
		}
	}

	public Buddy(UserId userId, long contactId) {
		setUserId(userId);
		this.contactId = contactId;
	}

	public Buddy(long contactId, String name) {
		this.contactId = contactId;
		this.name = name;
	}

	public Buddy(long contactId, String name, BuddyNameType nameType, String number, boolean sendMessages) {
		this(contactId, name);
		this.nameType = nameType;
		this.sendMessages = sendMessages;
		setPhoneNumber(number);
	}

	/** A contact known by a display name or by a phone number only. */
	public Buddy(String name, BuddyNameType nameType) {
		this.name = name;
		this.nameType = nameType;
		if (nameType == BuddyNameType.PHONE) {
			setPhoneNumber(name);
		}
	}

	@Override
	public UserId getUserId() {
		return userId;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
		teltelinUser = userId != null && userId.getServiceId() == TServiceId.EOFServiceId;
	}

	public boolean containsUserId(UserId other) {
		return userId != null && userId.equals(other);
	}

	public long getContactId() {
		return contactId;
	}

	public long getId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setNativeId(long nativeId) {
		this.contactId = nativeId;
	}

	public long getDeviceContactId() {
		return contactId;
	}

	public void setDeviceContactId(long id) {
		this.contactId = id;
	}

	/** The name; a contact with a device contact id and no name yet takes the device contact's. */
	public String getName() {
		if ((name == null || name.length() == 0) && contactId >= 0) {
			resolveName(false, false);
		}
		return name;
	}

	public String getBuddyName() {
		return name;
	}

	/** The name to show: the contact name, else the phone number, else the user id. */
	@Override
	public String getDisplayName() {
		if (name != null && name.trim().length() > 0) {
			return name;
		}
		if (phoneNumber != null && phoneNumber.length() > 0) {
			return phoneNumber;
		}
		return userId != null ? userId.getId() : "";
	}

	/**
	 * The display name; with preferDevice the device contact's name is looked up first, and withFallback a
	 * contact with no name shows its number or id.
	 */
	public String getDisplayName(boolean preferDevice, boolean withFallback) {
		if (preferDevice && contactId >= 0) {
			String deviceName = queryDisplayName(contactId);
			if (deviceName != null) {
				return deviceName;
			}
		}
		return withFallback ? getDisplayName() : name;
	}

	public void setDisplayName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getNumber() {
		return phoneNumber;
	}

	/** Sets the main number, adding it to the contact's fields. */
	public void setPhoneNumber(String number) {
		phoneNumber = number;
		if (number != null && number.length() > 0 && !hasContactDetail(number)) {
			contactFields.add(new ContactField(number, getPhoneType(number), contactFields.isEmpty(), null));
		}
	}

	public void setNumber(String number) {
		setPhoneNumber(number);
	}

	public void addPhoneNumber(String number, PhoneType type, boolean main, String label) {
		contactFields.add(new ContactField(number, type, main, label));
		if (main || phoneNumber == null) {
			phoneNumber = number;
		}
	}

	public ArrayList<ContactField> getContactFields() {
		return contactFields;
	}

	/** True when one of the contact's numbers is the given one (compared without formatting). */
	public boolean hasContactDetail(String detail) {
		String clean = getCleanPhoneNumber(detail);
		for (ContactField field : contactFields) {
			if (getCleanPhoneNumber(field.value).equals(clean)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasDetails() {
		return !contactFields.isEmpty();
	}

	/** The main number field, or the first; null without numbers. */
	public ContactField getDetails() {
		for (ContactField field : contactFields) {
			if (field.isMain()) {
				return field;
			}
		}
		return contactFields.isEmpty() ? null : contactFields.get(0);
	}

	/** True for a teltelin user ("fringer"). */
	public boolean isFringer() {
		return teltelinUser;
	}

	public boolean isTeltelinUser() {
		return teltelinUser;
	}

	public void setTeltelinUser(boolean teltelinUser) {
		this.teltelinUser = teltelinUser;
	}

	/** A contact of a service (not a person); ServiceContact overrides. */
	public boolean isService() {
		return false;
	}

	/** How the user last reached this contact (the favourites widget's action). */
	public CallType getCallType() {
		return callType;
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

	public CallType getActionDetail() {
		return callType;
	}

	@Override
	public void setCallerIdInfo(com.tortanor.ui.CallerIdInfo info) {
		if (info.getName() != null && info.getName().length() > 0) {
			name = info.getName();
		}
	}

	/**
	 * The name of this contact in the device contacts (by contact id, else by number) or, when useTable, in the
	 * teltelin contacts table (by the user's number); "" when neither has it. forceRefresh reads them again even if a name is known.
	 */
	public String resolveName(boolean forceRefresh, boolean useTable) {
		if (!forceRefresh && name != null && name.length() > 0) {
			return name;
		}
		String found = contactId >= 0 ? queryDisplayName(contactId) : null;
		if (found == null && phoneNumber != null) {
			found = getNameForNumber(phoneNumber);
		}
		if (found == null && userId != null) {
			found = getNameForNumber(userId.getId());
		}
		if (found == null && useTable && userId != null) {
			Buddy stored = ((com.teltelin.session.ContactsTable2) TeltelinApplication.getInstance().getDatabase().getTable("Teltelin_Contacts_Table"))
					.findByNumber(userId.getId());
			found = stored != null ? stored.getName() : null;
		}
		if (found != null) {
			name = found;
		}
		return found != null ? found : "";
	}

	/** Becomes the contact of this user: user id, device contact id and name, number from the device contacts. */
	public void loadContact(UserId user) {
		setUserId(user);
		long id = lookupContactId(user.getId());
		if (id != -1) {
			contactId = id;
			String deviceName = queryDisplayName(id);
			if (deviceName != null) {
				name = deviceName;
			}
		}
		if (phoneNumber == null) {
			setPhoneNumber(user.getId());
		}
	}

	/** What the server told of this contact's user (its details); null until known. */
	public com.teltelin.comm.message.UserDetails getContactDetails() {
		return details;
	}

	/** Takes the details the buddy list received for the user. */
	public void loadContactDetails(UserId user) {
		BuddyListApi buddyList = TeltelinApplication.getInstance().getBuddyListManager();
		if (buddyList != null) {
			details = buddyList.getContactDetails(user);
		}
	}

	/** Builds the details of this contact as that user: its name and number, with the address given. */
	public void createContactDetails(UserId user, String address) {
		details = new com.teltelin.comm.message.UserDetails(user, getDisplayName(), phoneNumber, address);
	}

	/** The user's server profile record; made for the user id on first use. */
	public ContactInfo getContactInfo() {
		if (contactInfo == null && userId != null) {
			contactInfo = new ContactInfo(userId);
		}
		return contactInfo;
	}

	public void setContactInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}

	/** The main number: the main field, else one from the number or the user id; null without any. */
	@Override
	public ContactField getPhone() {
		ContactField field = getDetails();
		if (field == null && userId != null) {
			field = new ContactField(userId.getId(), PhoneType.MOBILE, true, null);
		}
		return field;
	}

	/** Contacts carry no picture address: the picture is the device contact's. */
	@Override
	public String getAvatarUrl() {
		return null;
	}

	/** The picture of the contact: its device photo; null when it has none. */
	public android.graphics.Bitmap getImage() {
		return getLargeImage();
	}

	/** The app user found for this device contact. */
	public void addUserId(UserId userId) {
		setUserId(userId);
	}

	/** The alien contact (BuddyInfo) of the same user, when this contact's user is one; else null. */
	public Buddy getLinkedContact() {
		return userId == null ? null : TeltelinApplication.getInstance().getAlienContactsHash().get(userId.getId());
	}

	/** A cursor (Phone rows: contact id, name, number) over the device contacts marked as the users (getAppUserContact). */
	public static Cursor getContactsCursor(ArrayList<UserId> users) {
		StringBuilder where = new StringBuilder();
		String[] args = new String[users.size()];
		for (int i = 0; i < users.size(); i++) {
			where.append(i == 0 ? "" : ",").append('?');
			Buddy contact = getAppUserContact(users.get(i).getId());
			args[i] = contact == null ? "-1" : String.valueOf(contact.getContactId());
		}
		return resolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " IN (" + where + ")", args, null);
	}

	/** The contact is one of the device's contacts (its contact id is there). */
	public boolean isInAddressBook() {
		return contactId >= 0 && queryDisplayName(contactId) != null;
	}

	/** Copies this contact (ids, name, numbers, source, call data) into target and returns it. */
	public Buddy copyTo(Buddy target) {
		target.contactId = contactId;
		target.userId = userId;
		target.name = name;
		target.nameType = nameType;
		target.phoneNumber = phoneNumber;
		target.contactFields = new ArrayList<ContactField>(contactFields);
		target.sendMessages = sendMessages;
		target.teltelinUser = teltelinUser;
		target.source = source;
		target.startTime = startTime;
		target.missed = missed;
		target.peerServerId = peerServerId;
		target.callType = callType;
		return target;
	}

	/** Makes the contact a favourite. */
	public void addToFavorites() {
		favorites().add(this);
	}

	public boolean isFavorite() {
		return favorites().contains(contactId);
	}

	private static com.teltelin.session.FavoritesTable favorites() {
		return (com.teltelin.session.FavoritesTable) TeltelinApplication.getInstance().getDatabase().getTable("Favorites_Table");
	}

	public boolean isSendMessages() {
		return sendMessages;
	}

	public CallSource getSource() {
		return source;
	}

	public void setSource(CallSource source) {
		this.source = source;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public boolean isMissed() {
		return missed;
	}

	public void setMissed(boolean missed) {
		this.missed = missed;
	}

	public String getPeerServerId() {
		return peerServerId;
	}

	public void setPeerServerId(String peerServerId) {
		this.peerServerId = peerServerId;
	}

	/*
	 * As a Contact2: a contact has no server profile (version 0); its picture is the device contact's.
	 */

	@Override
	public String getNickname() {
		return name;
	}

	@Override
	public String getMood() {
		return null;
	}

	@Override
	public String getCountry() {
		return null;
	}

	@Override
	public OnlineStatus getStatus() {
		return null;
	}

	@Override
	public android.graphics.Bitmap getSmallImage() {
		ContentResolver cr = resolver();
		return cr == null || contactId < 0 ? null : new com.teltelin.teltelin2Libs.ExtensionsLoader().getContactsLoader().loadContactImage(cr, contactId);
	}

	@Override
	public android.graphics.Bitmap getLargeImage() {
		ContentResolver cr = resolver();
		return cr == null || contactId < 0 ? null : new com.teltelin.teltelin2Libs.ExtensionsLoader().getContactsLoader().loadContactLargeImage(cr, contactId);
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public int getRevision() {
		return revision;
	}

	@Override
	public void setRevision(int rev) {
		revision = rev;
	}

	/** A contact stands in for a user until the user's profile is known. */
	@Override
	public boolean isPlaceholder() {
		return true;
	}

	/** Takes the other's user id and name; the listeners are told. */
	@Override
	public void copyFrom(Contact2 other) {
		if (other.getUserId() != null) {
			setUserId(other.getUserId());
		}
		if (other.getDisplayName() != null) {
			name = other.getDisplayName();
		}
		if (listeners != null) {
			for (BuddyCallback l : new ArrayList<BuddyCallback>(listeners)) {
				l.onContactChanged(this);
			}
		}
	}

	@Override
	public void addListener(BuddyCallback l) {
		if (listeners == null) {
			listeners = new ArrayList<BuddyCallback>();
		}
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	@Override
	public String toString() {
		return "Buddy(" + contactId + "," + userId + "," + name + ")";
	}

	/*
	 * Device contacts lookups.
	 */

	private static ContentResolver resolver() {
		ContentResolver cr = TeltelinApplication.getInstance().getContentResolver();
		if (cr == null && TeltelinApplication.getInstance().getAppContext() != null) {
			cr = TeltelinApplication.getInstance().getAppContext().getContentResolver();
		}
		return cr;
	}

	/** The number with every character but digits and a leading + dropped; "" for null. */
	public static String getCleanPhoneNumber(String number) {
		if (number == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The name of the device contact with this number, null when none has it. */
	public static String getNameForNumber(String phone) {
		return queryFirst(phoneLookup(phone), ContactsContract.PhoneLookup.DISPLAY_NAME, null, null);
	}

	/** The device contact id of a phone number, -1 when none has it. */
	public static long lookupContactId(String phone) {
		String id = queryFirst(phoneLookup(phone), ContactsContract.PhoneLookup._ID, null, null);
		return id == null ? -1 : Long.parseLong(id);
	}

	/** The buddy list's device contacts, null before the buddy list is up */
	private static java.util.HashMap<Long, Buddy> nativeContacts() {
		return TeltelinApplication.getInstance().getBuddyListManager() == null ? null
				: TeltelinApplication.getInstance().getBuddyListManager().getNativeContacts();
	}

	/** The device contact that the server's hints marked as an app user (the buddy list's native contacts), null when it is none. */
	public static Buddy getAppUserContact(long contactId) {
		java.util.HashMap<Long, Buddy> device = nativeContacts();
		Buddy buddy = device == null ? null : device.get(contactId);
		return buddy != null && buddy.isTeltelinUser() ? buddy : null;
	}

	/** The device contact marked as the app user with this user id, null when none is. */
	public static Buddy getAppUserContact(String userId) {
		java.util.HashMap<Long, Buddy> device = nativeContacts();
		if (device != null && userId != null) {
			for (Buddy buddy : device.values()) {
				if (buddy.isTeltelinUser() && userId.equals(buddy.getUserId().getId())) {
					return buddy;
				}
			}
		}
		return null;
	}

	public static long findContactId(String phone) {
		return lookupContactId(phone);
	}

	public static long getContactId(String phone) {
		return lookupContactId(phone);
	}

	/** The device contact id of a phone number as text, null when none has it. */
	public static String getDeviceContactId(String phone) {
		long id = lookupContactId(phone);
		return id == -1 ? null : String.valueOf(id);
	}

	/** The first raw contact of a device contact, -1 when there is none. */
	public static long getRawContactId(long contactId) {
		String id = queryFirst(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID,
				ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) });
		return id == null ? -1 : Long.parseLong(id);
	}

	/** The type the device contacts give the number; null when no contact has it. */
	public static PhoneType getPhoneType(String phone) {
		String type = queryFirst(phoneLookup(phone), ContactsContract.PhoneLookup.TYPE, null, null);
		return type == null ? null : PhoneType.fromId(Integer.parseInt(type));
	}

	/** The name of a device contact, null when it has none. */
	static String queryDisplayName(long contactId) {
		return queryFirst(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts._ID + "=?", new String[] { String.valueOf(contactId) });
	}

	private static Uri phoneLookup(String phone) {
		return phone == null || phone.length() == 0 ? null
				: Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
	}

	/** The column of the first row the device contacts give, null when there is none or no uri. */
	private static String queryFirst(Uri uri, String column, String selection, String[] args) {
		ContentResolver cr = resolver();
		if (cr == null || uri == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = cr.query(uri, new String[] { column }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (RuntimeException e) {
			Logger.warn("Buddy: contacts query of " + column + " failed " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** The name shown for a device contact that is not loaded: its device name, else its id. */
	public static String getFallbackName(long contactId) {
		String name = queryDisplayName(contactId);
		return name != null ? name : String.valueOf(contactId);
	}
}
