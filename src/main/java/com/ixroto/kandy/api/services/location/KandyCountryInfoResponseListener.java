/*
 * Adds a success callback, carrying an IKandyAreaCode, to the base response listener for country
 * information requests.
 */
package com.ixroto.kandy.api.services.location;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Result of a country information request.
 */
public abstract class KandyCountryInfoResponseListener extends KandyBaseResponseListener {

    public abstract void onRequestSuccess(IKandyAreaCode areaCode);
}
