/*
 * Keeps the user's buddies by user id and the phone's native contacts by contact id, and tells
 * registered BuddyListener objects about changes. Server messages reach it through observer
 * objects that each hold a reference back to this instance. The constructor binds the contacts
 * table and loads native contacts. start registers the observers and the settings and app-state
 * listeners and creates the contacts store; release undoes this, so start must run before release.
 * Buddies enter through the buddyUpdater queue, and readers get copies of snapshot lists that
 * refreshSnapshots rebuilds.
 */
package com.teltelin;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teltelin.records.RecordHandler;
import com.teltelin.records.RecordList;
import com.teltelin.records.RecordListener;
import com.teltelin.logging.Logger;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.message.HintAckMessage;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageRegistry;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.ProfileDetails;
import com.teltelin.comm.message.ReverseHintMessage;
import com.teltelin.config.ConfigurationType;
import com.teltelin.contacts.ContactData;
import com.teltelin.contacts.ContactHint;
import com.teltelin.contacts.ContactsStore;
import com.teltelin.contacts.NativeContact;
import com.teltelin.contacts.NativeContactsSyncHandler;
import com.teltelin.event.AutoHintNewFriendEvent;
import com.teltelin.event.EventVisitor;
import com.teltelin.framework.ConfigurationStore;
import com.teltelin.teltelin2Libs.ExtensionsLoader;
import com.teltelin.teltelin2Libs.IContactsLoader;
import com.teltelin.config.FeatureFlags;
import com.teltelin.account.LocalUser;
import com.teltelin.session.ContactsTable;
import com.teltelin.session.ContactsTable2;
import com.teltelin.session.Table;
import com.teltelin.util.Serializer;
import com.teltelin.ui.ContactsListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's buddy list: keeps the buddies and the native contacts
 * and notifies the registered listeners of their changes.
 */
