/*
 * Supplies the Kandy back end's IKandyProvider as a lazily created singleton that reports the
 * KANDY provider name. Every service accessor returns the getInstance result of one concrete
 * service class, so the provider keeps no service state of its own. Callers get whatever instance
 * that class manages. Creating the provider builds none of the services; each one is fetched only
 * when its accessor is called.
 */
package com.ixroto.kandy.providers.kandy;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.IKandyProvider;
import com.ixroto.kandy.core.services.addressbook.api.IKandyAddressBookCoreService;
import com.ixroto.kandy.core.services.billing.api.IKandyBillingCoreService;
import com.ixroto.kandy.core.services.call.api.IKandyCallCoreService;
import com.ixroto.kandy.core.services.chat.api.IKandyChatCoreService;
import com.ixroto.kandy.core.services.events.api.IKandyEventsCoreService;
import com.ixroto.kandy.core.services.groups.api.IKandyGroupCoreService;
import com.ixroto.kandy.core.services.location.api.IKandyLocationCoreService;
import com.ixroto.kandy.core.services.presence.api.IKandyPresenceCoreService;
import com.ixroto.kandy.core.services.profile.api.IKandyProfileCoreService;
import com.ixroto.kandy.core.services.push.api.IKandyPushCoreService;
import com.ixroto.kandy.core.services.registration.api.IKandyRegistrationCoreService;
import com.ixroto.kandy.core.services.signup.api.IKandySignupCoreService;
import com.ixroto.kandy.core.services.storage.IKandyCloudStorageService;
import com.ixroto.kandy.core.services.storage.KandyCloudStorageService;
import com.ixroto.kandy.providers.KandyProviderName;
import com.ixroto.kandy.providers.kandy.services.KandyAddressBookCoreService;
import com.ixroto.kandy.providers.kandy.services.KandyBillingCoreService;
import com.ixroto.kandy.providers.kandy.services.KandyCallCoreServices;
import com.ixroto.kandy.providers.kandy.services.KandyChatCoreService;
import com.ixroto.kandy.providers.kandy.services.KandyEventsCoreService;
import com.ixroto.kandy.providers.kandy.services.KandyGroupCoreService;
import com.ixroto.kandy.providers.kandy.services.KandyLocationCoreService;
import com.ixroto.kandy.providers.kandy.services.KandyPresenceCoreService;
import com.ixroto.kandy.providers.kandy.services.KandyProfileCoreService;
import com.ixroto.kandy.providers.kandy.services.KandyPushCoreService;
import com.ixroto.kandy.providers.kandy.services.KandyRegistrationCoreService;
import com.ixroto.kandy.providers.kandy.services.KandySignupCoreService;

/**
 * This is Kandy Provider.
 * Implement given interface
 */
public class KandyProvider implements IKandyProvider{
	
	/**
	 * Log tag taken from the simple class name, also used in the constructor's initialisation
	 * message.
	 */
	private static final String TAG = KandyProvider.class.getSimpleName();
	
	/**
	 *  Static instance indicator
	 */
	private static KandyProvider sInstance = null; 
	
	/**
	 * Get and return singleton instance of KandyProvider
	 * @return - singleton instance of KandyProvider
	 */
	public static synchronized KandyProvider getInstance() {
		// Synchronized check-then-create, so the first concurrent callers share one instance and
		// later calls just return it.
		if(sInstance == null) {
			sInstance = new KandyProvider();
		}
		return sInstance;
	}
	
	/**
	 * Private so that getInstance is the only way to obtain a provider; the only work done here is
	 * a debug log.
	 */
	private KandyProvider() {
		KandyLog.d(TAG, "initialize " + TAG);
	}
	
	/**
	 * Fixed at KANDY on every call, identifying this provider among the KandyProviderName values.
	 */
	public KandyProviderName getType() {
		return KandyProviderName.KANDY;
	}

	@Override
	public IKandyPushCoreService getPushService() {
		return KandyPushCoreService.getInstance();
	}

	@Override
	public IKandyRegistrationCoreService getRegistrationService() {
		return KandyRegistrationCoreService.getInstance();
	}

	@Override
	public IKandySignupCoreService getSignupService() {
		return KandySignupCoreService.getInstance();
	}
	
	@Override
	public IKandyCallCoreService getCallService() {
		// Backed by KandyCallCoreServices, whose class name is plural, unlike the interface it is
		// returned as.
		return KandyCallCoreServices.getInstance();
	}
	
	@Override
	public IKandyAddressBookCoreService getAddressBookService() {
		return KandyAddressBookCoreService.getInstance();
	}

	@Override
	public IKandyPresenceCoreService getPresenceService() {
		return KandyPresenceCoreService.getInstance();
	}

	@Override
	public IKandyChatCoreService getChatService() {
		return KandyChatCoreService.getInstance();
	}
	
	@Override
	public IKandyGroupCoreService getGroupChatService() {
		// The group chat accessor is served by KandyGroupCoreService.
		return KandyGroupCoreService.getInstance();
	}

	@Override
	public IKandyEventsCoreService getEventsService() {
		return KandyEventsCoreService.getInstance();
	}

	@Override
	public IKandyCloudStorageService getCloudStorageService() {
		// Unlike the other accessors, this one hands out KandyCloudStorageService from the core
		// storage package rather than a class under providers.kandy.services.
		return KandyCloudStorageService.getInstance();
	}

	@Override
	public IKandyBillingCoreService getBillingService() {
		return KandyBillingCoreService.getInstance();
	}

	@Override
	public IKandyProfileCoreService getProfileService() {
		return KandyProfileCoreService.getInstance();
	}
	
	@Override
	public IKandyLocationCoreService getLocationService() {
		// As with every accessor, each call goes back to the service class's getInstance. Nothing
		// is cached in this provider, so the lifetime and sharing of the returned object are
		// decided by that class.
		return KandyLocationCoreService.getInstance();
	}
}
