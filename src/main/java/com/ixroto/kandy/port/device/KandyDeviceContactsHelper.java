/*
 * Reads the device address book through the platform contacts provider and turns a chosen contact
 * into a saved vCard file. The nested Contacts and ContactsData classes hold provider URIs,
 * projections and per-column readers, which callers apply row by row to cursors from
 * queryAllContacts and queryAllContactsData. Every query goes through one private helper that uses
 * the application context's content resolver, so that context must exist before any call. The
 * photo and vCard lookups take a contact URI, close their own cursors and return null when nothing
 * is found. The vCard path writes its file under the chat service's media download directory.
 */
package com.ixroto.kandy.port.device;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.port.files.KandyFileSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class KandyDeviceContactsHelper {

    /**
     * Constants and readers for the aggregated contacts table; each reader needs a cursor
     * positioned on a row that includes the named column, since getColumnIndex yields -1 for a
     * missing column.
     */
    public static class Contacts {
        public static Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

        /**
         * The contact-list queries fetch only these three columns: id, lookup key and display
         * name.
         */
        public static String[] PROJECTION = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME
        };

        /**
         * Sorts the contact list alphabetically by display name, ascending.
         */
        public static String SORT = ContactsContract.Contacts.DISPLAY_NAME + " ASC";

        public static long get_Contact_ID(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        }

        public static String get_Contact_DISPLAY_NAME_PRIMARY(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
    }

    /**
     * Constants and readers for the per-field data table, where each row holds one field of one
     * contact and its MIME type says how the generic data columns are laid out.
     */
    public static class ContactsData {
        public static Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;

        /**
         * Callers must pass a non-null MIME type, because equals is called on it; the same holds
         * for the three checks below.
         */
        public static boolean isEmailType(String mimeType) {
            return mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        }

        public static boolean isOrganizationType(String mimeType) {
            return mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        }

        public static boolean isPhoneType(String mimeType) {
            return mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        }

        public static boolean isStructuredNameType(String mimeType) {
            return mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }

        public static long get_Contact_ID(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
        }

        public static String get_MIMETYPE(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
        }

        public static String get_Organization_TITLE(Cursor cursor) {
            return cursor
                    .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
        }

        /**
         * The company name is held in the organization row's main data column.
         */
        public static String get_Organization_COMPANY(Cursor cursor) {
            return cursor
                    .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
        }

        public static String get_Organization_DEPARTMENT(Cursor cursor) {
            return cursor
                    .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
        }

        public static String get_Organization_JOB_DESCRIPTION(Cursor cursor) {
            return cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION));
        }

        public static String get_EMAIL(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
        }

        /**
         * The type column is read as text and compared with the decimal form of each platform type
         * constant; home, mobile and work map to their own values, and null or any other code,
         * such as a custom type, yields OTHER.
         */
        public static KandyContactRecordType get_EMAIL_TYPE(Cursor cursor) {
            final String emailType = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
            if (emailType == null)
                return KandyContactRecordType.OTHER;
            else if (emailType.equals(String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_HOME)))
                return KandyContactRecordType.HOME;
            else if (emailType.equals(String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_MOBILE)))
                return KandyContactRecordType.MOBILE;
            else if (emailType.equals(String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK)))
                return KandyContactRecordType.WORK;
            else
                return KandyContactRecordType.OTHER;
        }
        /**
         * Only home and mobile get their own values here; a null type or any other code, work
         * included, yields OTHER.
         */
        public static KandyContactRecordType get_NUMBER_TYPE(Cursor cursor) {
            final String phoneType = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            if (phoneType == null)
                return KandyContactRecordType.OTHER;
            else if (phoneType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME)))
                return KandyContactRecordType.HOME;
            else if (phoneType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)))
                return KandyContactRecordType.MOBILE;
            else
                return KandyContactRecordType.OTHER;
        }

        public static String get_FAMILY_NAME(Cursor cursor) {
            return cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

        }

        public static String get_GIVEN_NAME(Cursor cursor) {
            return cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
        }

        public static String get_MIDDLE_NAME(Cursor cursor) {
            return cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
        }

        /**
         * Reads the first generic data column, which holds the number on a phone row; the constant
         * comes from the structured-name kind but names the same shared column.
         */
        public static String get_NUMBER(Cursor cursor) {
            return cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA1));
        }

    }

    /**
     * The returned cursor may be null; when it is not, the caller owns it and must close it.
     */
    private static Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder)
    {
        ContentResolver resolver = Kandy.getApplicationContext().getContentResolver();
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * With no filters given, only visible contacts that have at least one phone number are listed.
     */
    public static Cursor queryAllContacts() {
        return queryAllContacts(new KandyDeviceContactsFilter[]{KandyDeviceContactsFilter.HAS_PHONE_NUMBER});
    }

    /**
     * Builds the WHERE clause by appending one condition and a trailing joiner per filter, then
     * cuts the final joiner; HAS_PHONE_NUMBER and IS_FAVORITE give in_visible_group > 0 AND
     * has_phone_number > 0 AND starred > 0, and a null array leaves only the visible-group
     * condition.
     */
    public static Cursor queryAllContacts(KandyDeviceContactsFilter[] filters) {
        // show only contacts group are visible.
        String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP + " > 0";

        // if filters exist, add additional selection...
        if (filters != null) {
            // The joiner goes on before the loop so each filter clause can simply append after it;
            // an empty array leaves only this joiner, which the trim below removes.
            selection += " AND "; // in any case add " AND " at the end of above initiated selection..
            for (KandyDeviceContactsFilter filter : filters) {
                // ALL anywhere in the array replaces everything built so far with the
                // visible-group condition alone and ends the loop; its trailing space means the
                // trim below does not fire.
                if (KandyDeviceContactsFilter.ALL.equals(filter)) { // shortcut for All..
                    selection = ContactsContract.Contacts.IN_VISIBLE_GROUP + " > 0 ";
                    break;
                }
                // A filter with no case here adds nothing to the clause.
                switch (filter) {
                    case HAS_PHONE_NUMBER:
                        selection += ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0 AND ";
                        break;
                    case IS_FAVORITE:
                        selection += ContactsContract.Contacts.STARRED + " > 0 AND ";
                        break;
                }
            }

            // need to remove last " AND "..
            if (selection != null && TextUtils.isEmpty(selection) == false && selection.endsWith(" AND ")) {
                StringBuilder sb = new StringBuilder(selection);
                // Only the last joiner is cut, so the joiners between clauses stay in place.
                int lastIndexOfAND = selection.lastIndexOf(" AND "); 
                sb.replace(lastIndexOfAND, lastIndexOfAND + " AND ".length(), "");
                selection = sb.toString();
            }
        }

        // Results use the id, lookup key and display name projection and are sorted by display
        // name.
        return queryContacts(Contacts.PROJECTION, selection, null);
    }

    private static Cursor queryContacts(String[] projection, String selection,
            String[] selectionArgs) {
        return query(Contacts.CONTENT_URI, projection, selection, selectionArgs, Contacts.SORT);
    }

    /**
     * Fetches every data row of every contact with no selection, including the ids, the MIME type
     * and all fifteen generic data columns, so the ContactsData readers can read any field kind
     * from one cursor.
     */
    public static Cursor queryAllContactsData() {
        return queryAllContactsData(new String[] { "_id", "contact_id", "raw_contact_id", "mimetype", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10", "data11", "data12", "data13", "data14", "data15" }, null, null);
    }

    private static Cursor queryAllContactsData(String[] projection, String selection,
            String[] selectionArgs) {
        // No sort order is passed, so rows come back in the provider's default order.
        return query(ContactsData.CONTENT_URI, projection, selection, selectionArgs, null);
    }

    /**
     * Queries the photo for the contact with the given contact URI. Returns null if no photo row
     * is found.
     */
    public static Uri queryContactPhoto(Uri dbContactUri) {
        // Stays null unless a photo row is found.
        Uri photoUri = null;

        // Appending the photo sub-directory to the contact URI addresses that contact's photo row.
        final Uri photoURI = Uri.withAppendedPath(dbContactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        final Cursor c = Kandy.getApplicationContext().getContentResolver().query(
                photoURI,
                new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO_URI },
                null, null, null);

        // The cursor is closed on both branches, including when the query returns an empty cursor.
        if (c != null && c.moveToFirst())
        {
            try {
                c.moveToFirst();
                // Column 0 is the photo URI, the only column in the projection.
                final String strPhotoURI = c.getString(0);
                photoUri = Uri.parse(strPhotoURI);
            }
            finally {
                c.close();
            }
        }
        else if (c != null)
            c.close();
        return photoUri;
    }

    /**
     * Queries the vCard for the contact with the given contact URI and saves it to a file. If no
     * vCard can be read, null is returned.
     */
    public static Uri queryContactVcard(Uri dbContactUri, String fileUUID) {
        // Stays null unless the vCard from one row is read and saved.
        Uri retUri = null;
        // A null projection asks for all columns, so the lookup key and display name are available
        // below.
        final Cursor c = Kandy.getApplicationContext().getContentResolver().query(
                dbContactUri,
                null, null, null, null);

        if (c != null && c.moveToFirst())
        {
            try {
                // Rows are tried in order until one vCard is saved; if reading or saving fails on
                // a row, the error is logged and the next row is tried.
                do
                {
                    // Retrieve the contact's lookup key and display name
                    String lookupKey =
                            c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    String displayName =
                            c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // Get an input stream directly to the vCard in the Contacts Provider
                    final Uri lookupContactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                    AssetFileDescriptor vcard;
                    // The vCard is opened by the row's lookup key under the provider's vCard URI.
                    try {
                        vcard = Kandy.getApplicationContext().getContentResolver()
                            .openAssetFileDescriptor(lookupContactUri, "r");
                        byte[] vcardBytes;
                        try {
                            FileInputStream fis = vcard.createInputStream();

                            // Read the whole vCard until the end of the stream.
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // Reads in 8 KB chunks until read returns -1; a 20480-byte vCard takes
                            // reads of 8192, 8192 and 4096 bytes before the end of the stream.
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = fis.read(buffer)) != -1)
                                out.write(buffer, 0, n);
                            vcardBytes = out.toByteArray();
                        } finally {
                            // Closing the descriptor in finally releases it even when reading
                            // throws.
                            vcard.close();
                        }
                        // A contact with no display name is saved under the caller's file id
                        // instead.
                        if (displayName == null)
                            displayName = fileUUID; // fall back to the given file name
                        retUri = saveContactVcard(vcardBytes, displayName);
                        // Stops after the first saved vCard, so at most one file is written per
                        // call.
                        break;

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } while (c.moveToNext());
            }
            finally {
                // The contacts cursor is closed however the loop ends, including after the break.
                c.close();
            }
        }
        else if (c != null)
            c.close();
        return retUri;
    }

    /**
     * Writes the vCard bytes as a .vcf file in the contact media folder under the chat download
     * directory and returns the URI that the file-system helper gives back; an IOException reaches
     * queryContactVcard, which catches it.
     */
    private static Uri saveContactVcard(byte[] vcardBytes, String filePath) throws IOException {
        String downloadPath = KandyCore.getInstance().getRouting().getChatService().getSettings().getDownloadMediaPath().getAbsolutePath();
        // The name is made into a single path component before the extension is added, so a
        // display name like A/B becomes A_B.vcf.
        String fileName = toFileNameComponent(filePath) + ".vcf";

        // The media type name is lowercased with a fixed locale, so the folder segment, contact,
        // does not change with the device language.
        return KandyFileSystem.saveFile(
                KandyFileSystem.createDefaultUploadPath(downloadPath, KandyMessageMediaItemType.CONTACT.name().toLowerCase(Locale.ENGLISH), fileName),
                vcardBytes);
    }

    private static String toFileNameComponent(String name) {
        // Replaces the platform separator and both slash characters with underscores so the name
        // stays one path component; for example, A\B/C becomes A_B_C.
        return name.replace(File.separatorChar, '_').replace('/', '_').replace('\\', '_');
    }
}
