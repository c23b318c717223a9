/*
 * Declares the billing request for the user's credit, whose result reaches the caller through the
 * given listener.
 */
package com.ixroto.kandy.core.services.billing.api;

import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.communication.IKandyRestAPI;

public interface IKandyBillingCoreService extends IKandyRestAPI {

    void getUserCredit(KandyUserCreditResponseListener listener);
}
