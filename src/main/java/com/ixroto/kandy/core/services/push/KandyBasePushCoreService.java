/*
 * Base push core service that holds the event handler for subclasses; getEventHandler returns null
 * until setEventHandler has been called.
 */
package com.ixroto.kandy.core.services.push;

import com.ixroto.kandy.core.common.IKandyEventHandler;
import com.ixroto.kandy.core.services.push.api.IKandyPushCoreService;

/**
 * Base Kandy push coreservice.
 * 
 */
public abstract class KandyBasePushCoreService implements IKandyPushCoreService {

	private IKandyEventHandler mEventHandler;

	@Override public IKandyEventHandler getEventHandler() {
		return mEventHandler;
	}

	@Override public void setEventHandler(IKandyEventHandler eventHandler) {
		mEventHandler = eventHandler;
	}
}
