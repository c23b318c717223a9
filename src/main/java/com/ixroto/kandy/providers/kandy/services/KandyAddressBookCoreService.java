package com.ixroto.kandy.providers.kandy.services;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactParams;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter;
import com.ixroto.kandy.api.services.addressbook.KandyEmailContactRecord;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.common.KandyContact;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.addressbook.KandyBaseAddressBookCoreService;
import com.ixroto.kandy.core.services.addressbook.cb.KandyContactResponseHandler;
import com.ixroto.kandy.core.services.addressbook.cb.KandyDomainAddressBookHandler;
import com.ixroto.kandy.core.services.addressbook.cb.KandyGetAddressBookHandler;
import com.ixroto.kandy.core.services.addressbook.cb.KandyGetAddressBookListener;
import com.ixroto.kandy.core.services.addressbook.cb.KandyPersonalAddressBookHandler;
import com.ixroto.kandy.core.services.addressbook.model.KandyAddressBookUploadPersonalParams;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.base.KandyResponseHandler;
import com.ixroto.kandy.core.services.base.KandyServicesPathBuilder;
import com.ixroto.kandy.port.device.KandyDeviceContactsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The actual access to AddressBook services (CORE).
 */


public class KandyAddressBookCoreService extends KandyBaseAddressBookCoreService {

    private static final String TAG = KandyAddressBookCoreService.class.getSimpleName();

    /**
     * Query parameter names for the domain directory searches; the case flag is sent below as "1"
     * or "0", never as true or false.
     */
    private static final String SEARCH_STRING_KEY = "search_string";
    private static final String SEARCH_CASE_SENSITIVE = "case_sensitive";

    /**
     * Which of these two paths is used depends on which access token is found. The domain one is
     * the REST version prefix followed by "/domains/directories/native".
     */
    private static final String GET_DOMAIN_ADDRESSBOOK_TOKEN_DOMAIN =
            KandyConfig.KANDY_REST_API_VERSION
            + "/domains/directories/native";

    private static final String GET_DOMAIN_ADDRESSBOOK_TOKEN_USER =
            KandyConfig.KANDY_REST_API_VERSION
            + "/users/directories/native";

    /**
     * The four search paths share the "/domains/directories/native" root. getQueryServiceByFilter
     * picks one per filter and falls back to the general search.
     */
    private static final String GET_DOMAIN_DIRECTORY_GENERAL =
            KandyConfig.KANDY_REST_API_VERSION
            + "/domains/directories/native/search";

    private static final String GET_DOMAIN_DIRECTORY_PHONE =
            KandyConfig.KANDY_REST_API_VERSION
            + "/domains/directories/native/searches/phone_number";

    private static final String GET_DOMAIN_DIRECTORY_NAME =
            KandyConfig.KANDY_REST_API_VERSION
            + "/domains/directories/native/searches/name";

    private static final String GET_DOMAIN_DIRECTORY_USERID =
            KandyConfig.KANDY_REST_API_VERSION
            + "/domains/directories/native/searches/user_id";

    /**
     * The hints path is read by getDeviceAddressBook and the upload path is written by
     * uploadDeviceAddressBook; both send the device ID as a query parameter.
     */
    private static final String GET_DEVICE_AB_HINTS_PATH =
            KandyConfig.KANDY_REST_API_VERSION
            + "/devices/addressbooks/hints";

    private static final String UPLOAD_DEVICE_AB_PATH =
            KandyConfig.KANDY_REST_API_VERSION
            + "/devices/addressbooks";

    // Private constructor to disable the new option.
    private KandyAddressBookCoreService() {
        // Only getInstance reaches this, so at most one instance exists per class loader.
        KandyLog.d(TAG, "initialize " + TAG);
    }

    // Create one static instance of the object.
    private static KandyAddressBookCoreService sInstance = null;

    /**
     * Gets the single instance of KandyAddressBookCoreService.
     *
     * @return single instance of KandyAddressBookCoreService
     */
    public static synchronized KandyAddressBookCoreService getInstance() {
        // Synchronized so that two threads calling at once cannot both see null and build two
        // instances.
        if (null == sInstance) {
            sInstance = new KandyAddressBookCoreService();
        }
        return sInstance;
    }

