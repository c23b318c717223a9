package com.ixroto.kandy.api.services.billing;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Callback used to notify about the request result when asynchronously requesting the user credit.
 */
public abstract class KandyUserCreditResponseListener extends KandyBaseResponseListener {

    /**
     * Called when user credit has been successfully received.
     * 
     * @param credit - user credit
     */
    public abstract void onRequestSuccess(IKandyCredit credit);
}
