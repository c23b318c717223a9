/*
 * Gives the location feature one shared entry point. Base URL, country lookup and location
 * reporting are forwarded to the location service behind KandyCore's routing, while the device's
 * current position comes from KandyDeviceLocation instead. No state is held apart from the lazily
 * built instance.
 */
package com.ixroto.kandy.wrapper.services.location;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.port.location.KandyDeviceLocation;

public class KandyLocationService implements IKandyLocationService{

    private static final String TAG = KandyLocationService.class.getSimpleName();
    /**
     * Set once under the class lock in getInstance and never cleared.
     */
    private static KandyLocationService sInstance = null;

    /**
     * Constructor
     */
    private KandyLocationService(){
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * get KandyLocationService singleton instance
     *
     * @return KandyLocationService instance
     */
    public synchronized static KandyLocationService getInstance() {
        if (sInstance == null) {
            sInstance = new KandyLocationService();
        }
        return sInstance;
    }

    @Override
    public String getBaseURL() {
        // Returns whatever the core location service reports, read again on each call rather than
        // stored here.
        return KandyCore.getInstance().getRouting().getLocationService().getBaseURL();
    }

    @Override
    public void getCountryInfo(KandyCountryInfoResponseListener listener) {
        // Country information is requested through the core's getCountryCode, and the answer is
        // delivered to the listener rather than returned.
        KandyCore.getInstance().getRouting().getLocationService().getCountryCode(listener);
    }

    @Override
    public void getCurrentLocation(KandyCurrentLocationListener locationListener) throws KandyIllegalArgumentException {
        // Bypasses KandyCore and asks KandyDeviceLocation directly, and the declared
        // KandyIllegalArgumentException passes straight through to the caller.
        KandyDeviceLocation.getInstance().getCurrentLocation(locationListener);
    }

    @Override
    public void reportLocation(KandyLocationParams kandyLocationParams, KandyResponseListener responseListener) {
        KandyCore.getInstance().getRouting().getLocationService().reportLocation(kandyLocationParams, responseListener);
    }
}
