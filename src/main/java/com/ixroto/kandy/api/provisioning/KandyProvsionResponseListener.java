package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Result of a request for a user's details.
 */
public abstract class KandyProvsionResponseListener extends KandyBaseResponseListener {

    public abstract void onRequestSuccess(IKandyUser user);
}
