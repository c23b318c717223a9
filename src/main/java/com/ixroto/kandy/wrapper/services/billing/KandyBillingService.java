/*
 * Forwards the billing API, the base URL and the user's credit, to the billing service reached
 * through KandyCore routing, and holds no state beyond a lazily created, synchronized singleton.
 */
package com.ixroto.kandy.wrapper.services.billing;

import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class KandyBillingService implements IKandyBillingService {
	
	private static final String TAG = KandyBillingService.class.getSimpleName();

	private static KandyBillingService sInstance = null;

	/**
	 * This Constructor is intentionally private since only one instance of this
	 * should exist
	 */
	private KandyBillingService() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	public synchronized static KandyBillingService getInstance() {
		if (sInstance == null) {
			sInstance = new KandyBillingService();
		}
		return sInstance;
	}



// ---------------------------------------Methods implementations------------------------------------

	@Override
	public String getBaseURL() {
		return KandyCore.getInstance().getRouting().getBillingService().getBaseURL();
	}


	@Override
	public void getUserCredit(KandyUserCreditResponseListener listener) {
		// The listener is passed through unchanged, so the credit result or any error arrives from
		// the core service and not from this class.
		KandyCore.getInstance().getRouting().getBillingService().getUserCredit(listener);
	}

}
