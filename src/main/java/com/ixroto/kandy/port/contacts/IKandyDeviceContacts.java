package com.ixroto.kandy.port.contacts;

/**
 * Operations on the contacts stored on the device.
 */
public interface IKandyDeviceContacts {

    /**
     * Implicitly public and static as a member of an interface. Its only field, _id, is private
     * and has no accessor.
     */
    class KandyDeviceContact {
    	
    	private String _id;
    	
    }

    /**
     * update permitted field in the device contacts with the fields provided in the contact.
     *
     * @param contact KandyDeviceContact
     */
    void update(KandyDeviceContact contact);

    /**
     * insert the contact in the device contacts.
     *
     * @param contact KandyDeviceContact
     */
    void insert(KandyDeviceContact contact);

    /**
     * delete the contact from the device contacts.
     *
     * @param contact KandyDeviceContact
     */
    void delete(KandyDeviceContact contact);

    /**
     * query the contact from the device contacts.
     *
     * @param contact KandyDeviceContact
     */
    void query(KandyDeviceContact contact);
}
