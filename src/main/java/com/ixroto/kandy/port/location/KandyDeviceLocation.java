/*
 * Wraps the platform LocationManager behind IKandyDeviceLocation as a lazily created singleton.
 * The manager is fetched from the Kandy application context in the constructor and shared by most
 * methods, so that context must be available before the first getInstance call. Each request
 * method checks its arguments and throws before touching the manager, and getCurrentLocation
 * adapts the platform callbacks to a KandyCurrentLocationListener for a one-shot fix.
 */
package com.ixroto.kandy.port.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;

import java.util.List;

public class KandyDeviceLocation implements IKandyDeviceLocation {

    /**
     * Set once in the constructor and never reassigned.
     */
    private LocationManager mLocationMgr = null;

    private static KandyDeviceLocation mInstance = null;

    private KandyDeviceLocation() {
        mLocationMgr = (LocationManager) Kandy.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static KandyDeviceLocation getInstance() {
        if (mInstance == null) {
            mInstance = new KandyDeviceLocation();
        }
        return mInstance;
    }

    @Override
    public void getCurrentLocation(final KandyCurrentLocationListener listener) throws KandyIllegalArgumentException {

        if (listener == null) {
            throw new KandyIllegalArgumentException("KandyCurrentLocationListener parameter is null");
        }

        // With fine accuracy, the platform picks a provider that can give a precise fix, so no
        // provider is named here.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        // Adapts the platform callbacks: a fix goes to onCurrentLocationReceived, an error is
        // reported with code 30001, and a disabled provider is reported with code 30000 and a
        // message naming it. Enable and status changes are ignored.
        KandyLocationListener kandyLocationListener = new KandyLocationListener() {

            @Override
            public void onLocationChanged(Location location) {

                listener.onCurrentLocationReceived(location);
            }

            @Override
            public void onError(String errMsg) {

                listener.onCurrentLocationFailed(30001, errMsg);
            }

            @Override
            public void onProviderDisabled(String provider) {

                listener.onCurrentLocationFailed(30000, "Location provider: " + provider + " disabled.");
            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
        };
        // Only one update is delivered. Callbacks run through the calling thread's Looper, so the
        // caller's thread decides where the listener is invoked.
        mLocationMgr.requestSingleUpdate(criteria, kandyLocationListener, Looper.myLooper());

    }

    @Override
    public Location getLastKnownLocation(String provider) throws IllegalArgumentException {

        Location location = null;
        if (provider == null) {
            throw new IllegalArgumentException("proivder is null");
        } else {
            // Returns null when the provider has no cached fix, which triggers the fallback below.
            // The fallback may also yield null, and that null is returned.
            location = ((LocationManager) Kandy.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(provider);
            if (location == null) {
                // fall back to the network provider
                location = ((LocationManager) Kandy.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            }
        }
        return location;
    }

    @Override
    public boolean isLocationEnabled() {

        // Only enabled providers are listed. The passive provider is always listed, so any single
        // enabled provider other than it makes location count as enabled.
        List<String> providers = mLocationMgr.getProviders(true);
        int passive = providers.contains(LocationManager.PASSIVE_PROVIDER) ? 1 : 0;
        // For example, passive plus network gives 2 > 1, true; passive alone gives 1 > 1, false;
        // gps alone gives 1 > 0, true.
        return (providers.size() > passive) ? true : false;
    }

    @Override
    public boolean isLocationUpdateNeeded() {

        return false;
    }

    @Override
    public boolean isProviderEnabled(String provider) throws IllegalArgumentException, SecurityException {

        if (provider == null) {
            throw new IllegalArgumentException("provider is null");
        }
        return mLocationMgr.isProviderEnabled(provider);
    }

    @Override
    public void requestLocationUpdates(String provider, long minTime, float minDistance, KandyLocationListener listener)
            throws IllegalArgumentException, RuntimeException, SecurityException {

        // The checks run in this order, so a null provider together with a negative minTime throws
        // the provider message. Zero is accepted for minTime and minDistance.
        if (provider == null) {
            throw new IllegalArgumentException("provider is null");
        }
        if (minTime < 0) {
            throw new IllegalArgumentException("minTime paramerter must be greater or equals 0");
        }
        if (minDistance < 0) {
            throw new IllegalArgumentException("minDistance paramerter must be greater or equals 0");
        }
        if (listener == null) {
            throw new IllegalArgumentException("KandyLocationListener is null");
        }
        // The listener is passed straight through because KandyLocationListener extends
        // LocationListener.
        mLocationMgr.requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    @Override
    public void stopLocationUpdates(KandyLocationListener listener) throws IllegalArgumentException {

        if (listener == null) {
            throw new IllegalArgumentException("KandyLocationListener instance is null");
        }
        // Pass the same instance given to requestLocationUpdates; the manager removes the updates
        // registered for that listener.
        mLocationMgr.removeUpdates(listener);
    }

}
