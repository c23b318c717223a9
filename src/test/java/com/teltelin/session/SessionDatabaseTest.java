/*
 * Exercises the session database through the application. Tables are looked up by name, and an
 * unknown name yields null. A saved contact is read back through the alien contacts hash and by
 * phone number. Favourites are added and cleared. The country table is filled at creation. A
 * database marked as version 21 comes back at version 22 with its contacts.
 */
package com.teltelin.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltelin.Buddy;
import com.teltelin.BuddyInfo;
import com.teltelin.BuddyNameType;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.callhistory.CallSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionDatabaseTest {

	@Test
	public void storesAndReadsContactsAndFavourites() {
		TeltelinApplication app = TeltelinApplication.getInstance();
		app.refreshAlienContactsHash();
		SessionDatabase db = app.getDatabase();
		assertNull(db.getTable("No_Such_Table"));

		ContactsTable2 contacts = (ContactsTable2) db.getTable("Teltelin_Contacts_Table");
		BuddyInfo alien = new BuddyInfo(-5, "Alice", BuddyNameType.DISPLAY_NAME, "+15550001", true);
		alien.setUserId(new UserId("alice", TServiceId.EOFServiceId));
		contacts.saveContact(alien);

		// The hash is read only after this update, which takes in the contact saved just above.
		app.updateAlienContactsHash(true);
		Buddy read = app.getAlienContactsHash().get("alice");
		assertEquals(-5, read.getContactId());
		assertEquals("Alice", read.getName());
		assertEquals(CallSource.ALIEN, read.getSource());
		// The lookup by number reaches the same contact id, -5, as the hash.
		assertEquals(read.getContactId(), contacts.findByNumber("+15550001").getContactId());

		FavoritesTable favorites = (FavoritesTable) db.getTable("Favorites_Table");
		favorites.add(new Buddy(7, "Bob", BuddyNameType.DISPLAY_NAME, "+15550002", false));
		assertTrue(favorites.contains(7));
		assertEquals("Bob", favorites.getFavorites().get(0).getName());
		app.clearFavoritesTable();
		// Clearing goes through the application, yet the same table object no longer reports the
		// favourite.
		assertFalse(favorites.contains(7));

		// The countries resource is loaded when the database is created.
		Country uk = ((CountryTable) db.getTable("COUNTRY")).findCountryByNumber("+441234567");
		assertEquals("GB", uk.isoCode);
	}

	/** A user with contacts on a database of version 21 updates the app: the contact is still there. */
	@Test
	public void upgradeFromVersion21KeepsContacts() {
		TeltelinApplication app = TeltelinApplication.getInstance();
		app.refreshAlienContactsHash();
		SessionDatabase db = app.getDatabase();
		ContactsTable2 contacts = (ContactsTable2) db.getTable("Teltelin_Contacts_Table");
		BuddyInfo carol = new BuddyInfo(-6, "Carol", BuddyNameType.DISPLAY_NAME, "+15550003", true);
		carol.setUserId(new UserId("carol", TServiceId.EOFServiceId));
		contacts.saveContact(carol);

		// Stamping the open file with version 21 and closing it makes the next open see an older
		// schema.
		db.getWritableDatabase().setVersion(21);
		db.close();
		// This query runs after the close, so the carol row it finds is read from the reopened
		// database.
		assertEquals(1, contacts.getContacts("Carol", false, CallSource.ALIEN).size());
		// The reopened database reports 22, so the 21 stamp was replaced on opening.
		assertEquals(22, db.getReadableDatabase().getVersion());
	}
}
