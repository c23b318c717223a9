package com.ixroto.kandy.core.services.location.api;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.communication.IKandyRestAPI;

/**
 * The interface of the Kandy Location Service API methods.
 *
 *
 */
public interface IKandyLocationCoreService extends IKandyRestAPI{

    /**
     * Report the user current location.
     * 
     * @param location holds all the location info.
     */
    void reportLocation(KandyLocationParams location,KandyResponseListener listner);

    /**
     * Get the visitor Country code info
     * 
     * @param listener to get the operation result
     */
    void getCountryCode(KandyCountryInfoResponseListener listener);
}
