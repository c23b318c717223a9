package com.ixroto.mobile.api.services.addressbook;

import java.io.Serializable;

/**
 * A contact entry of the address book.
 */
public interface ContactInterface extends Serializable{

    /**
     * get entry id.
     * 
     * @return int entry id
     */
    int getEntryId();

    /**
     * This API is used to get Friend.
     * @return Boolean value
     */
    Boolean getFriend();

    /**
     * This API is to get PhotoUrl.
     * @return PhotoUrl
     */
    String getPhotoUrl();

    /**
     * This API is used to get Source.
     * @return Source value
     */
    String getSources();

    /**
     * This API is used to get PrimaryContact.
     * @return primaryContact value
     */
    String getPrimaryContact();

    /**
     * This API is used to get FirstName.
     * @return FirstName Value
     */
    String getFirstName();

    /**
     * This API is used to get LastName.
     * @return last Name Value
     */
    String getLastName();

    /**
     * This API is to get NickName.
     * @return NickName
     */
    String getNickName();

    /**
     * This API is used to get EmailAddress.
     * @return EmailAddress value
     */
    String getEmailAddress();

    /**
     * This API is used to get HomePhone.
     * @return HomePhone value
     */
    String getHomePhone();

    /**
     * This API is used to get WorkPhone.
     * @return WorkPhone value
     */
    String getWorkPhone();

    /**
     * This API is used to get MobilePhone.
     * @return MobilePhone value
     */
    String getMobilePhone();

    /**
     * This API is used to get Fax.
     * @return Fax value
     */
    String getFax();

    /**
     * This API is used to get Pager.
     * @return Pager value
     */
    String getPager();
}
