/*
 * Contact event of type MVAS_CALL. Its saveContactId resolves a user id to a contact id and
 * records it under the "ContactId" key of the inherited contentValues.
 */
package com.teltelin.event;

import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.session.ContactsTable2;

public final class MvasCall extends ContactEvent {

	@Override
	public final void saveContactId(UserId uid) {
		// The table is fetched by name from the application database and cast, so the registered
		// table must be a ContactsTable2.
		ContactsTable2 contacts = (ContactsTable2) TeltelinApplication.getInstance().getDatabase().getTable("Teltelin_Contacts_Table");
		long contactId = contacts.getContactId(uid);
		// The id is boxed as a Long before it is stored under "ContactId".
		contentValues.put("ContactId", Long.valueOf(contactId));
	}

	@Override
	public final EventType getEventType() {
		return EventType.MVAS_CALL;
	}

}
