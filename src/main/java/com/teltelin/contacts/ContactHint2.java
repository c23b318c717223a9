/*
 * Holds one pending native address-book entry: the display name, phone type and hint it came from.
 */
package com.teltelin.contacts;

final class ContactHint2 {
	public int type;
	public String profileName;
	public ContactHint hint;
	
	ContactHint2(final NativeContactsSyncHandler _parent) {
		parent = _parent;
	}
	
	final NativeContactsSyncHandler parent;
	

}
