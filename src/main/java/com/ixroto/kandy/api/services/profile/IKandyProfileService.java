/*
 * Declares the profile calls: the service base URL, updating this device's profile from
 * KandyDeviceProfileParams, and listing the user's device profiles.
 */
package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Device profiles of the user.
 */
public interface IKandyProfileService {

    String getBaseURL();

    void updateDeviceProfile(KandyDeviceProfileParams kandyDeviceProfileParams, KandyResponseListener responseListener);

    void getUserDeviceProfiles(KandyDeviceProfileResponseListener responseListener);
}