public final class BuddyList 
implements BuddyListApi, ContactsApi
{
	// The profile details of this user  
	ProfileDetails profile;
	/**
	 * Serializes reading the stored profile file in loadProfileInfo.
	 */
	final Object profileLock = new Object(); 
	/**
	 * Guards the listeners list. Most notify methods copy the list under this lock and call
	 * listeners after releasing it, but a few call listeners while still holding it.
	 */
	Object listenersLock = new Object();
	
	/**
	 * Native contacts keyed by contact id. It stays null when no content resolver was available in
	 * the constructor, so every reader checks for null first.
	 */
	HashMap<Long, Buddy> nativeContacts = null;
	HashMap<UserId, Buddy> buddyByUser = new HashMap<UserId, Buddy>();
	HashSet<String> knownNames = null;

	/**
	 * Callback given to buddyUpdater; buddies queued through addBuddy and addBuddies reach the
	 * list through it.
	 */
	private RecordListener<Contact2> buddyListener = new BuddyListQueuedBuddyListener(this);

	private SettingsListener settingsListener = new BuddyListSettingsListener(this);
	private AppStateListener appStateListener = new BuddyListAppStateListener(this);

	private MessageObserver contactStatusListener = new BuddyListContactStatusObserver(this);	
	
	private MessageObserver longProfileListener = new BuddyListLongProfileObserver(this);
	private MessageObserver normalHintListener = new BuddyListNormalHintObserver(this);
	/**
	 * True while handleLastNormalHint is past its feature-flag check; isHandlingLastHint exposes
	 * it.
	 */
	private boolean handlingLastHint = false;
	private MessageObserver reverseHintListener = new BuddyListReverseHintObserver(this);	
	private MessageObserver selfProfileListener = new BuddyListSelfProfileObserver(this);	
	private MessageObserver externalAddressBookListener = new BuddyListExternalAddressBookObserver(this);	
	private MessageObserver externalChecksumListener = new BuddyListExternalChecksumObserver(this);	
	private MessageObserver callManagementListener = new BuddyListCallManagementObserver(this);	
	private MessageObserver addUserListener = new BuddyListAddUserObserver(this);	
	private MessageObserver moodMessageListener = new BuddyListMoodMessageObserver(this);	
	private MessageObserver alienAddressBookListener = new BuddyListAlienAddressBookObserver(this);	
	private MessageObserver contactHintListener = new BuddyListContactHintObserver(this);	
	private MessageObserver shortProfileListener = new BuddyListShortProfileObserver(this);
	BuddyCallback buddyCallback = new BuddyListBuddyCallback(this);
	
	/**
	 * Buddies keyed by user id; every access to this map here is made under buddiesLock.
	 */
	HashMap<UserId, Contact2> buddies = new HashMap<UserId, Contact2>();	

	private ContactsListener<Contact2> buddyUpdateListener = new BuddyListBuddyUpdateListener(this);	

	NotificationQueue notificationQueue = new NotificationQueue();
	
	/**
	 * Buddy records built with buddyUpdateListener; refreshBuddyRecord changes their order by
	 * moving an entry to the end.
	 */
	RecordList<Contact2> buddyRecords = new RecordList<Contact2>(buddyUpdateListener);
	Object buddiesLock = new Object();
	/**
	 * Copy handed out by getBuddies. It is empty at construction because buddies is still empty.
	 * refreshSnapshots replaces it wholesale rather than editing it, so a list already returned
	 * never changes under its reader.
	 */
	private ArrayList<Contact2> buddySnapshot = new ArrayList<Contact2>(buddies.values());
	private ArrayList<Contact2> buddyListSnapshot = new ArrayList<Contact2>();
	/**
	 * Guards both snapshot fields. refreshSnapshots takes it inside buddiesLock, so code that
	 * needs both locks must take them in that order.
	 */
	private Object snapshotLock = new Object();
	
	ArrayList<Contact2> pendingBuddies = new ArrayList<Contact2>();
	private ArrayList<BuddyListener> listeners = new ArrayList<BuddyListener>();
	/**
	 * Set only when the constructor found the Contacts_Table.
	 */
	volatile boolean ready = false;
	private volatile boolean loading = false;
	volatile boolean snapshotReady = false;
	/**
	 * Queues buddies and passes them to buddyListener; release stops it.
	 */
	private RecordHandler<Contact2> buddyUpdater = new RecordHandler<Contact2>(buddyListener);
	/**
	 * Created only if the write-to-native-address-book flag is on at construction.
	 * handleLastNormalHint and handleReverseHint check the same flag before they use it.
	 */
	private NativeContactsSyncHandler nativeContactsWriter;
	/**
	 * Hints collected for handleLastNormalHint, which writes them to the native address book and
	 * then empties the list.
	 */
	ArrayList<ContactHint> pendingHints;
	/**
	 * BuddyInfo keyed by buddy name. setBuddyInfo refills this same table in place instead of
	 * replacing it.
	 */
	Hashtable<String, BuddyInfo> buddyInfoByName;
	/**
	 * What the server told of users (the is-contact-a-hint answers), by user.
	 */
	final HashMap<UserId, com.teltelin.comm.message.UserDetails> contactDetails = new HashMap<UserId, com.teltelin.comm.message.UserDetails>();
	/**
	 * Bound in the constructor. It stays null when the database has no Contacts_Table, and ready
	 * then stays false.
	 */
	ContactsTable contactsTable;
	/**
	 * Created in start and released in release.
	 */
	private ContactsStore contactsStore;
	
	/**
	 * Constructor
	 */
	public BuddyList()
	{
		Table t = TeltelinApplication.getInstance().getDatabase().getTable("Contacts_Table");
		if (t == null)
		{
			Logger.log.error("Buddy list could not get the Contacts table");
		}
		else
		{
			// The cast relies on the table registered under that name being a ContactsTable.
			contactsTable = (ContactsTable) t;
			ready = true;
		}

		// The writer is created only here, so turning the flag on later does not create it.
		if (FeatureFlags.isEnabled("featureEnable_writeToNativeAB"))
		{
			nativeContactsWriter = new NativeContactsSyncHandler();
		}

		pendingHints = new ArrayList<ContactHint>();
		buddyInfoByName = new Hashtable<String, BuddyInfo>();
		
		// load the gsm contacts.
		ContentResolver cr = TeltelinApplication.getInstance().getContentResolver();
		// Without a content resolver, nativeContacts stays null and no blocked-contacts
		// notification is sent.
		if (null == cr)
		{
			Logger.log.error("BuddyList.BuddyList Content resolver is null");
		}
		else
    	{
    		IContactsLoader contactsLoader = new ExtensionsLoader().getContactsLoader(); 
			Logger.log.debug("BuddyList.BuddyList start loading contacts names");
			// The map returned by the loader that ExtensionsLoader supplies is kept as is.
			nativeContacts = contactsLoader.LoadContactsBasicData(cr);
			notifyBlockedContactsUpdated();
			Logger.log.debug("BuddyList.BuddyList end loading contacts names");
    	}
	}
	
	@Override
	public void notifyBlockedContactsUpdated(){
		synchronized (listenersLock) {
			// Listeners are called while listenersLock is held on the live list. A listener that
			// adds or removes listeners from inside this callback would change the list
			// mid-iteration and cause a ConcurrentModificationException.
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				BuddyListener buddyListener = (BuddyListener) iterator.next();
				buddyListener.onBlockedContactsUpdated();
			}	
		}

	}
	
	/**
	 * Load the profile information from file to memory
	 */
	private ProfileDetails loadProfileInfo()
	{
		// Reads the file whose path is stored under user_profile_details_path and returns null
		// when no path is stored. The result is not cached in profile, so while profile is null
		// every getProfile call reads the file again.
		ProfileDetails result = null;
		synchronized (profileLock) 
		{
			SharedPreferences prefs = TeltelinApplication.getInstance().getPreferences(); 
			String pfPath = prefs.getString("user_profile_details_path", null);
			if (pfPath == null)
			{
				Logger.log.error("BuddyList:loadProfileInformationFile file doesn't exist");
			}
			else
			{
				result = (ProfileDetails) Serializer.readObject(pfPath);					
			} 
		}
		return result;
		
	}
	
	public void releaseNativeWriter (){
		// Does nothing when the native writer was never created.
		if(nativeContactsWriter != null){
			nativeContactsWriter.clearHints();
		}
	}
	
	@Override
	public HashMap<Long,Buddy> getNativeContacts(){
		return nativeContacts;
	}

	@Override
	public String getDisplayName(long contactId) {
		// Falls back to Buddy.getFallbackName when native contacts are not loaded or the id is
		// unknown.
		if(nativeContacts != null)
		{
			Buddy b = nativeContacts.get(contactId);
			if(b != null){
				return b.getDisplayName(false, true);
			}
		}
		return Buddy.getFallbackName(contactId);
	}
	
	/**
	 * Removes all registered listeners
	 */
	@Override
	public void release() 
	{	
		buddyUpdater.stop();
		TeltelinApplication.getInstance().getUserProfileStore().removeListener(settingsListener);
		TeltelinApplication.getInstance().removeStateListener(appStateListener);
		// contactsStore is created in start, so this line relies on start having run first.
		contactsStore.release();
		MessageRegistry mr = TeltelinApplication.getInstance().getConnectionManager().getMessageRegistry();
		mr.unregister(MessageType.CONTACT_SHORT_PROFILE, shortProfileListener);
		mr.unregister(MessageType.CONTACT_STATUS, contactStatusListener);
		mr.unregister(MessageType.CONTACT_MOOD_MESSAGE, moodMessageListener);
		mr.unregister(MessageType.LONG_PROFILE_RESPONSE, longProfileListener);
		mr.unregister(MessageType.ADD_USER_SUCCESS, addUserListener);
		mr.unregister(MessageType.NORMAL_HINT_MESSAGE, normalHintListener);
		mr.unregister(MessageType.REVERSE_HINT_MESSAGE, reverseHintListener);
		mr.unregister(MessageType.ALIEN_ADRESSBOOK_MESSAGE, alienAddressBookListener);
		mr.unregister(MessageType.GET_IS_CONTACT_A_HINT_RESPONSE_MESSAGE, contactHintListener);
		// Each flag is checked again at release time, and its current value decides which
		// observers are unregistered.
		if (FeatureFlags.isEnabled("should_profile_settings_use_connection_to_miniserver"))
		{
			mr.unregister(MessageType.SELF_PROFILE_INFORMATION_MESSAGE, selfProfileListener);
		}
		mr.unregister(MessageType.CALL_MANAGMENT_INFORMATION_MESSAGE, callManagementListener);
		if(FeatureFlags.isEnabled("contacts_showSharedContactsSection")){
			mr.unregister(MessageType.EXTERNAL_ADDRESS_BOOK_CHCKSUM, externalChecksumListener);
			mr.unregister(MessageType.EXTERNAL_ADRESSBOOK_MESSAGE, externalAddressBookListener);
		}
	}
	
	/**
	 * Registers the messages listener
	 */
	@Override
	public void start() 
	{
		TeltelinApplication.getInstance().getUserProfileStore().addListener(settingsListener);
		TeltelinApplication.getInstance().addStateListener(appStateListener);
		
		MessageRegistry mr = TeltelinApplication.getInstance().getConnectionManager().getMessageRegistry();
		mr.register(MessageType.CONTACT_SHORT_PROFILE, shortProfileListener);
		mr.register(MessageType.CONTACT_STATUS, contactStatusListener);
		mr.register(MessageType.CONTACT_MOOD_MESSAGE, moodMessageListener);
		mr.register(MessageType.LONG_PROFILE_RESPONSE, longProfileListener);
		mr.register(MessageType.ADD_USER_SUCCESS, addUserListener);
		mr.register(MessageType.NORMAL_HINT_MESSAGE, normalHintListener);
		mr.register(MessageType.REVERSE_HINT_MESSAGE, reverseHintListener);
		mr.register(MessageType.ALIEN_ADRESSBOOK_MESSAGE, alienAddressBookListener);
		if (FeatureFlags.isEnabled("should_profile_settings_use_connection_to_miniserver"))
		{
			mr.register(MessageType.SELF_PROFILE_INFORMATION_MESSAGE, selfProfileListener);
		}
		mr.register(MessageType.CALL_MANAGMENT_INFORMATION_MESSAGE, callManagementListener);
		if(FeatureFlags.isEnabled("contacts_showSharedContactsSection")){
			mr.register(MessageType.EXTERNAL_ADRESSBOOK_MESSAGE, externalAddressBookListener);
			mr.register(MessageType.EXTERNAL_ADDRESS_BOOK_CHCKSUM, externalChecksumListener);
		}
		if (FeatureFlags.isEnabled("featureEnable_isContactAHintMessage"))
		{
			mr.register(MessageType.GET_IS_CONTACT_A_HINT_RESPONSE_MESSAGE, contactHintListener);
		}
	
		// The contacts store is created after every observer is registered.
		contactsStore = new ContactsStore();
	}

	public void addBuddy(Contact2 buddy)
	{
		// Flushes immediately after queuing so this single buddy is handed on without waiting for
		// more items; addBuddies only queues.
		buddyUpdater.queue(buddy);
		buddyUpdater.flush();
	}

	/**
	 * The buddy of a user; a user that is no buddy yet becomes one, backed by the contacts table.
	 */
	Contact2 obtainBuddy(UserId userId)
	{
		Contact2 buddy = getBuddy(userId);
		if (buddy == null)
		{
			// A new ContactInfo bound to contactsTable is created and queued. This object is
			// returned directly rather than looked up again.
			buddy = new ContactInfo(contactsTable, userId);
			addBuddy(buddy);
		}
		return buddy;
	}

	public void addBuddies(final ArrayList<Contact2> buddies)
	{
		// Only queues the buddies; nothing is flushed here.
		buddyUpdater.queueAll(buddies);	
	}
	
	/**
	 * Returns the buddy with the given user id
	 */
	@Override
	public Contact2 getBuddy(UserId userId)
	{
		synchronized (buddiesLock)
		{
			return buddies.get(userId);
		}
	}

	@Override
	@Deprecated
	public Contact2 getBuddyByName(final String userName)
	{
		// A null name returns null without scanning.
		if (userName == null)
		{
			return null;
		}
			
		synchronized (buddiesLock)
		{		
			// Linear scan under buddiesLock. The first buddy whose user name equals the argument
			// is returned, so when names are duplicated the one returned depends on HashMap
			// iteration order.
			for (Contact2 buddy : buddies.values())
			{
				if (userName.equals(buddy.getUserName()))
				{
					return buddy;
				}
			}
			return null;
		}
	}
	
	@Override
	public com.teltelin.comm.message.UserDetails getContactDetails(UserId userId)
	{
		// The contactDetails map serves as its own lock.
		synchronized (contactDetails)
		{
			return contactDetails.get(userId);
		}
	}

	@Override
	public ArrayList<Contact2> getOldBuddies()
	{
		// Collects the cleaned phone number of every field of every native contact. A buddy is old
		// when its cleaned user-id string is not in this set. With no native contacts loaded the
		// set is empty and every buddy counts as old.
		HashSet<String> numbers = new HashSet<String>();
		// Works on the map reference read once into a local.
		HashMap<Long, Buddy> contacts = nativeContacts;
		if (contacts != null)
		{
			for (Buddy contact : contacts.values())
			{
				for (ContactField field : contact.getContactFields())
				{
					numbers.add(Buddy.getCleanPhoneNumber(field.value));
				}
			}
		}
		ArrayList<Contact2> old = new ArrayList<Contact2>();
		// Iterates the snapshot, so buddies added since the last refreshSnapshots are not
		// considered.
		for (Contact2 buddy : getBuddies())
		{
			if (!numbers.contains(Buddy.getCleanPhoneNumber(buddy.getUserId().getId())))
			{
				old.add(buddy);
			}
		}
		return old;
	}

	@Override
	public Contact2 findContact(String userName)
	{
		return getBuddyByName(userName);
	}

	@Override
	public ArrayList<Contact2> getBuddies()
	{
		synchronized (snapshotLock) 
		{
			return new ArrayList<Contact2>(buddySnapshot);	
		}		
	}

	/**
	 * Removes all buddies of the given service and notifies the listeners.
	 */
	@Override
	public void removeService(byte serviceType)
	{
		TServiceId serviceId = TServiceId.fromValue(serviceType);
		ArrayList<Contact2> buddiesRemoved = new ArrayList<Contact2>();
		ArrayList<UserId> removedUserIds = new ArrayList<UserId>();
		synchronized (buddiesLock)
		{
			// Collect the user ids that belong to the given service
			for (UserId userId : buddies.keySet()) 
			{
			    // Matching ids are gathered first and removed in a second loop, because removing
			    // from buddies while iterating its keySet would throw
			    // ConcurrentModificationException.
			    if(userId.getServiceId().equals(serviceId))
			    {
			    	removedUserIds.add(userId);
			    }
			}
			// Remove the buddies of those user ids
			for(int i=0;i<removedUserIds.size();i++)
			{
				Contact2 cRemoved = buddies.remove(removedUserIds.get(i));
				// A null result is only logged, and that id is skipped.
				if (cRemoved == null)
				{
					Logger.log.info("Failed to remove buddy after service("+serviceId.name()+") unsubscribe. UserId="+removedUserIds.get(i).toString());
				}
				else 
				{
					// Each removed buddy is also taken out of buddyRecords, and a removal event is
					// fired for it.
					buddyRecords.remove(cRemoved);
					buddiesRemoved.add(cRemoved);
					TeltelinApplication.getInstance().getMessageManager();
					BuddyEvents.removeBuddy(cRemoved);
				}
			}

		}
		// Snapshots are rebuilt after buddiesLock is released, because refreshSnapshots takes that
		// lock itself. Listeners receive only the removed list, and none is called when nothing
		// matched.
		refreshSnapshots();

		notifyBuddyChanges(null, null, buddiesRemoved);


	}

	@Override
	public synchronized void loadGsmContacts(boolean inBackground, final boolean gsmContactsGroupIsIndeded)
	{
		// Synchronizing on the instance covers only checking state and starting the loader, and it
		// also serializes this method with handleLastNormalHint and handleReverseHint. In
		// background mode the method returns as soon as the thread is started.
		Logger.log.debug("BuddyList:loadGSMContacts " + loading);

		ConnectionManager cm = TeltelinApplication.getInstance().getConnectionManager();
		AppState appState = TeltelinApplication.getInstance().getAppState();
		
		// Loading requires a connection manager and the SESSION_CREATED app state; otherwise the
		// method logs and returns without loading.
		if (cm == null || !appState.equals(AppState.SESSION_CREATED))
		{
			Logger.log.warning("BuddyList::loadGSMContacts connection="+cm+" AppState="+appState+" exiting..");

			return;
		}
		Runnable loader = new BuddyListGsmContactsLoader(this, gsmContactsGroupIsIndeded);
 
        if (inBackground) 
        {
			Thread loadingThread = new Thread(loader);
			loadingThread.setName("AddressBookSyncThread");
			loadingThread.start();
        }
        else 
        {
        	loader.run();
        }
	}
		
	@Override
	public void sync(boolean inBackground, boolean gsmContactsGroupIsIndeded)
	{
		loadGsmContacts(inBackground, gsmContactsGroupIsIndeded);
	}

	/**
	 * Refresh the vector snapshots (in full copy) 
	 */
	final void refreshSnapshots()
	{
		// Takes buddiesLock before snapshotLock so both snapshots are copied from the same state
		// of buddies and buddyRecords.
		synchronized (buddiesLock)
		{
			synchronized (snapshotLock) 
			{
				buddySnapshot = new ArrayList<Contact2>(buddies.values());
				buddyListSnapshot = new ArrayList<Contact2>(buddyRecords);
			}
		}
	}

	@Override
	public boolean isHandlingLastHint()
	{
		return handlingLastHint;
	}

	/**
	 * Moves the given buddy to the end of the buddy records
	 */
	private void refreshBuddyRecord(Contact2 buddy)
	{
		// Removing and then adding moves the buddy to the end; a buddy not already present is
		// simply appended.
		buddyRecords.remove(buddy);
		buddyRecords.add(buddy);
	}

	/**
	 * Runs handleLastNormalHint on a new thread
	 */
	void startHandleLastNormalHint()
	{
		// Each call starts a new thread. handleLastNormalHint is synchronized, so overlapping runs
		// wait for one another.
		Thread hintThread = new Thread(new BuddyListLastNormalHintTask(this));
		hintThread.setName("handleLastNormalHint");
		hintThread.start();
	}

	/**
	 * Writes the pending hints to the native address book, updates the alien contacts
	 * and stores the pending address book checksum.
	 */
	synchronized void handleLastNormalHint ()
	{
		// Returns before touching handlingLastHint or pendingHints, so hints stay queued while the
		// flag is off.
		if (!FeatureFlags.isEnabled("featureEnable_writeToNativeAB"))
		{
			Logger.log.info("BuddyList:handleLastNormalHint ignore FEATURE_ENABLE_WRITE_TO_NATIVE_AB=FALSE");
		    return;
		}

		handlingLastHint = true;

		nativeContactsWriter.clearHints();
		// Clearing the account is queued before the new contacts are added, and one
		// applyPendingOperations call then applies the queued operations.
		nativeContactsWriter.queueClearAccount();
		nativeContactsWriter.addNewTeltelinContactsToNativeAB(pendingHints);
		nativeContactsWriter.applyPendingOperations(true);

		/*
		 *Handle alien contacts updates
		 */

		boolean alienContactAdded = false;

		for(ContactHint contactHint : pendingHints)
		{
			// 0 is only a starting value; it is replaced whenever the hint matches an alien
			// contact.
			long contactId = 0;
			// A hint whose user id is a known alien contact removes that contact from
			// Teltelin_Contacts_Table. Its events are moved to the hint's user id, using the first
			// native contact that matches the phone.
			if (TeltelinApplication.getInstance().getAlienContactsHash().containsKey(contactHint.getUserId().getId()))
			{
				alienContactAdded = true;
				contactId = TeltelinApplication.getInstance().getAlienContactsHash().get(contactHint.getUserId().getId()).getContactId();
				ContactsTable2 contactsTableTeltelin = (ContactsTable2)TeltelinApplication.getInstance().getDatabase().getTable("Teltelin_Contacts_Table");
				contactsTableTeltelin.deleteContact(contactId);
				EventVisitor eventsTableTeltelin = (EventVisitor)TeltelinApplication.getInstance().getDatabase().getTable("Events_table");
				HashMap <Long, NativeContact>  native_prep = nativeContactsWriter.queryContacts(contactHint.getPhone());
				// With no native match the events are not moved. With several matches, the first
				// one in the map's iteration order is used.
				if (native_prep.size() > 0)
				{
					NativeContact contact = native_prep.values().iterator().next();
					eventsTableTeltelin.updateUserId(contact.name, contactHint.getUserId());
				}
			}
		}

		//notify that the alien contacts have been updated.
		if(alienContactAdded)
		{
			// The alien contacts hash is refreshed only when at least one hint matched an alien
			// contact.
			TeltelinApplication.getInstance().updateAlienContactsHash(true);
		}

		//update shared preferences
		SharedPreferences prefs = TeltelinApplication.getInstance().getPreferences();
		SharedPreferences.Editor ep = prefs.edit();
		// Promotes the pending checksum to the current checksum and resets the pending value to
		// -1. If no pending checksum was stored, the current checksum also becomes -1.
		ep.putLong("ADRESS_BOOK_CHECKSUM", prefs.getLong("PENDING_SEND_ADRESS_BOOK_CHECKSUM", -1L));
		ep.putLong("PENDING_SEND_ADRESS_BOOK_CHECKSUM", -1L);
		ep.commit();

		// Cleared only after every write above, so the loops above see the full list.
		pendingHints.clear();

		handlingLastHint = false;

		// Listeners are told with a null list, meaning no specific buddies.
		notifyBuddyChanged();


		// The contacts reload runs on the background executor after this method finishes its work.
		BackgroundExecutor.getInstance().execute(new BuddyListContactsReloadTask(this));

		Logger.log.info("BuddyList::handleLastNormalHint BuddyList uploaded to server and we revived the last hint");
	}
	
	/**
	 * Applies the stored group configuration of the profile's group
	 * @return true if it holds any of the contacts section settings
	 */
	public boolean refreshGroupConfiguration() 
	{
		Logger.log.info("BuddyList:refreshGroupConfiguration");
		boolean result = false;
		
		SharedPreferences prefs = TeltelinApplication.getInstance().getPreferences();
		// Reads the profile field, so profile must already be set. The group name is the
		// preferences key that holds the group's JSON.
		String groupKey = profile.getGroupName();
		String groupJson = prefs.getString(groupKey, null);
		if (TextUtils.isEmpty(groupJson)) 
		{
			Logger.log.info("BuddyList:refreshGroupConfiguration no group json for " + groupKey);
		}
		else
		{
			JSONObject groupSettings;
			try 
			{
				groupSettings = new JSONObject(groupJson);
				// The whole JSON is loaded into the main configuration before the section keys are
				// checked.
				ConfigurationStore.get(ConfigurationType.MAIN_CONFIGURATION).load(groupSettings);
			} 
			catch (JSONException e) 
			{
				Logger.log.error("BuddyList:refreshGroupConfiguration failed to parse group configuration");
				e.printStackTrace();
				// On a parse error the method returns false and nothing is loaded.
				return result;
			}
			// True if any of the six section keys is present, whatever its value. For example, the
			// JSON {"contacts_showFavoritesSection":false} gives true.
			result = (groupSettings.has("contacts_showSharedContactsSection") 
					|| groupSettings.has("contacts_showFavoritesSection") 
					|| groupSettings.has("contacts_showMostRecentSection")
					|| groupSettings.has("contacts_showBlockedUsersSection")
					|| groupSettings.has("contacts_showTeltelinSection")
					|| groupSettings.has("contacts_showAllSection"));
		}
		return result;
	}
	
	/**
	 * Returns the profile details, loading them from file if not in memory
	 */
	public ProfileDetails getProfile()
	{
		// A profile loaded from file is returned but not stored in the field.
		return (this.profile != null ? this.profile : loadProfileInfo());
	}

	public boolean hasProfile()
	{
		ProfileDetails profileDetails = getProfile();
		// A profile only counts if it has a non-empty user name.
		return profileDetails != null && !TextUtils.isEmpty(profileDetails.getUserName());
	}

	/**
	 * Handles reverse hint messages
	 * @param reverseHint
	 */
	synchronized void handleReverseHint(Vector<ContactHint> reverseHint)
	{
		if (!FeatureFlags.isEnabled("featureEnable_writeToNativeAB"))
		{
			Logger.log.info("BuddyList:handleReverseHint ignore FEATURE_ENABLE_WRITE_TO_NATIVE_AB=FALSE");
		    return;
		}
	
		ArrayList<Contact2> newlyAddedBuddies = new ArrayList<Contact2>();
		
		for(ContactHint contactHint : reverseHint)
		{
			Logger.log.info("BuddyList::handleReverseHint hint.getUserId()="+contactHint.getUserId());
			// Hints for the local user are skipped.
			if(!LocalUser.getUserId().equals(contactHint.getUserId()))
			{
				// Each display name returned by the native update becomes a Buddy and an unread
				// notification event, but only when the notification flag is on.
				Vector<String> nativeDisplayNameAdded = nativeContactsWriter.updateNativeAddressBook(contactHint.getPhone(), contactHint.getUserId());
				if (FeatureFlags.isEnabled("featureShow_notificationOnReverseHint")) 
				{
					//create a Buddy object for this ContactHint to add to buddy list;
					for (String displayName : nativeDisplayNameAdded) 
					{
						// These buddies are not put into buddies; they are only passed to
						// listeners.
						Buddy newBuddy = new Buddy(displayName, BuddyNameType.DISPLAY_NAME);
						newBuddy.setUserId(contactHint.getUserId());
						newlyAddedBuddies.add(newBuddy);
						
						AutoHintNewFriendEvent notificationEvent = new AutoHintNewFriendEvent();
						notificationEvent.setUnread(true);
						notificationEvent.setUserId(newBuddy.getUserId());
						notificationEvent.setContact(newBuddy);
						notificationEvent.setShowNotification(true);
						TeltelinApplication.getInstance().getProfileManager().addEvent(notificationEvent);		
					}
				}
			}
		}
		// Pending writes are applied once, after all hints, even when every hint was skipped.
		nativeContactsWriter.applyPendingOperations(true);
		
		//send the hint ack.
		try 
		{
			// The ack covers the whole vector, skipped hints included. An IOException is logged
			// and the ack is not retried.
			HintAckMessage ackMessage = new HintAckMessage( new ReverseHintMessage(reverseHint));
			TeltelinApplication.getInstance().getConnectionManager().getSender().send(ackMessage);				
		} 
		catch (IOException e) 
		{
			Logger.log.error("BuddyList::mRecivedReverseHint::post failed to send reverce hint ack"+e);
		}
	
		//Send notification about new Buddy creation from ReverseHint 
		if (newlyAddedBuddies.size() > 0) 
		{
			// The new buddies are reported as changed, not added.
			notifyBuddyChanges(null, newlyAddedBuddies, null);	
		}
		
	}	
	

	@Override
	public void addListener(BuddyListener l)
	{
		synchronized (listenersLock) 
		{
			// Adding the same listener twice has no effect.
			if (!listeners.contains(l))
			{
				listeners.add(l);
			}
		}
	}
	
    /**
     * Notify buddy changes (add, change, remove)
     * @param addedBuddies
     * @param changedBuddies
     * @param removedBuddies
     */
    protected final void notifyBuddyChanges(ArrayList<Contact2> addedBuddies, ArrayList<Contact2> changedBuddies, ArrayList<Contact2> removedBuddies)
    {
		// Calling a copy lets listeners add or remove listeners during a callback. Each listener
		// is called for added, then changed, then removed, and empty or null lists are skipped.
		ArrayList<BuddyListener> listenersCopy = copyListeners();
		for (int j = 0; j < listenersCopy.size(); j++)
		{
			BuddyListener listener = listenersCopy.get(j);
			if( addedBuddies != null && addedBuddies.size() > 0) listener.onBuddyAdded(addedBuddies);
			if( changedBuddies != null && changedBuddies.size() > 0) listener.onBuddyChanged(changedBuddies);
			if( removedBuddies != null && removedBuddies.size() > 0) listener.onBuddyRemoved(removedBuddies);
		}
    }
          
    private ArrayList<BuddyListener> copyListeners()
    {
		synchronized (listenersLock)
		{
			return new ArrayList<BuddyListener>(listeners);
		}
    }

    final protected void notifyNativeContactsUpdated(HashMap <Long, Buddy> nativeContacts )
    {
    	for (BuddyListener listener : copyListeners()) 
		{
			listener.onNativeContactsUpdated(nativeContacts);
		}
    }
    
    public void notifyBuddyChanged()
    {
    	for (BuddyListener listener : copyListeners())
		{
			listener.onBuddyChanged(null);
		}
    }
	
    final protected void notifyAlienContactsUpdated()
    {
    	for (BuddyListener listener : copyListeners()) 
		{
			listener.onAlienContactsUpdated();
		}
    }
    
    final protected void notifySelfProfileMessage()
    {
    	for (BuddyListener listener : copyListeners())
		{
			listener.onSelfProfileMessageReceived();
		}
    }
    
    @Override
    public final void notifyTeltelinEventsTableUpdated()
    {
    	synchronized (listenersLock) 
    	{
	    	// Iterates the live list while holding the lock.
	    	for (BuddyListener listener : listeners) 
			{
				listener.onTeltelinEventsTableUpdated();
			}
    	}
    }
    
    final public void notifyGroupConfigurationChanged()
    {
    	synchronized (listenersLock) 
    	{
	    	// Iterates a copy, but the callbacks still run while the lock is held.
	    	ArrayList<BuddyListener> listenersCopy = new ArrayList<BuddyListener>(listeners); 
	    	for (Iterator iterator = listenersCopy.iterator(); iterator.hasNext();) 
			{
				BuddyListener buddyListener = (BuddyListener) iterator.next();
				buddyListener.onGroupConfigurationChanged();
			}
    	}
    }
    
	@Override
	public void notifyFavoritesTableUpdated() 
	{
		synchronized (listenersLock)
		{
	    	for (BuddyListener listener : listeners)
			{
				listener.onFavoritesTableUpdated();
			}
		}
	}

	@Override
	public void removeListener(BuddyListener l)
	{
		synchronized (listenersLock)
		{
			// Removing a listener that is not registered has no effect.
			if (this.listeners.contains(l))
			{
				listeners.remove(l);
			}
		}
	}
		
	public NotificationQueue getNotificationQueue()
	{
		return notificationQueue ;
	}
	

	public void setContacts(final ArrayList<ContactData> contacts)
	{
		// Stores the caller's list itself, not a copy.
		this.contacts = contacts;
	}
	

	ArrayList<ContactData> contacts;
	ArrayList<Map<String, String>> contactRows;

	public BuddyInfo getBuddyInfo(Buddy buddy)
	{
		// A buddy without a name yields null and the table is not consulted.
		return buddy.getBuddyName() != null? buddyInfoByName.get(buddy.getBuddyName()): null;
	}
	public void setBuddyInfo(Hashtable<String, BuddyInfo> buddyInfoByName){
		// Clears and then refills the table; a reader in between sees an empty table.
		this.buddyInfoByName.clear();
		this.buddyInfoByName.putAll(buddyInfoByName);
	}
}
