package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Result of a request for the user's device profiles.
 */
public abstract class KandyDeviceProfileResponseListener extends KandyBaseResponseListener {

    public abstract void onRequestSuccess(ArrayList<IKandyDeviceProfile> profiles);
}
