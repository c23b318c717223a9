package com.teltelin.comm.handler;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class WifiLockHolder 
{
	/////////////
	// Static data
	/////////////
	
	static private WifiManager wifiManager = null;
	static private WifiManager.WifiLock wifiLock = null;		
	static private Context context = null;
	static private boolean holderRequested = false;

	///////
	// static methods
	///////
	
	// acquire wifi lock
	public static void acquireWifiLock(Context c)
	{
	    // Each call creates a new lock and replaces the stored one. releaseWifiLock only ever sees
	    // the latest, so pair each acquire with a release.
	    wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
	    wifiLock = wifiManager.createWifiLock("m2");
	    wifiLock.acquire();
	}
	
	// remembers the application context; takes the lock if initHolder asked for it before
	public static synchronized void init(Context c)
	{
		context = c;
		if (holderRequested && wifiLock == null)
			acquireWifiLock(context);
	}
	
	// holds the wifi lock for the application, as soon as the context is known
	public static synchronized void initHolder()
	{
		holderRequested = true;
		if (context != null && wifiLock == null)
			acquireWifiLock(context);
	}
	
	// release wifi lock
	public static synchronized void releaseWifiLock()
	{
		if (wifiLock != null)
		{
			// The check guards against releasing a lock that is no longer held, which Android's
			// reference-counted WifiLock rejects with an exception.
			if (wifiLock.isHeld())
				wifiLock.release();
			wifiLock = null;
			wifiManager = null;
		}
		holderRequested = false;
	}	
}
