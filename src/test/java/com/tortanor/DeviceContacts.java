/*
 * Backs the contacts authority for a Robolectric run with an in-memory SQLite database. It holds
 * two tables, raw_contacts and data, and two views: one adds contact id, account, visibility and
 * display name to data rows, and one groups raw contacts into contacts. Queries are routed by
 * their first path segment, and phone lookup is answered in code with PhoneNumberUtils.compare.
 * add goes through the provider's own insert, so the name-based join applies, and registers a
 * vCard stream for the resulting contact. setUp must run first so onCreate has built the schema.
 */
package com.tortanor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The device's contacts provider for a run (Robolectric has none): raw contacts and their data rows
 * in SQLite, read through the views the app queries (contacts, data, phones, raw contacts, phone
 * lookup). A raw contact whose name is an existing contact's joins that contact, as the platform
 * aggregates the rows a sync account adds.
 */
public final class DeviceContacts extends ContentProvider {
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    /**
     * Display name of the contact a row belongs to: the name data of the lowest-id raw contact in
     * that contact, so a raw contact joined by name shows the first one's name.
     */
    private static final String CONTACT_NAME = "(SELECT n.data1 FROM data n JOIN raw_contacts o ON n.raw_contact_id = o._id"
            + " WHERE o.contact_id = r.contact_id AND n.mimetype = '" + NAME + "' ORDER BY o._id LIMIT 1)";
    /**
     * Created in onCreate; every query, insert, delete and update below uses it.
     */
    private SQLiteDatabase db;

