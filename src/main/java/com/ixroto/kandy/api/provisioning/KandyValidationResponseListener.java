package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Result of the validation of a sign-up code.
 */
public abstract class KandyValidationResponseListener extends KandyBaseResponseListener {

    public abstract void onRequestSuccess(IKandyValidationResponse response);
}
