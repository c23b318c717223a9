package com.ixroto.kandy.core.services.profile.api;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.communication.IKandyRestAPI;

/**
 * Device-profile REST operations for the user. Both return nothing and report their outcome only
 * through the listener passed in.
 */
public interface IKandyProfileCoreService extends IKandyRestAPI{
    /**
     * Retrieve the device profiles of the user.
     *
     * @param listener to get the operation result.
     */
    void getUserDeviceProfiles(KandyDeviceProfileResponseListener listener);

    /**
     * Update the user device profile in the server
     *  @param deviceProfile - the device profile with the updated data
     * @param listener to get the operation result.
     */
    void updateDeviceProfile(KandyDeviceProfileParams deviceProfile,KandyResponseListener listener);


}