    /** Registers the provider for the run and returns it. */
    public static DeviceContacts setUp() {
        // Robolectric creates the provider, calls onCreate and registers it under the contacts
        // authority.
        return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with a name and a mobile number; returns its contact id. */
    public long add(String name, String number) {
        // Empty values create a raw contact that starts as its own contact.
        long raw = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        data(raw, NAME, name, null);
        // data2 "2" is the mobile phone type.
        data(raw, PHONE, number, "2");
        // Read after the name row is inserted, so a raw contact joined to an existing contact by
        // name returns that contact's id.
        long contact = contactOf(raw);
        Uri card = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, String.valueOf(contact));
        // The supplier builds the card when the stream is opened, from the rows present at that
        // time.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(card,
                () -> new ByteArrayInputStream(card(contact)));
        return contact;
    }

    /** Takes the contact out of every visible group (a contact of a hidden group or account). */
    public void hide(long contact) {
        // Clears the flag on every raw contact of the contact, because view_contacts takes the
        // maximum flag over them.
        db.execSQL("UPDATE raw_contacts SET in_visible_group = 0 WHERE contact_id = ?", new Object[] { contact });
    }

    private void data(long raw, String mimetype, String data1, String data2) {
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", raw);
        values.put("mimetype", mimetype);
        values.put("data1", data1);
        values.put("data2", data2);
        insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private long contactOf(long raw) {
        try (Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id = ?", new String[] { String.valueOf(raw) })) {
            // Gives -1 when no raw contact has that id.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider instance starts empty.
        db = SQLiteDatabase.create(null);
        // in_visible_group defaults to 1, so contacts stay visible until hide clears the flag.
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT, deleted INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT,"
                + " data4 TEXT, data5 TEXT, is_primary INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_type AS account_type, r.account_name AS account_name, "
                + CONTACT_NAME + " AS display_name, r.in_visible_group AS in_visible_group FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id");
        // One row per contact id: a contact is visible if any of its raw contacts is, and every
        // contact reports a phone number, no star and no photo.
        db.execSQL("CREATE VIEW view_contacts AS SELECT r.contact_id AS _id, " + CONTACT_NAME + " AS display_name, MAX(r.in_visible_group) AS in_visible_group,"
                + " 1 AS has_phone_number, 0 AS starred, NULL AS data15, NULL AS photo_id, NULL AS photo_uri, NULL AS photo_thumb_uri, r.contact_id AS lookup"
                + " FROM raw_contacts r GROUP BY r.contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A URI without path segments gets an empty first segment and so falls through to the
        // empty cursor.
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        String table;
        if ("phone_lookup".equals(first)) {
            // The number to look up is the last path segment.
            return lookup(uri.getLastPathSegment(), projection);
        } else if ("raw_contacts".equals(first)) {
            table = "raw_contacts";
        } else if ("contacts".equals(first)) {
            table = "view_contacts";
            selection = byId(uri, selection);
        } else if ("data".equals(first)) {
            table = "view_data";
            // data/<id> selects one row. data/phones selects phone rows, and any other second
            // segment selects email rows. The caller's selection is kept in parentheses.
            if (uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1).matches("[0-9]+")) {
                selection = byId(uri, selection);
            } else if (uri.getPathSegments().size() > 1) {
                String kind = "phones".equals(uri.getPathSegments().get(1)) ? PHONE : ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
                selection = "mimetype = '" + kind + "'" + (selection == null ? "" : " AND (" + selection + ")");
            }
        } else {
            // Unknown paths answer an empty cursor with the requested columns, or with just _id.
            return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
        }
        return db.query(table, projection, selection, args, null, null, order);
    }

    private static String byId(Uri uri, String selection) {
        // Only a numeric second segment adds an id filter: contacts/12 with selection "x" gives
        // "_id = 12 AND (x)", and contacts/12 with no selection gives "_id = 12".
        if (uri.getPathSegments().size() < 2 || !uri.getPathSegments().get(1).matches("[0-9]+")) {
            return selection;
        }
        String id = "_id = " + uri.getPathSegments().get(1);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    /** ContactsContract.PhoneLookup: the contacts with a number equal to the given one. */
    private Cursor lookup(String number, String[] projection) {
        String[] columns = projection == null ? new String[] { "_id", "display_name", "number", "type" } : projection;
        MatrixCursor found = new MatrixCursor(columns);
        // Phone rows of the one excluded account type are left out, so lookup does not find
        // numbers that account added.
        try (Cursor c = db.rawQuery("SELECT contact_id, display_name, data1, data2 FROM view_data WHERE mimetype = ? AND (account_type IS NULL"
                + " OR account_type != 'com.m2.sync')", new String[] { PHONE })) {
            while (c.moveToNext()) {
                // Comparison goes through PhoneNumberUtils.compare rather than string equality, so
                // differently formatted forms of a number can match.
                if (PhoneNumberUtils.compare(number, c.getString(2))) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        String column = columns[i];
                        // Each requested column is filled from the row. _id and contact_id get the
                        // contact id, and display_name, number and type come from the data.
                        // in_visible_group is always 1 and any other column is null.
                        row[i] = "_id".equals(column) || "contact_id".equals(column) ? c.getLong(0) : "display_name".equals(column) ? c.getString(1)
                                : "number".equals(column) ? c.getString(2) : "type".equals(column) ? c.getString(3)
                                : "in_visible_group".equals(column) ? 1 : null;
                    }
                    found.addRow(row);
                }
            }
        }
        return found;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String first = uri.getPathSegments().get(0);
        if ("raw_contacts".equals(first)) {
            // The account_type null-column hack lets empty values still insert a row.
            long raw = db.insert("raw_contacts", "account_type", values);
            // Each raw contact starts as its own contact, with contact id equal to its raw id.
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { raw });
            return ContentUris.withAppendedId(uri, raw);
        } else if ("data".equals(first)) {
            long id = db.insert("data", null, values);
            // Only name rows trigger the join. COALESCE keeps the row's own contact id when no
            // other raw contact has the name, and among several the lowest raw id wins.
            if (NAME.equals(values.getAsString("mimetype"))) {
                // joins the contact of the same name
                db.execSQL("UPDATE raw_contacts SET contact_id = COALESCE((SELECT r.contact_id FROM raw_contacts r JOIN data n ON n.raw_contact_id = r._id"
                        + " WHERE n.mimetype = ? AND n.data1 = ? AND r._id != ? ORDER BY r._id LIMIT 1), contact_id) WHERE _id = ?",
                        new Object[] { NAME, values.getAsString("data1"), values.getAsLong("raw_contact_id"), values.getAsLong("raw_contact_id") });
            }
            return ContentUris.withAppendedId(uri, id);
        }
        // Other paths insert nothing and return the URI as given.
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String first = uri.getPathSegments().get(0);
        if ("raw_contacts".equals(first)) {
            // A null selection matches and deletes every raw contact.
            String where = selection == null ? "1" : selection;
            // Data rows are deleted first, while the subquery can still find their raw contacts.
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where + ")", args);
            return db.delete("raw_contacts", where, args);
        } else if ("contacts".equals(first)) {
            // contacts/<id> removes every raw contact aggregated into that contact, together with
            // its data rows.
            String where = "contact_id = " + ContentUris.parseId(uri);
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where + ")", null);
            return db.delete("raw_contacts", where, null);
        } else if ("data".equals(first)) {
            return db.delete("data", selection, args);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Only data rows can be updated; other paths report 0 rows changed.
        return "data".equals(uri.getPathSegments().get(0)) ? db.update("data", values, selection, args) : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** contacts/as_vcard/LOOKUP: the contact's card (name and numbers), as the platform exports it. */
    private byte[] card(long contact) {
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        try (Cursor c = db.rawQuery("SELECT mimetype, data1 FROM view_data WHERE contact_id = ? ORDER BY _id",
                new String[] { String.valueOf(contact) })) {
            while (c.moveToNext()) {
                // Name rows become FN lines and every other row becomes a cell TEL line, in
                // insertion order.
                card.append(NAME.equals(c.getString(0)) ? "FN:" : "TEL;TYPE=CELL:").append(c.getString(1)).append("\r\n");
            }
        }
        return card.append("END:VCARD\r\n").toString().getBytes(StandardCharsets.UTF_8);
    }
}
