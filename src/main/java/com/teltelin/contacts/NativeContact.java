/*
 * Value object for one row read from a device-contacts lookup, holding the contact id, display
 * name, matched email or phone detail with its type, and the SIM and visible-group flags; toString
 * joins them for logging.
 */
package com.teltelin.contacts;

public final class NativeContact {

	final NativeContactsSyncHandler owner;
	
	public NativeContact(NativeContactsSyncHandler owner, String name, String detail, int type, boolean isSimContact, boolean isVisible, long nativeId) {
		this.owner = owner;
		this.name = name;
		this.detail = detail;
		this.type = type;
		this.simContact = isSimContact;
		this.visible = isVisible;
		this.nativeId = nativeId;
	}

	@Override
	public final String toString(){
		return "name=" + name + 
				" ,contactDetail=" + detail + 
				" ,type=" + type + 
				" ,isSimContact=" + simContact + 
				" ,isVisible=" + visible + 
				" ,nativeId=" + nativeId;  
	}
	
	String detail;
	int type;
	boolean simContact;
	boolean visible;
	public String name;
	/**
	 * Contact id from the lookup cursor; readContacts also uses it as the key of the map it fills.
	 */
	long nativeId;
}
