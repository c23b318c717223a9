package com.ixroto.mobile.api.services.addressbook;

import com.ixroto.mobile.api.utilities.MobileError;

import java.util.List;

/**
 * The interface is provide a call back to application.
 */
public interface AddressBookApplicationListener {
    
    /**
     * This API called when retrieval of addressbook is successful.
     * @param contactList contact List
     */
    public void retrieveSucceed(List<ContactInterface> contactList);
    
    /**
     * This API called when retrieval of addressbook is fail.
     * @param mobileError Error Details
     */
    public void retrieveFailure(MobileError mobileError);
    
    /**
     * This API called when directory search successful.
     * @param searchCookie    variable indicating search cookie
     * @param contactList List of contacts
     */
    public void searchDirectorySucceed(int searchCookie, List<ContactInterface> contactList);
    
    /**
     * This API called when directory search fail.
     * @param mobileError Error Details
     */
    public void searchDirectoryFailure(MobileError mobileError);
}
