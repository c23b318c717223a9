package com.ixroto.kandy.api.services.location;

import android.location.Location;

/**
 * Result of a request for the device's current location.
 */
public interface KandyCurrentLocationListener {

    void onCurrentLocationReceived(Location location);

    void onCurrentLocationFailed(int errorCode, String error);
}
