package com.ixroto.kandy.port.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;

/**
 * Platform location port. Callers go through this interface so the rest of the SDK depends on no
 * particular location implementation.
 */
public interface IKandyDeviceLocation {
	
    /**
     * Interface that declare all the location status available.
     * Each status represent a different value which can be retrieve by its toInt method.
     * The value can be used for logic identification of the location update state in internal modules.
     */
	public enum KandyLocationStatus{
		
	    /**
	     * The unknown status.
	     */
		UNKNOWN(1){
			// Each toString override returns the constant's own name. UPDATING has no override, so
			// its default toString gives "UPDATING" as well.
			@Override
			public String toString() {
				return "UNKNOWN";
			}
		},
		
	    /**
	     * The blocked status.
	     */
		BLOCKED(2){
			@Override
			public String toString() {
				return "BLOCKED";
			}
		},
		
	    /**
	     * The ok status.
	     */
		OK(0){
			@Override
			public String toString() {
				return "OK";
			}
		},
		
	    /**
	     * The updating status.
	     */
		UPDATING(3);

		/**
		 * Explicit status code, separate from the declaration order. OK is declared third but its
		 * code is 0.
		 */
		private int mValue;
		
		/**
		 * Codes are fixed per constant, so reordering the constants changes ordinal() but not
		 * toInt().
		 */
		KandyLocationStatus(int val)
		{
			mValue = val;
		}
		
		/**
		 * Use this value rather than ordinal() for logic. For example, OK.toInt() is 0 while
		 * OK.ordinal() is 2, and UNKNOWN.toInt() is 1 while UNKNOWN.ordinal() is 0.
		 */
		public int toInt()
		{
			return mValue;
		}
	};
	
	/**
	 * Interface used to implement a callback that indicates when the location has been changed. 
	 */
	public interface KandyLocationListener extends LocationListener
    {
		/**
		 * An event notification method that is called when the location has been changed.
		 * 
		 * @param location The updated location.
		 */
		void onLocationChanged(Location location);
		
		/**
		 * An event notification method that is called when the location error occurred.
		 * 
		 * @param errMsg A human-readable error message.
		 */
		void onError(String errMsg);

		/**
		 * The provider callbacks are redeclared here so that implementers see the full callback
		 * set in one place next to onError.
		 */
		@Override
		void onProviderDisabled(String provider);

		@Override
		void onProviderEnabled(String provider);

		@Override
		void onStatusChanged(String provider, int status, Bundle extras);
    }
	
	/**
	 * Indicates whether location is enabled
	 * 
	 * @return TRUE if location is enabled, otherwise - FALSE
	 */
	boolean isLocationEnabled();
	
	/**
	 * Indicates whether the location needs to be updated.
	 * 
	 * @return TRUE if we need to update the location, otherwise - FALSE
	 */
	boolean isLocationUpdateNeeded();
	
	/**
     * Request the system to provide us with location updates. 
	 * 
	 * @param provider Specifies the name of the desired provider 
	 *        (e.g. LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
	 * @param minTime minimum interval between location updates in milliseconds 
	 * @param minDistance the minimum distance interval for notifications, in meters 
	 * @param listener event callback implementations for receiving notifications from the location provider
	 * @see KandyLocationListener
	 * 
	 * @throws IllegalArgumentException If listener is null or minTime is &lt; 0 or minDistance is &lt; 0 or provider is null. 
	 * @throws RuntimeException if the calling thread has no Looper.
	 * @throws SecurityException if no suitable permission is present.
	 */
	void requestLocationUpdates(String provider, long minTime, float minDistance, KandyLocationListener listener) 
		throws IllegalArgumentException, RuntimeException, SecurityException;
	
	/**
	 * Removes location updates from the KandyLocationManager for the specified KandyLocationListener. 
	 * 
	 * @param listener the listener to remove
	 * 
	 * @throws IllegalArgumentException If listener is null
	 */
	void stopLocationUpdates(KandyLocationListener listener) throws IllegalArgumentException;
	
	/**
	 * Returns a Location indicating the data from the last known location fix obtained from the given provider.
	 *  
	 * @param provider the name of the provider
	 * @return the last known location for the provider or null
	 * @throws IllegalArgumentException if provider is null
	 */
	Location getLastKnownLocation(String provider) throws IllegalArgumentException;
	
	/**
	 * Returns the current enabled/disabled status of the given provider.
	 * 
	 * @param provider the name of the provider
	 * @return if true, the provider is enabled
	 * @throws IllegalArgumentException if provider is null
	 * @throws SecurityException if your app does not have the android.Manifest.permission#ACCESS_FINE_LOCATION  permission.
	 */
	boolean isProviderEnabled(String provider) throws IllegalArgumentException, SecurityException;
	
	/**
	 * Requests a single update of the current location. 
	 * 
	 * @param listener receives callback event when location is changed. 
	 * @throws KandyIllegalArgumentException if listener is null
	 */
	void getCurrentLocation(final KandyCurrentLocationListener listener) throws KandyIllegalArgumentException ;
}
