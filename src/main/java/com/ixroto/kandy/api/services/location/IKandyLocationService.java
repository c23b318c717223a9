/*
 * Declares the location calls: the service base URL, country information given to a listener, the
 * device's current location (which can throw the checked KandyIllegalArgumentException), and
 * reporting a KandyLocationParams.
 */
package com.ixroto.kandy.api.services.location;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;

/**
 * Location of the device and country information.
 */
public interface IKandyLocationService {

    String getBaseURL();

    void getCountryInfo(KandyCountryInfoResponseListener listener);

    void getCurrentLocation(KandyCurrentLocationListener locationListener) throws KandyIllegalArgumentException;

    void reportLocation(KandyLocationParams kandyLocationParams, KandyResponseListener responseListener);
}
