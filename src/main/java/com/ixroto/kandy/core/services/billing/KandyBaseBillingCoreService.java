package com.ixroto.kandy.core.services.billing;

import com.ixroto.kandy.core.services.billing.api.IKandyBillingCoreService;

/**
 * This is an abstract base class for billing core services
 */
public abstract class KandyBaseBillingCoreService implements IKandyBillingCoreService {

}
