/*
 * Forwards device-profile operations to the profile service behind KandyCore's routing, through
 * one lazily built shared instance. Updates and profile listings report back through listeners,
 * while the base URL is returned directly. Nothing is cached here, so each call reflects the core
 * service at that moment.
 */
package com.ixroto.kandy.wrapper.services.profile;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class KandyProfileService implements IKandyProfileService {

    private static final String TAG = KandyProfileService.class.getSimpleName();
    private static KandyProfileService sInstance = null;

    /**
     * Constructor
     */
    private KandyProfileService(){
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * get KandyProfileService singleton instance
     *
     * @return KandyProfileService instance
     */
    public synchronized static KandyProfileService getInstance() {
        // Guarded by the synchronized static method, so only one instance is ever assigned.
        if (sInstance == null) {
            sInstance = new KandyProfileService();
        }
        return sInstance;
    }

    @Override
    public String getBaseURL() {
        return KandyCore.getInstance().getRouting().getProfileService().getBaseURL();
    }

    @Override
    public void updateDeviceProfile(KandyDeviceProfileParams kandyDeviceProfileParams, KandyResponseListener responseListener) {
        KandyCore.getInstance().getRouting().getProfileService().updateDeviceProfile(kandyDeviceProfileParams, responseListener);
    }

    @Override
    public void getUserDeviceProfiles(KandyDeviceProfileResponseListener responseListener) {
        // Takes nothing but the listener, and the device profiles are delivered to it rather than
        // returned.
        KandyCore.getInstance().getRouting().getProfileService().getUserDeviceProfiles(responseListener);
    }
}
