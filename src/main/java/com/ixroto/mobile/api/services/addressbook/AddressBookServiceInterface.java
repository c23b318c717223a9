package com.ixroto.mobile.api.services.addressbook;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * The interface defines the methods that are responsible for AddressBook Feature.
 */

public interface AddressBookServiceInterface {

    /**
     * This API called when the application needs to retrieve address book.
     */
    public void retrieve() throws MobileException;

    /**
     * This API called when the application needs to searchDirectory.
     * @param  searchString (can be publicId or Display Name)
     * @param  searchType  can be PUBLICID or DISPLAYNAME
     */
    public void searchDirectory(String searchString,Constants.AddressBookSearchType searchType) throws MobileException;
    
    /**
     * This API called when the need set AddressLookup Listener from Application Layer to Service Layer.
     * @param addressBookApplicationListener  
     */
    public void setAddressBookApplicationListener(AddressBookApplicationListener addressBookApplicationListener);
    
}
