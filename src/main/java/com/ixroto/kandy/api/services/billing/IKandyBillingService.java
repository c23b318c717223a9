package com.ixroto.kandy.api.services.billing;

import com.ixroto.kandy.communication.IKandyRestAPI;

/**
 * Billing service.
 */
public interface IKandyBillingService extends IKandyRestAPI {
    /**
     * Execute a JSON request for getting the user credit.
     * The user credit will be returned asynchronously in a callback which is used to notify about the result.
     * 
     * @param listener - {@link KandyUserCreditResponseListener} used to notify about the result.
     */
    void getUserCredit(KandyUserCreditResponseListener listener);
}