    /**
     * Gets the path of the user's personal address book.
     *
     * @return the personal address book path
     */
    private String getPersonalAddressBookPath() {
        // Built again on every call. The segment order is the REST version prefix, then users,
        // address books and personal.
        KandyServicesPathBuilder builder = new KandyServicesPathBuilder();
        builder.withKandyRestAPIVersion().withUsers().withAddressBooks().withPersonal();
        return builder.build();
    }

    /*
     * (non-Javadoc)
     * @see com.ixroto.kandy.core.services.addressbook.KandyBaseAddressBookCoreService#getBaseURL()
     */
    @Override
    public String getBaseURL() {
        // Read from the global settings on every call, so a host change applies to later requests.
        return KandyGlobalSettings.getInstance().getKandyHostURL();
    }

    /*
     * (non-Javadoc)
     * @see com.ixroto.kandy.core.services.addressbook.KandyBaseAddressBookCoreService#getPersonalAddressBook(com.ixroto.kandy.api.services.addressbook.KandyContactsListener)
     */
    @Override
    public void getPersonalAddressBook(final KandyContactsListener listener) {
        // Get the user access token
        final String userAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        // Check if access token is invalid
        if (null == userAccessToken) {
            // Only a null token is rejected here; an empty string still goes on to the request. On
            // failure no request is sent and the listener gets 510. With a null listener the
            // failure is only logged.
            KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
            // Check if listener is null
            if (null != listener) {
                // Notify the listener of an invalid access token
                listener.onRequestFailed(510, "invalid access token");
            }
        } else {
            // Prepare query with access token
            HttpQuery query = KandyAccessTokenHelper.createQuery(userAccessToken);
            // Send async get request
            HttpRequestHelper.getAsync(getBaseURL(),
                    getPersonalAddressBookPath(),
                    query, null, new KandyPersonalAddressBookHandler(listener));
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixroto.kandy.core.services.addressbook.KandyBaseAddressBookCoreService#addContactToPersonalAddressBook(com.ixroto.kandy.api.services.addressbook.KandyContactParams, com.ixroto.kandy.api.services.addressbook.KandyContactListener)
     */
    @Override
    public void addContactToPersonalAddressBook(final KandyContactParams contactParams, final KandyContactListener listener) {
        // Get the user access token
        final String userAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        // Check if access token is invalid
        if (null == userAccessToken) {
            // Same token rule as getPersonalAddressBook. Once a token exists, contactParams must
            // not be null, since toJson is called on it to build the request body.
            KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
            // Check if listener is null
            if (null != listener) {
                // Notify the listener of an invalid access token
                listener.onRequestFailed(510, "invalid access token");
            }
        } else {
            // Prepare query with access token
            HttpQuery query = KandyAccessTokenHelper.createQuery(userAccessToken);
            // Send async post request
            HttpRequestHelper.postAsync(getBaseURL(),
                    getPersonalAddressBookPath(),
                    query, contactParams.toJson(),
                    new KandyContactResponseHandler(listener));
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixroto.kandy.core.services.addressbook.KandyBaseAddressBookCoreService#removePersonalAddressBookContact(String, com.ixroto.kandy.api.services.common.KandyResponseListener)
     */
    @Override
    public void removePersonalAddressBookContact(final String kandyContactId, final KandyResponseListener listener) {
        // Get the user access token
        final String userAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        // Check if access token is invalid
        if (null == userAccessToken) {
            KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
            // Check if listener is null
            if (null != listener) {
                // Notify the listener of an invalid access token
                listener.onRequestFailed(510, "invalid access token");
            }
        } else {
            // Prepare query with access token
            final HttpQuery query = KandyAccessTokenHelper.createQuery(userAccessToken);
            // The contact to delete is named only by this query parameter; the delete request has
            // no body.
            query.add("contact_id", kandyContactId);
            // Send async delete request
            HttpRequestHelper.deleteAsync(getBaseURL(),
                    getPersonalAddressBookPath(),
                    query,
                    null,
                    new KandyResponseHandler(listener));
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixroto.kandy.core.services.addressbook.KandyBaseAddressBookCoreService#getDomainDirectoryContacts(KandyContactsListener listener)
     */
    @Override
    public void getDomainDirectoryContacts(final KandyContactsListener listener) {

        // A domain token is preferred over a user token, and each selects its own path. The same
        // call therefore goes to "/domains/..." or "/users/..." depending on which token is
        // present.
        KandyLog.d(TAG, "getDomainContacts: ");
        // Invalidate token string
        String accessTokenForRequest = null;
        // Invalidate request path
        String path = null;

        // Get access token of a domain from KandyCore
        String domainAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.DOMAIN);
        // Get access token of an user from KandyCore
        String userAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        // Unlike the other methods, this one treats both null and empty tokens as missing;
        // TextUtils.isEmpty alone already covers null.
        if (null != domainAccessToken && !TextUtils.isEmpty(domainAccessToken)) {
            // Domain access token is valid
            path = GET_DOMAIN_ADDRESSBOOK_TOKEN_DOMAIN;
            // Assign domain access token to query
            accessTokenForRequest = domainAccessToken;
        } else if (null != userAccessToken && !TextUtils.isEmpty(userAccessToken)) {
            // User access token is valid
            path = GET_DOMAIN_ADDRESSBOOK_TOKEN_USER;
            // Assign valid access token
            accessTokenForRequest = userAccessToken;
        } else {
            // Both tokens are invalid
            if (null != listener) {
                // Notify with failure
                listener.onRequestFailed(510, "invalid access token");
            }
            // There is no valid access token in KandyCore
            return;
        }
        // Prepare query with access token
        HttpQuery query = KandyAccessTokenHelper.createQuery(accessTokenForRequest);
        // Perform an Async GET request.
        HttpRequestHelper.getAsync(getBaseURL(),
                path,
                query,
                null,
                new KandyDomainAddressBookHandler(listener));
    }

    /*
     * (non-Javadoc)
     * @see com.ixroto.kandy.core.services.addressbook.KandyBaseAddressBookCoreService#getFilteredDomainDirectoryContacts(com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter, boolean, java.lang.String, com.ixroto.kandy.api.services.addressbook.KandyContactsListener)
     */
    @Override
    public void getFilteredDomainDirectoryContacts(KandyDomainContactFilter filter, boolean caseSensetive, String searchString, final KandyContactsListener listener) {
        KandyLog.d(TAG, "getDomainDirectory: ");

        // A null search string fails with 60000 before any token lookup. An empty string is
        // allowed through and sent as is.
        if (searchString == null) {
            if (null != listener) {
                listener.onRequestFailed(60000, "Search string is null");
            }
            return;
        }

        // Get the domain access token
        final String userAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.DOMAIN);
        // Check if access token is invalid
        if (null == userAccessToken) {
            // Only the domain token is used for searches, and the user token is not tried as a
            // fallback. A session holding only a user token therefore gets 510 here.
            KandyLog.e(TAG, "getDomainContacts:  invalid accessToken");
            // Check if listener is null
            if (null != listener) {
                // Notify the listener of an invalid access token
                listener.onRequestFailed(510, "invalid access token");
            }

        } else {
            // Prepare query with access token
            HttpQuery query = KandyAccessTokenHelper.createQuery(userAccessToken);
            // Add search string to query.
            query.add(SEARCH_STRING_KEY, searchString);
            // Add flag for case sensitive to query.
            query.add(SEARCH_CASE_SENSITIVE, caseSensetive ? "1" : "0");
            // Get request path
            String path = getQueryServiceByFilter(filter);
            // Send async get request
            HttpRequestHelper.getAsync(getBaseURL(),
                    path,
                    query, null, new KandyDomainAddressBookHandler(listener));
        }
    }

    /**
     * Gets the domain directory search path for the given filter.
     *
     * @param filter the domain contact filter
     * @return the search path
     */
    private static String getQueryServiceByFilter(KandyDomainContactFilter filter) {
        // filter must not be null, because a switch on a null enum throws NullPointerException.
        // ALL and any value not listed map to the general search path.
        String result;
        switch (filter) {
            case FIRST_AND_LAST_NAME:
                result = GET_DOMAIN_DIRECTORY_NAME;
                break;
            case USER_ID:
                result = GET_DOMAIN_DIRECTORY_USERID;
                break;
            case PHONE:
                result = GET_DOMAIN_DIRECTORY_PHONE;
                break;
            case ALL:
            default:
                result = GET_DOMAIN_DIRECTORY_GENERAL;
                break;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.ixroto.kandy.core.services.addressbook.KandyBaseAddressBookCoreService#getDeviceAddressBook(com.ixroto.kandy.core.services.addressbook.cb.KandyGetAddressBookListener)
     */
    @Override
    public void getDeviceAddressBook(final KandyGetAddressBookListener listener) {
        // Get the user access token
        final String userAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        // Check if access token is invalid
        if (null == userAccessToken) {
            // The token is checked before the device ID. A missing token reports 510, a missing
            // device ID reports 501, and in neither case is a request sent.
            KandyLog.e(TAG, "getDeviceAddressBook:  invalid accessToken");
            // Check if listener is null
            if (null != listener) {
                // Notify the listener of an invalid access token
                listener.onRequestFailed(510, "invalid access token");
            }
        } else {
            // Get the user device ID
            final String deviceID = KandyCore.getInstance().getSession().getKandyUser().getKandyDeviceId();
            // Check if device ID is invalid
            if (null == deviceID) {
                KandyLog.e(TAG, "uploadDeviceAddressBook:  invalid device ID");
                // Check if listener is null
                if (null != listener) {
                    // Notify the listener of an invalid device ID
                    listener.onRequestFailed(501, "invalid device ID");
                }
            } else {
                // Prepare query with access token
                HttpQuery query = KandyAccessTokenHelper.createQuery(userAccessToken);
                // Hints are requested for this device ID only.
                query.add("device_id", deviceID);
                // Send async get request
                HttpRequestHelper.getAsync(getBaseURL(),
                        GET_DEVICE_AB_HINTS_PATH,
                        query, null, new KandyGetAddressBookHandler(listener));
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixroto.kandy.core.services.addressbook.KandyBaseAddressBookCoreService#uploadDeviceAddressBook(com.ixroto.kandy.core.services.addressbook.model.KandyAddressBookUploadPersonalParams, com.ixroto.kandy.api.services.common.KandyResponseListener)
     */
    @Override
    public void uploadDeviceAddressBook(KandyAddressBookUploadPersonalParams params, final KandyResponseListener listener) {
        // params is logged through its toString before any check. It must not be null once both
        // checks pass, since its JSON is the request body.
        KandyLog.d(TAG, "uploadDeviceAddressBook: params: " + params);

        // Get the user access token
        final String userAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        // Check if access token is invalid
        if (null == userAccessToken) {
            KandyLog.e(TAG, "uploadDeviceAddressBook:  invalid accessToken");
            // Check if listener is null
            if (null != listener) {
                // Notify the listener of an invalid access token
                listener.onRequestFailed(510, "invalid access token");
            }
        } else {
            // Get the user device ID
            final String deviceID = KandyCore.getInstance().getSession().getKandyUser().getKandyDeviceId();
            // Check if device ID is invalid
            if (null == deviceID) {
                // Same order of checks and the same error codes as getDeviceAddressBook.
                KandyLog.e(TAG, "uploadDeviceAddressBook:  invalid device ID");
                // Check if listener is null
                if (null != listener) {
                    // Notify the listener of an invalid device ID
                    listener.onRequestFailed(501, "invalid device ID");
                }
            } else {
                // Prepare query with access token
                HttpQuery query = KandyAccessTokenHelper.createQuery(userAccessToken);
                // Add device ID to query
                query.add("device_id", deviceID);

                // Send async post request
                HttpRequestHelper.postAsync(getBaseURL(),
                        UPLOAD_DEVICE_AB_PATH,
                        query, params.toJSON(),
                        new KandyBaseResponseHandler(listener) {
                            // jsonData is not read; reaching this method is reported to the
                            // listener as plain success through the no-argument onRequestSucceded.
                            @Override
                            public void parseResponse(JSONObject jsonData) {
                                // Notify to listener
                                if (null != listener) {
                                    listener.onRequestSucceded();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Query the address book contacts on device, according to the given filters.
     *
     * @param filters  The filters to apply on the contacts collected from the address book.
     * @param listener The listener to return result to the required entity on the success/failure
     *                 of the operation.
     */
    @Override
    public void getDeviceContacts(final KandyDeviceContactsFilter[] filters, final KandyContactsListener listener) {
        // Make sure listener is not null
        if (listener == null) {
            // Checked on the caller's thread before the worker starts, because every result and
            // failure below goes to listener without a null check.
            throw new IllegalArgumentException("The listener is mandatory for this API call");
        }
        // Create the thread
        new Thread(new Runnable() {
            // Each call starts its own thread named TAG. Listener callbacks therefore arrive on
            // that worker thread, not on the caller's.
            @Override
            public void run() {
                // Create the cursor
                Cursor primaryCursor;
                try {
                    // Get the cursor for the device contacts
                    primaryCursor = KandyDeviceContactsHelper.queryAllContacts(filters);
                } catch (SQLiteException e) {
                    // Only a SQLiteException from the first query is caught. It is reported to the
                    // listener with 501, and the thread ends without touching the data cursor.
                    KandyLog.e(TAG, " " + e.getLocalizedMessage(), e);
                    // Notify the listener of the error
                    listener.onRequestFailed(501, e.getLocalizedMessage());
                    return;
                }
                // Check if there are contacts
                if (primaryCursor.getCount() < 1) {
                    // No matching contacts counts as success with an empty list, not as a failure.
                    KandyLog.w(TAG, "getDeviceContacts:  no contacts found");
                    // Notify the listener that there are no contacts
                    listener.onRequestSucceded(new ArrayList<IKandyContact>());
                    primaryCursor.close();
                } else {
                    // Create map of device contacts
                    Map<Long, KandyContact> contactsMap = new HashMap<Long, KandyContact>(
                            primaryCursor.getCount());

                    // First pass: one contact per ID, holding only its display name. A repeated ID
                    // replaces the earlier entry. Numbers, emails and names are filled in by the
                    // second pass.
                    while (primaryCursor.moveToNext()) {
                        // Get the ID of the contact
                        long contactId = KandyDeviceContactsHelper.Contacts.get_Contact_ID(primaryCursor);
                        // Get name
                        String displayName = KandyDeviceContactsHelper.Contacts.get_Contact_DISPLAY_NAME_PRIMARY(primaryCursor);
                        // Create contact
                        KandyContact contact = new KandyContact();
                        // Set name
                        contact.setDisplayName(displayName);
                        // Add the contact to the map
                        contactsMap.put(contactId, contact);
                    }
                    // Close the cursor
                    primaryCursor.close();

                    // The second pass reads every contact data row and matches each row to the
                    // first pass by contact ID.
                    KandyLog.d(TAG, "contacts count: " + contactsMap.size());

                    // Get cursor for all contacts data
                    Cursor secondaryCursor = KandyDeviceContactsHelper.queryAllContactsData();

                    // Flag for returning only the contacts that have an email address
                    boolean sortByName = false;
                    // Go over all of the filters and check if 'all' or 'has email address' comes first
                    if (null != filters) {
                        // Only the first of ALL or HAS_EMAIL_ADDRESS in the array decides the
                        // output; other values are passed over. {HAS_EMAIL_ADDRESS, ALL} returns
                        // only contacts with an email, while {ALL, HAS_EMAIL_ADDRESS} returns all
                        // of them. A null array or one with neither value returns all.
                        for (KandyDeviceContactsFilter filter : filters) {
                            // Check if All is in the filters list
                            if (KandyDeviceContactsFilter.ALL.equals(filter)) {
                                // Return all contacts
                                sortByName = false;
                                break;
                            }
                            // Check if Email address is in the filters list
                            if (KandyDeviceContactsFilter.HAS_EMAIL_ADDRESS.equals(filter)) {
                                // Return only contacts with an email address
                                sortByName = true;
                                break;
                            }
                        }
                    }
                    // Create list of contacts
                    ArrayList<IKandyContact> contacts = new ArrayList<IKandyContact>();
                    // Go over contacts data
                    while (secondaryCursor.moveToNext()) {

                        // Get id
                        long contactId = KandyDeviceContactsHelper.ContactsData.get_Contact_ID(secondaryCursor);
                        // Get contact from contacts map according to id
                        KandyContact contact = contactsMap.get(contactId);
                        // Check if contact is null
                        if (null == contact) {
                            // Data rows of contacts the first query did not return are skipped, so
                            // the result only ever holds contacts from the first pass.
                            continue;
                        }
                        // Get type
                        String type = KandyDeviceContactsHelper.ContactsData.get_MIMETYPE(secondaryCursor);

                        // Check if we have phone type
                        if (KandyDeviceContactsHelper.ContactsData.isPhoneType(type)) {
                            // Get phone number
                            String number = KandyDeviceContactsHelper.ContactsData.get_NUMBER(secondaryCursor);
                            // Get number type
                            KandyContactRecordType lable = KandyDeviceContactsHelper.ContactsData.get_NUMBER_TYPE(secondaryCursor);
                            // Check if the number is valid
                            if (null != number) {
                                // Add the phone to the contact
                                contact.addNumber(new KandyPhoneContactRecord(number, lable));
                            }
                            // Each data row has one MIME type, so once it is handled the row is
                            // done. A null number drops the row but keeps the contact.
                            continue;
                        }
                        // Check if we have email type
                        if (KandyDeviceContactsHelper.ContactsData.isEmailType(type)) {
                            // Get the email address
                            String email = KandyDeviceContactsHelper.ContactsData.get_EMAIL(secondaryCursor);
                            // Get email type
                            KandyContactRecordType lable = KandyDeviceContactsHelper.ContactsData.get_EMAIL_TYPE(secondaryCursor);
                            // Check if email address is valid
                            if (null != email) {
                                // Add email address to contact
                                contact.addEmail(new KandyEmailContactRecord(email, lable));
                                // Check if only contacts with an email address are returned
                                if (sortByName) {
                                    // Check if contacts list does not contain contact
                                    if (!contacts.contains(contact)) {
                                        // Add contact to list
                                        contacts.add(contact);
                                    }
                                }
                            }
                            // In email-only mode a contact joins the result list on its first
                            // non-null email, and contains() stops later emails from adding it
                            // again. A contact with no non-null email never joins.
                            continue;
                        }
                        // Check if we have structured name type
                        if (KandyDeviceContactsHelper.ContactsData.isStructuredNameType(type)) {
                            // Get first name
                            String first_name = KandyDeviceContactsHelper.ContactsData.get_GIVEN_NAME(secondaryCursor);
                            // Check if first name is valid
                            if (null != first_name) {
                                // Add first name to contact
                                contact.addData("first_name", first_name);
                            }
                            // Get last name
                            String last_name = KandyDeviceContactsHelper.ContactsData.get_FAMILY_NAME(secondaryCursor);
                            // Check if last name is valid
                            if (null != last_name) {
                                // Add last name to contact
                                contact.addData("last_name", last_name);
                            }
                            // Get middle name
                            String middle_name = KandyDeviceContactsHelper.ContactsData.get_MIDDLE_NAME(secondaryCursor);
                            // Check if middle name is valid
                            if (null != middle_name) {
                                // Add middle name to contact
                                contact.addData("middle_name", middle_name);
                            }

                            // Name parts are stored under "first_name", "last_name" and
                            // "middle_name". A null part is left out rather than stored as null.
                            continue;
                        }

                        // Check if we have organization type
                        if (KandyDeviceContactsHelper.ContactsData.isOrganizationType(type)) {
                            // Get company
                            String company = KandyDeviceContactsHelper.ContactsData.get_Organization_COMPANY(secondaryCursor);
                            // Check if company is valid
                            if (null != company) {
                                // Add company to contact
                                contact.addData("organization_company", company);
                            }
                            // Get title
                            String title = KandyDeviceContactsHelper.ContactsData.get_Organization_TITLE(secondaryCursor);
                            // Check if title is valid
                            if (null != title) {
                                // Add title to contact
                                contact.addData("organization_title", title);
                            }
                            // Get department
                            String department = KandyDeviceContactsHelper.ContactsData.get_Organization_DEPARTMENT(secondaryCursor);
                            // Check if department is valid
                            if (null != department) {
                                // Add department to contact
                                contact.addData("organization_department", department);
                            }
                            // Get job description
                            String job_description = KandyDeviceContactsHelper.ContactsData.get_Organization_JOB_DESCRIPTION(secondaryCursor);
                            // Check if job description is valid
                            if (null != job_description) {
                                // Add job description to contact
                                contact.addData("organization_job_description", job_description);
                            }
                            // Rows of any other MIME type fall through every check and add
                            // nothing.
                            continue;
                        }
                    }
                    // Close the cursor
                    secondaryCursor.close();

                    // Check if only contacts with an email address are returned
                    if (sortByName) {
                        // Sort by name
                        Collections.sort(contacts, new ContactNameComparator());
                        // Notify the listener
                        listener.onRequestSucceded(contacts);
                    } else {
                        // Create TreeMap for sorting by display name
                        @SuppressWarnings({"rawtypes", "unchecked"})
                        Comparator<Long> valueComparator = new ContactIdNameComparator(contactsMap);
                        // The comparator reads contactsMap, so the map must be complete before
                        // putAll and unchanged while the tree is used. TreeMap treats a compare
                        // result of 0 as the same key, which is why equal names fall back to the
                        // ID: IDs 7 and 3, both named "Ann", give two entries ordered 3 then 7
                        // rather than one.
                        TreeMap<Long, KandyContact> sortedByName = new TreeMap<Long, KandyContact>(valueComparator);
                        // Copy content of unordered map
                        sortedByName.putAll(contactsMap);
                        // Create collection
                        contacts = new ArrayList<IKandyContact>(contactsMap.size());
                        // Add the contacts to the collection
                        contacts.addAll(sortedByName.values());
                        // Notify the listener
                        listener.onRequestSucceded(contacts);
                    }
                }
            }
        }, TAG).start();
    }

    /**
     * Searching device contacts is not supported; this method does nothing.
     *
     * @param searchString The search term.
     * @param filters      The filters to apply on the contacts collected from the address book.
     * @param listener     The listener of the operation.
     */
    @Override
    public void searchDeviceContacts(String searchString, KandyDeviceContactsFilter[] filters, KandyContactsListener listener) {

    }

    /*
     * (non-Javadoc)
     * @see com.ixroto.kandy.core.services.addressbook.KandyBaseAddressBookCoreService#registerNotificationListener(com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener)
     */
    @Override
    public void registerNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        boolean first = mListeners == null || mListeners.isEmpty();
        // Register
        super.registerNotificationListener(listener);
        // Get the URI of device address book
        Uri contacts = KandyDeviceContactsHelper.Contacts.CONTENT_URI;
        // Register on content observer to listen to changes in content, once for all listeners
        if (first) {
            Kandy.getApplicationContext().getContentResolver().registerContentObserver(contacts, true, mKandyDeviceAddressBookObserver);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixroto.kandy.core.services.addressbook.KandyBaseAddressBookCoreService#unregisterNotificationListener(com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener)
     */
    @Override
    public void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        // Un-register
        super.unregisterNotificationListener(listener);
        // Un-register on content observer when the last listener is gone
        if (mListeners == null || mListeners.isEmpty()) {
            Kandy.getApplicationContext().getContentResolver().unregisterContentObserver(mKandyDeviceAddressBookObserver);
        }
    }

    /*
     * Content observer according to changes device's address book
     */
    private ContentObserver mKandyDeviceAddressBookObserver = new ContentObserver(null) {

        /*
         * (non-Javadoc)
         * @see android.database.ContentObserver#onChange(boolean)
         */
        @Override
        public void onChange(boolean selfChange) {
            // Call super
            super.onChange(selfChange);
            // Notify the base service of the change
            KandyAddressBookCoreService.super.onDeviceAddressBookChanged();
        }
    };

    /**
     * The implementation of {@link Comparator} for {@link IKandyContact}
     * <p>
     * Holds the implementation of {@link #compare(Object, Object)}.
     * </p>
     */
    private class ContactNameComparator implements Comparator {

        /**
         * <p>
         * Compares two IKandyContact by display name.
         * </p>
         *
         * @param lhs - The left hand side {@link IKandyContact} to compare.
         * @param rhs - The right hand side {@link IKandyContact} to compare.
         * @return Negative number, zero or positive number if the first argument is less than, equal to
         * or greater than the second.
         */
        @Override
        public int compare(final Object lhs, final Object rhs) {
            // Both elements must be IKandyContact; anything else throws ClassCastException.
            return compareContacts((IKandyContact) lhs, (IKandyContact) rhs);
        }

        /**
         * <p>
         * Compares two IKandyContact by display name.
         * </p>
         *
         * @param contact1 - The first {@link IKandyContact}.
         * @param contact2 - The second {@link IKandyContact}.
         * @return Negative number, zero or positive number if the first argument is less than, equal to
         * or greater than the second.
         */
        public int compareContacts(final IKandyContact contact1, final IKandyContact contact2) {
            // Plain String.compareTo, so the order is case-sensitive: "Zoe" sorts before "adam"
            // because uppercase letters come first.
            // A missing display name sorts first.
            String name1 = contact1.getDisplayName();
            String name2 = contact2.getDisplayName();
            if (name1 == null || name2 == null) {
                return name1 == null ? (name2 == null ? 0 : -1) : 1;
            }
            return name1.compareTo(name2);
        }
    }

    /**
     * The implementation of {@link Comparator} for comparing {@link Long} contact IDs by display name.
     */
    @SuppressWarnings("rawtypes")
    private class ContactIdNameComparator implements Comparator {
        /**
         * Reference to the contacts map.
         */
        private Map<Long, KandyContact> contactsById;

        /**
         * <p>
         * C'tor for {@link ContactIdNameComparator}.
         * </p>
         *
         * @param base - The contacts map, keyed by contact ID.
         */
        public ContactIdNameComparator(final Map<Long, KandyContact> base) {
            // Keeps the caller's map reference, so lookups see any later change to that map.
            this.contactsById = base;
        }

        /**
         * <p>
         * Compares two nullable contact IDs by the display names of their contacts using
         * {@link String#compareTo(String)}; equal names are ordered by ID.
         * </p>
         *
         * @param lhs - The left hand side {@link Long} to compare.
         * @param rhs - The right hand side {@link Long} to compare.
         * @return Negative number, zero or positive number if the first argument is less than, equal to
         * or greater than the second.
         */
        @Override
        public int compare(final Object lhs, final Object rhs) {
            // Display names decide first, and the Long IDs only break ties.
            int result = compareDisplayNames((Long) lhs, (Long) rhs);
            // Equal names fall back to the ID so that no contact is dropped from the TreeMap
            if (result == 0 && lhs != null && rhs != null) {
                // For example, 3 "Ann" against 7 "Ann": the names are equal, then 3 < 7 gives -1.
                result = ((Long) lhs).compareTo((Long) rhs);
            }
            return result;
        }

        /**
         * <p>
         * Compares the display names of the contacts with the two nullable IDs.
         * </p>
         *
         * @param lhs1 - The left hand side contact ID.
         * @param rhs1 - The right hand side contact ID.
         * @return Negative number, zero or positive number if the first argument is less than, equal to
         * or greater than the second.
         */
        public int compareDisplayNames(final Long lhs1, final Long rhs1) {
            // Nulls sort first, level by level: a null ID, then an ID with no contact, then a
            // contact with no display name. Two nulls at the same level compare as equal.
            if (lhs1 == null && rhs1 == null) {
                return 0;
            }

            if (contactsById.get(lhs1) == null && contactsById.get(rhs1) == null) {
                return 0;
            }

            if (contactsById.get(lhs1).getDisplayName() == null && contactsById.get(rhs1).getDisplayName() == null) {
                return 0;
            }

            if (lhs1 == null) {
                return -1;
            }

            if (contactsById.get(lhs1) == null) {
                return -1;
            }

            if (contactsById.get(lhs1).getDisplayName() == null) {
                return -1;
            }

            if (rhs1 == null) {
                return 1;
            }

            if (contactsById.get(rhs1) == null) {
                return 1;
            }

            if (contactsById.get(rhs1).getDisplayName() == null) {
                return 1;
            }

            // Case-sensitive String.compareTo, the same ordering as ContactNameComparator.
            return contactsById.get(lhs1).getDisplayName().compareTo(contactsById.get(rhs1).getDisplayName());
        }
    }
}
