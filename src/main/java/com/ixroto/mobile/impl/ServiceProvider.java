package com.ixroto.mobile.impl;

import android.content.Context;

import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.event.EventServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;
import com.ixroto.mobile.impl.services.event.EventService;
import com.ixroto.mobile.impl.services.presence.PresenceService;
import com.ixroto.mobile.impl.services.registration.RegistrationService;
import com.ixroto.mobile.impl.services.sdkmanager.SdkManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;

/**
 * Entry point of the SDK. getInstance keeps the application context; the first call also sets
 * up the configuration and logging and binds the notification service. The services are handed
 * out from here.
 */
public class ServiceProvider {

	private static ServiceProvider instance;

	private ServiceProvider() {
		Configuration.getInstance();
		SdkManager.getInstance().startNotificationProcess();
	}

	public static synchronized ServiceProvider getInstance(Context context) {
		Globals.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null) {
			instance = new ServiceProvider();
		}
		return instance;
	}

	public String getVersion() {
		return Config.MOBILE_SDK_VERSION;
	}

	public RegistrationServiceInterface getRegistrationService() {
		return RegistrationService.getInstance();
	}

	/** The call service of the login type: CallMeService for anonymous, else CallService. */
	public CallServiceInterface getCallService() {
		return CallServiceProvider.createCallService();
	}

	public PresenceServiceInterface getPresenceService() {
		return PresenceService.getInstance();
	}

	public EventServiceInterface getEventService() {
		return EventService.getInstance();
	}
}
