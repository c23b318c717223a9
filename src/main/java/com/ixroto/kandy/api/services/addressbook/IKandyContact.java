/*
 * Declares a contact: its id, display name, server identifier as a KandyRecord, lists of typed
 * phone numbers and emails, and free key-value data that getData reads one key at a time and
 * getAllData returns whole as a HashMap.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import java.util.HashMap;
import java.util.List;

/**
 * A contact of an address book.
 */
public interface IKandyContact {

    void addData(String key, String value);

    void addEmail(KandyEmailContactRecord email);

    void addNumber(KandyPhoneContactRecord number);

    HashMap<String, String> getAllData();

    String getData(String key);

    String getDisplayName();

    List<KandyEmailContactRecord> getEmails();

    String getId();

    List<KandyPhoneContactRecord> getNumbers();

    KandyRecord getServerIdentifier();

    void setDisplayName(String name);

    void setId(String id);

    void setServerIdentifier(KandyRecord serverIdentifier);
}
