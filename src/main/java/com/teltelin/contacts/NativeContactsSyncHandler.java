/*
 * Mirrors app users into the device address book. It finds native contacts that match an email or
 * phone detail, then queues ContentProviderOperation inserts that attach a name row, an email or
 * phone row and a profile row to raw contacts of the app's sync account. queryContacts and
 * readContacts perform the lookups. updateNativeAddressBook and addNewTeltelinContactsToNativeAB
 * decide which matches get new raw contacts or extra rows on existing ones, and both write into
 * the shared pendingOperations list. Nothing reaches the provider until applyPendingOperations
 * runs, either automatically once more than 400 operations are queued or when a caller invokes it;
 * clearHints and queueClearAccount remove raw contacts of the account type, immediately or as a
 * queued step.
 */
package com.teltelin.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.teltelin.Buddy;
import com.teltelin.UserId;
import com.teltelin.TeltelinApplication;
import com.teltelin.ContactFactory;
import com.teltelin.Strings;
import com.teltelin.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Pattern;

public final class NativeContactsSyncHandler {
	
	private static Pattern nonDigitPattern = Pattern.compile("\\D");
	
	/**
	 * Display names of contacts for which updateNativeAddressBook queued a new raw contact;
	 * automatic flushes keep it, and it is emptied only when applyPendingOperations is called with
	 * true.
	 */
	HashSet<String> pendingRawContacts = new HashSet<String>();
	
	/**
	 * Batch shared by all queueing methods; back-references in it are indexes into this list, so a
	 * raw-contact insert and the data rows pointing at it must stay in the same batch until it is
	 * applied.
	 */
	ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<ContentProviderOperation>();
	
	/**
	 * Registers the sync account, turns on automatic contact sync for it and inserts a Settings
	 * row for it, each time an instance is built; addAccountExplicitly returns false and changes
	 * nothing if the account already exists.
	 */
	public NativeContactsSyncHandler(){
		Context context = TeltelinApplication.getInstance().getAppContext();
		final Account account = new Account(context.getString(Strings.ACCOUNT_NAME), "com.m2.sync");
		AccountManager accountManager =    AccountManager.get(TeltelinApplication.getInstance().getAppContext());
		accountManager.addAccountExplicitly(account, "Messenger", null);
		ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);		
		Context applicationContext = TeltelinApplication.getInstance().getAppContext();
		
		ContentValues values = new ContentValues();
        values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
        values.put(ContactsContract.Settings.ACCOUNT_TYPE, "com.m2.sync");
        // Raw contacts created by this class are put in no group, so this flag is what lets them
        // show among visible contacts.
        values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
        
