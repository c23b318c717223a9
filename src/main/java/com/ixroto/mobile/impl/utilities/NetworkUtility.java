package com.ixroto.mobile.impl.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.NetworkSubType;
import com.ixroto.mobile.api.utilities.Constants.NetworkType;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * Network state utility class
 * 
 * 
 */
public class NetworkUtility {

	/************************** Fields *********************************************************/

	private static final String TAG = "Utils.NetworkUtility";
	/**
	 * Singleton instance
	 */
	private static NetworkUtility instance;

	/**
	 * Refreshed on every {@link #isNetworkAvailable()} call
	 */
	private static ConnectivityManager cm;
    /**
     * Shared by every instance and overwritten by each isNetworkAvailable call. The other methods
     * read it only after that call returned true, so it is non-null there.
     */
    private static NetworkInfo activeNetwork;

	/************************** Constructor/Destructor **********************************************/
	/**
	 * Constructor, singleton constructor
	 */
	private NetworkUtility() {


	}

	/**
	 * Gets an instance of singleton
	 * 
	 * @return the instance
	 */
	public static NetworkUtility getInstance() {

		if (instance == null) {
			instance = new NetworkUtility();
		}
		return instance;

	}

	/**
	 * Setter for instance
	 * 
	 * @param utility
	 *            {@link NetworkUtility}
	 */
	public static void setInstance(NetworkUtility utility) {
		// Replaces the singleton, for example with a subclass overriding getConnectivityManager.
		// The static network fields stay shared across instances.
		instance = utility;
	}

	/************************** Methods ***********************************/
	/**
	 * Returns the connectivity manager; subclasses may override it
	 * @return {@link ConnectivityManager} of the device
	 */
	protected ConnectivityManager getConnectivityManager()
	{
		// Globals.applicationContext must be set before any network query.
		return (ConnectivityManager) Globals.applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Resolve the network sub type
	 * 
	 * @return {@link NetworkSubType}
	 */
	public NetworkSubType getNetworkSubType() {
		
		NetworkSubType returnValue = NetworkSubType.NETWORK_SUBTYPE_UNKNOWN;
		if (isNetworkAvailable()) {
			// Only mobile networks get a subtype; Wi-Fi and other types return
			// NETWORK_SUBTYPE_UNKNOWN.
			if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
			{ 
				switch (activeNetwork.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					returnValue =  NetworkSubType.NETWORK_SUBTYPE_1xRTT;
					break; // ~ 50-100 kbps
				case TelephonyManager.NETWORK_TYPE_CDMA:
					returnValue =  NetworkSubType.NETWORK_SUBTYPE_CDMA;
					break; // ~ 14-64 kbps
				case TelephonyManager.NETWORK_TYPE_EDGE:
					returnValue =  NetworkSubType.NETWORK_SUBTYPE_EDGE;
					break; // ~ 50-100 kbps
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					returnValue =  NetworkSubType.NETWORK_SUBTYPE_EVDO_0;
					break; // ~ 400-1000 kbps
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					returnValue =  NetworkSubType.NETWORK_SUBTYPE_EVDO_A;
					break; // ~ 600-1400 kbps
				case TelephonyManager.NETWORK_TYPE_GPRS:
					returnValue =  NetworkSubType.NETWORK_SUBTYPE_GPRS;
					break; // ~ 100 kbps
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					returnValue =  NetworkSubType.NETWORK_SUBTYPE_HSDPA;
					break; // ~ 2-14 Mbps
				case TelephonyManager.NETWORK_TYPE_HSPA:
					returnValue =  NetworkSubType.NETWORK_SUBTYPE_HSPA;
					break; // ~ 700-1700 kbps
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					returnValue =  NetworkSubType.NETWORK_SUBTYPE_HSUPA;
					break; // ~ 1-23 Mbps
				case TelephonyManager.NETWORK_TYPE_UMTS:
					returnValue =  NetworkSubType.NETWORK_SUBTYPE_UMTS;
					break; // ~ 400-7000 kbps
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				returnValue =  NetworkSubType.NETWORK_SUBTYPE_EHRPD;
				break; // ~ 1-2 Mbps
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				returnValue =  NetworkSubType.NETWORK_SUBTYPE_EVDO_B;
				break; // ~ 5 Mbps
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				returnValue =  NetworkSubType.NETWORK_SUBTYPE_HSPAP;
				break; // ~ 10-20 Mbps
				case TelephonyManager.NETWORK_TYPE_IDEN:
				returnValue =  NetworkSubType.NETWORK_SUBTYPE_IDEN;
				break; // ~25 kbps
				case TelephonyManager.NETWORK_TYPE_LTE:
				returnValue =  NetworkSubType.NETWORK_SUBTYPE_LTE;
				break; // ~ 10+ Mbps
				
				// Subtype codes not listed above map to NETWORK_SUBTYPE_UNKNOWN.
				default:
					returnValue = NetworkSubType.NETWORK_SUBTYPE_UNKNOWN;
					break;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Method for getting {@link NetworkType} of the network
	 * 
	 * @return the type of network
	 */
	public NetworkType getNetworkType() {

		/*
		 * Default value is if there no network
		 */
		NetworkType type = NetworkType.NETWORK_NOCONNECTION;

		if (isNetworkAvailable()) {

			// A connected network that is neither Wi-Fi nor mobile, such as Ethernet, keeps
			// NETWORK_NOCONNECTION.
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				type = NetworkType.NETWORK_WIFI;
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				type = NetworkType.NETWORK_WAN;
			}
		}
		
		LogManager.log(Constants.LogLevel.INFO,TAG,"getNetworkType() :: Network type is " + type);
		return type;

	}

	/**
	 * Method used to check if the current network state is connected
	 * 
	 * @return true/false according to the method
	 */
	public boolean isNetworkAvailable() {
		// The connectivity manager and active network are re-read on every call, so results follow
		// the current state.
		cm = getConnectivityManager();
		activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as unavailable; only a non-null, connected
		// network returns true.
		return activeNetwork != null && activeNetwork.isConnected();
	}

}
