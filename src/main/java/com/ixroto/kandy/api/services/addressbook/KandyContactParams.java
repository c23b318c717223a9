package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.core.common.KandyContact;

/**
 * A contact to add to the personal address book: its name, numbers and emails, sent as the
 * contact JSON (toJson).
 */
public class KandyContactParams extends KandyContact {
}