        applicationContext.getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);
	}

	/**
	 * Matches one email or phone detail against the device contacts and returns the display names
	 * for which a new raw contact was queued; contacts that take the isFringer branch get rows on
	 * their existing raw contact and are not returned. An empty detail or an empty user name
	 * returns an empty vector at once. Rows are only queued here and reach the provider when
	 * applyPendingOperations runs.
	 */
	public final Vector<String> updateNativeAddressBook(String adressBookContactDetail, UserId userId) {
		Vector<String> addedContacts = new Vector<String>();
		if (TextUtils.isEmpty(adressBookContactDetail) || TextUtils.isEmpty(userId.getUserName())){
			Logger.info("NativeContactSyncHandler:updateNativeAddressBook got empty adressBookContactDetail for " + userId);
			return addedContacts;
		}
		
		Context applicationContext = TeltelinApplication.getInstance().getAppContext();
		
		// Keyed by contact id, so each device contact is visited once even if several of its rows
		// matched.
		HashMap<Long, NativeContact> nativeContactsMap = queryContacts(adressBookContactDetail);
		HashMap<Long, String> alreadyAdded = new HashMap<Long, String>();
		Collection<NativeContact> nativeContactsCollection = nativeContactsMap.values();
		
		for (NativeContact contact : nativeContactsCollection) {
			Logger.info("updateNativeAddressBook " + contact.name + " " + adressBookContactDetail);
			Buddy buddy = ContactFactory.createContactById(contact.nativeId);
			
			buddy.setNativeId(contact.nativeId);
		
			// Skips a contact whose Buddy already holds this detail, or whose id alreadyAdded maps
			// to a different detail; otherwise rows are queued for it.
			if (buddy.hasContactDetail(adressBookContactDetail) == false && (alreadyAdded.containsKey(contact.nativeId) == false || adressBookContactDetail.equals(alreadyAdded.get(contact.nativeId)))){
				if (buddy.isFringer()){
					Logger.debug("NativeContactsSyncHandler:updateNativeAddressBook contact is already fringer so just adding data");
									
					// The contact is already known to the app, so rows are tied directly to its
					// raw contact id, with no back-reference and no new raw contact.
					long id = Buddy.getRawContactId(contact.nativeId);
					String displayName = contact.name;
					String contactDetail = contact.detail;
					int type = contact.type;
					if (displayName != null && displayName.contains("@") == false) {
						pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValue(ContactsContract.Data.RAW_CONTACT_ID, id)
								.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
								.build());
					}
					
					if (contactDetail != null){
						if (contactDetail.contains("@")){
							pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValue(ContactsContract.Data.RAW_CONTACT_ID, id)
									.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.Email.DATA, contactDetail)
									.build());
						} else {
							pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValue(ContactsContract.Data.RAW_CONTACT_ID, id)
									.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactDetail)
									.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
									.build());
						}
					}
						
					// profile row holding the user id and the contact detail
					pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID, id)
							.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.m2syncadapter.profile")
							.withValue(ContactsContract.Data.DATA1, userId.toString())
							.withValue(ContactsContract.Data.DATA2, "")
							.withValue(ContactsContract.Data.DATA3, contactDetail)
							.build());
					
					// Checked only after all rows of this contact are queued, so a flush never
					// splits them.
					if (pendingOperations.size() > 400){
						applyPendingOperations(false);
					}
				} else {
					Logger.debug("NativeContactsSyncHandler:updateNativeAddressBook new contact so also creating raw contact");
					pendingRawContacts.add(contact.name);
					
					String displayName = contact.name;
					String contactDetail = contact.detail;
					int type = contact.type;
			
					// Position the raw-contact insert will take in the batch; the data rows below
					// refer to it by back-reference and receive the new raw contact id when the
					// batch runs. With 398 operations already queued, the raw contact sits at 398
					// and its name, phone and profile rows at 399 to 401.
					int firstOperationIndex = pendingOperations.size();
					
					pendingOperations.add(ContentProviderOperation
					        .newInsert(ContactsContract.RawContacts.CONTENT_URI)
					        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.m2.sync")
					        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, applicationContext.getString(Strings.ACCOUNT_NAME))
					        .build());
					
					if (displayName != null && displayName.contains("@") == false){
						pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,firstOperationIndex)
								.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
								.build());
					}
					
					if (contactDetail != null){
						if (contactDetail.contains("@")){
							pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
									firstOperationIndex)
									.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.Email.DATA, contactDetail)
									.build());
						} else {
							pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
									firstOperationIndex)
									.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactDetail)
									.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
									.build());
						}
					}
					
					// profile row holding the user id and the contact detail
					pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
							firstOperationIndex)
							.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.m2syncadapter.profile")
							.withValue(ContactsContract.Data.DATA1, userId.toString())
							.withValue(ContactsContract.Data.DATA2, "")
							.withValue(ContactsContract.Data.DATA3, contactDetail)
							.build());
					
					// Flushing only after the whole group keeps the back-references valid: in the
					// example above the size reaches 402, and all four operations go out in the
					// same batch.
					if (pendingOperations.size() > 400){
						applyPendingOperations(false);
					}
					
					// Only contacts that get a new raw contact are reported back to the caller.
					addedContacts.add(contact.name);
				}
			} else {
				Logger.debug("NativeContactsSyncHandler:updateNativeAddressBook adressBookContactDetail=" + adressBookContactDetail +  "alrady inside native AB so ignoring");
			}
		}
		return addedContacts;
	}

	/**
	 * Groups the hints by the device contact they match and queues one new raw contact per device
	 * contact, with rows for every hint that matched it. A hint matches only when its detail
	 * equals the native detail after Buddy.getCleanPhoneNumber; hints with an empty detail or user
	 * name are skipped. For example, hints 123 and 456 that both match contact 7 give one raw
	 * contact with two phone rows and two profile rows. Rows are only queued, so the caller must
	 * apply them.
	 */
	public final void addNewTeltelinContactsToNativeAB(ArrayList<ContactHint> newContacts) {
		// Holds the name plus cleaned detail of each native row already taken, so one native entry
		// is used by one hint only.
		HashSet<String> alreadyAdded = new HashSet<String>();
		// Maps contact id to an inner map of hint detail to ContactHint2; each inner map becomes
		// one raw contact.
		HashMap<Long, HashMap<String, ContactHint2>> addToAddressBook = new HashMap<Long, HashMap<String, ContactHint2>>();
		
		for (ContactHint hint: newContacts) {
			if (TextUtils.isEmpty(hint.getAdressBookContactDetail()) || TextUtils.isEmpty(hint.getUserId().getUserName())){
				Logger.info("NativeContactSyncHandler:updateNativeAddressBook got empty adressBookContactDetail for " + hint.getUserId());
				continue;
			}
			
			HashMap<Long, NativeContact> nativeNewContactsMap = queryContacts(hint.getAdressBookContactDetail());
			Logger.debug("NativeContactsSyncHandler:addNewTeltelinContactsToNativeAB hint.getAdressBookContactDetail()=" + hint.getAdressBookContactDetail());
			Collection<NativeContact> nativeNewContactsCollection = nativeNewContactsMap.values();
			for (NativeContact contact : nativeNewContactsCollection) {
				String contactDetail = Buddy.getCleanPhoneNumber(contact.detail);
				String userDetail = contact.name + contactDetail;
				if (alreadyAdded.contains(userDetail) == false){
					// A new inner map is stored back only when a hint is put into it, so ids with
					// no accepted match never get a raw contact.
					HashMap<String, ContactHint2> contactsMapForBuddy = addToAddressBook.get(contact.nativeId);
					if (contactsMapForBuddy == null){
						contactsMapForBuddy = new HashMap<String, ContactHint2>();
					}
					
					// The key check stops a repeated hint detail from replacing the first entry,
					// and the equality check drops lookup matches whose stored detail differs from
					// the hint after cleaning.
					if (contactsMapForBuddy.containsKey(hint.getAdressBookContactDetail()) == false
							&& hint.getAdressBookContactDetail().equals(Buddy.getCleanPhoneNumber(contact.detail))){
						alreadyAdded.add(userDetail);
						ContactHint2 nativeHint = new ContactHint2(this);
						nativeHint.profileName = contact.name;
						nativeHint.type = contact.type;						        	
						nativeHint.hint = hint;
					
						Logger.debug("NativeContactsSyncHandler:addNewTeltelinContactsToNativeAB hint.mContactProfileName=" + nativeHint.profileName + " nativeHint.mType=" + nativeHint.type);

						contactsMapForBuddy.put(hint.getAdressBookContactDetail(), nativeHint);
						addToAddressBook.put(contact.nativeId, contactsMapForBuddy);
					} else{
						Logger.debug("NativeContactsSyncHandler:addNewTeltelinContactsToNativeAB already added=" + contactsMapForBuddy.containsKey(hint.getAdressBookContactDetail()) +
								"GSMContact.getCleanPhoneNumber(contact.contactDetail)=" + Buddy.getCleanPhoneNumber(contact.detail) + 
								" contact.contactDetail=" + contact.detail + "hint.getAdressBookContactDetail()=" + hint.getAdressBookContactDetail());
					}
				}
			}
		}
			
		Collection<HashMap<String, ContactHint2>> nativeContactsCollection = addToAddressBook.values();
		// Each inner map is passed to addContact, which may flush once the 400-operation threshold
		// is crossed.
		for (HashMap<String, ContactHint2> contact : nativeContactsCollection) {
			addContact(TeltelinApplication.getInstance().getAppContext(), contact);
		}
	}

	/**
	 * Looks up device contacts by one detail: an @ selects the email lookup URI, anything else
	 * selects the phone lookup filter, and the detail is URI-encoded as a path segment. Returns a
	 * map of contact id to NativeContact, which is empty when nothing matches.
	 */
	public final HashMap<Long, NativeContact> queryContacts(String contactDetail) {
		HashMap<Long, NativeContact> nativeContacts = new HashMap<Long, NativeContact>();
		
		Uri adressBookLookupUri;
		if (contactDetail.contains("@")){
			adressBookLookupUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(contactDetail));
		} else {
			adressBookLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactDetail));
		}
		
		readContacts(nativeContacts, adressBookLookupUri);

		return nativeContacts;
	}
	
	/**
	 * Reads every row of the lookup into the map, one NativeContact per contact id; a later row
	 * with the same id replaces the earlier one, so a contact with two matching numbers keeps the
	 * last row's detail and type. Column names are chosen by testing the URI against the email
	 * lookup prefix, because the two lookups expose id, detail and type under different columns.
	 */
	private void readContacts(HashMap<Long, NativeContact> nativeContacts, Uri lookupUri){
		ContentResolver contentResolver = TeltelinApplication.getInstance().getContentResolver();
        final boolean isEmailLookup = lookupUri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI.toString());
        final String idColumn = isEmailLookup ? ContactsContract.CommonDataKinds.Email.CONTACT_ID : ContactsContract.PhoneLookup._ID;
        final String detailColumn = isEmailLookup ? ContactsContract.CommonDataKinds.Email.DATA : ContactsContract.PhoneLookup.NUMBER;
        final String typeColumn = isEmailLookup ? ContactsContract.CommonDataKinds.Email.TYPE : ContactsContract.PhoneLookup.TYPE;
        Cursor cursor = contentResolver.query(lookupUri, new String[] { idColumn, ContactsContract.PhoneLookup.DISPLAY_NAME, detailColumn, typeColumn, ContactsContract.Contacts.IN_VISIBLE_GROUP}, null, null, null);
        
        final int nameColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
        final int phoneNumberColumnIndex = cursor.getColumnIndex(detailColumn);
        final int phoneTypeColumIndex = cursor.getColumnIndex(typeColumn);
        final int idColumnIndex = cursor.getColumnIndex(idColumn);     
        int visibleColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.IN_VISIBLE_GROUP);
        
        while (cursor.moveToNext()) {
        	// IN_VISIBLE_GROUP is 1 only for contacts in a visible group; any other value counts
        	// as not visible.
        	final boolean isVisible = cursor.getInt(visibleColumnIndex) == 1;
        	final long nativeContactId = cursor.getLong(idColumnIndex);
        	final String name = cursor.getString(nameColumnIndex);
            final String contactDetail = cursor.getString(phoneNumberColumnIndex);
            final int type = cursor.getInt(phoneTypeColumIndex);
            
            // The same id column is read again; the SIM query below filters raw contacts by this
            // contact id.
            final long RawId = cursor.getLong(idColumnIndex);
            
            // look for a SIM raw contact belonging to this contact
            boolean isSimContact = false;
            // Runs once per matched row, and a single raw contact of that account type is enough
            // to mark the whole contact as a SIM contact.
            Cursor simCursor = TeltelinApplication.getInstance().getContentResolver().query(
            		ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {
                    		ContactsContract.RawContacts.CONTACT_ID,
                    		ContactsContract.RawContacts.ACCOUNT_TYPE
                    },
            		ContactsContract.RawContacts.CONTACT_ID+"="+RawId+" AND "
            				+ContactsContract.RawContacts.ACCOUNT_TYPE+" = '"+ "com.android.contacts.sim"
            				+"' ",
                    null, null);
            if (simCursor != null) {
            	if (simCursor.moveToNext()) {
            		isSimContact = true;
            	}
            	simCursor.close();
            } 

        	NativeContact nativeContact = new NativeContact(this, name, contactDetail, type, isSimContact, isVisible, nativeContactId);  
        	nativeContacts.put(nativeContactId, nativeContact);
        }

        // Closed only after the loop, because every row is read through this cursor.
        cursor.close();
	}

	/**
	 * Sends the whole queue to the contacts provider as one batch. Any exception is only logged,
	 * and the queue is cleared either way, so the operations of a failed batch are dropped rather
	 * than retried. pendingRawContacts is emptied only when the caller passes true; the automatic
	 * flushes in this class pass false.
	 */
	public final void applyPendingOperations(boolean clearPendingRawContacts) {
		try {
			TeltelinApplication.getInstance().getContentResolver().applyBatch(ContactsContract.AUTHORITY, pendingOperations);
		} catch (Exception e) {
            Logger.error("NativeContactsSyncHandler::addContact failed  " + e);
		}
		// Clearing here also resets the base for back-reference indexes, which the queueing
		// methods read from size() before adding their raw-contact insert.
		pendingOperations.clear();
		if (clearPendingRawContacts){
			pendingRawContacts.clear();
		}
        
	}
	
	/**
	 * Queues one raw contact in the sync account and, for each hint in the map, a name row
	 * (skipped for a null name or one with @), an email or phone row (skipped for a null detail)
	 * and a profile row, all pointing back at the raw contact's index in the batch.
	 */
	private void addContact(Context context, HashMap<String, ContactHint2> contactHints) { 
		// Put the data in the contacts provider
        int firstOperationIndex = pendingOperations.size();
        
        pendingOperations.add(ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.m2.sync")
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, context.getString(Strings.ACCOUNT_NAME))
                .build());
                
        Collection<ContactHint2> contacts = contactHints.values();
        
        for (ContactHint2 contact : contacts) {
        	String displayName = contact.profileName;
        	Logger.debug("NativeContactsSyncHandler:addContact displayName=" + displayName); 
	        	
	        	// The detail and user id come from the original hint, while the display name and
	        	// type come from the matched native row.
	        	String contactDetail = contact.hint.getAdressBookContactDetail();
	        	int type = contact.type;
	       	UserId userId = contact.hint.getUserId();		
	
	       	if (displayName != null && displayName.contains("@") == false){
				pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
						firstOperationIndex)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
						.build());
	       	}
	        
					
			if (contactDetail != null){
				if (contactDetail.contains("@")){
					pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
							firstOperationIndex)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Email.DATA, contactDetail)
							.build());
				} else {
					pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
							firstOperationIndex)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactDetail)
							.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
							.build());
				}
			}
			
			// profile row holding the user id and the contact detail
			pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
					firstOperationIndex)
					.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.m2syncadapter.profile")
					.withValue(ContactsContract.Data.DATA1, userId.toString())
					.withValue(ContactsContract.Data.DATA2, "")
					.withValue(ContactsContract.Data.DATA3, contactDetail)
					.build());
        }
        
        // Checked once, after the whole group is queued, so one raw contact and all its hint rows
        // stay in a single batch.
        if (pendingOperations.size() > 400){
        	applyPendingOperations(false);
		}
    }
	
	  /**
	    * Adds an operation deleting all raw contacts of the sync account type.
	    * @param operationList the list the operation is added to
	    */
	  private static void addDeleteAccountOperation(ArrayList<ContentProviderOperation> operationList){
		// The selection uses only the account type, so raw contacts of every account name with
		// this type are deleted, not just the one the constructor registered.
		String accountName = "com.m2.sync";
		String whereClause = ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
		// The delete URI carries CALLER_IS_SYNCADAPTER=true, which makes the provider remove the
		// rows outright instead of only flagging them as deleted.
		String[] whereArgs = new String[]{accountName};
		  // delete the raw contacts
		operationList.add( ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
	           .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
	           .build())
	           .withSelection(whereClause, whereArgs)
	           .build() );
	  }
	  
	  /**
	   * Deletes all raw contacts of the sync account type from the native contacts.
	   */
	  public static void clearHints() {
		  // Runs at once in its own batch, separate from pendingOperations; a failure is only
		  // logged.
		  Logger.debug("NativeContactsSyncHandler:clearHints" );
		  	ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();	        
		 	addDeleteAccountOperation(operationList);
		 	try {
				TeltelinApplication.getInstance().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
			} catch (Exception e) {
	            Logger.error("NativeContactsSyncHandler::clearHints failed to clearHints " + e);
			}
	  }
	  
	  /**
	   * Appends the same delete to pendingOperations, so it runs at the next apply after every
	   * operation already queued. That also removes raw contacts queued earlier in this account
	   * type, while inserts queued after this call are kept.
	   */
	  public final void queueClearAccount(){
		  addDeleteAccountOperation(pendingOperations);
	  }

}
