package com.ixroto.mobile.api;

import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.event.EventServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;

/**
 * Entry point that hands out one object per mobile service, plus a version string. Interface
 * members are implicitly public. getAddressBookServiceService is therefore public too, even though
 * it lacks the modifier the other methods carry.
 */
public interface ServiceProviderInterface {

    /**
     * get Version String.
     * 
     * @return String version code.
     */
    public String getVersion();
    
    /**
     * get the registration service object.
     * 
     * @return the registration service object.
     */
    public RegistrationServiceInterface getRegistrationService();
    
    /**
     * get the call service object.
     * 
     * @return the call service object.
     */
    public CallServiceInterface getCallService();
    
    /**
     * get the call log service object.
     * 
     * @return the call log service object.
     */
    public CallLogServiceInterface getCallLogService();
    /**
     * get the event service object.
     * 
     * @return the event service object.
     */

    public EventServiceInterface getEventService();
    
    /**
     * get the im service object.
     * 
     * @return the im service object.
     */
    public ImServiceInterface getIMService();
    
    /**
     * get the presence service object.
     * 
     * @return the presence service object.
     */
    public PresenceServiceInterface getPresenceService();
    
    /**
     * get the addressbook service object.
     * 
     * @return the addressbook service object.
     */
    AddressBookServiceInterface getAddressBookServiceService();
}
