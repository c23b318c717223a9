/*
 * Lazily created singleton that identifies itself as the ROUTE provider and keeps no state beyond
 * its own instance. The two services it supports are the shared singletons of RouteCallCoreService
 * and RouteRegistrationCoreService. Those services split their work between the KANDY and SPIDER
 * providers, which they look up from KandyCore. Every other getter throws, so code holding a
 * provider of this type must ask it only for call or registration services.
 */
package com.ixroto.kandy.providers.route;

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
import com.ixroto.kandy.providers.KandyProviderName;
import com.ixroto.kandy.providers.route.services.RouteCallCoreService;
import com.ixroto.kandy.providers.route.services.RouteRegistrationCoreService;

/**
 * A {@link IKandyProvider} implementation that offers only call and registration services; all other services are unsupported.
 */
public class RouteProvider implements IKandyProvider {
    private static final String TAG = RouteProvider.class.getSimpleName();
    /**
     * Shared for the whole process; getInstance creates it on first use and nothing in this class
     * resets it.
     */
    private static RouteProvider sInstance = null;

    /**
     * Private, so instances come only from getInstance; construction does nothing but log.
     */
    private RouteProvider() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so two threads making the first call cannot each create a provider; every later
     * call returns the same object.
     */
    public static synchronized RouteProvider getInstance(){
        if(sInstance == null)
            sInstance = new RouteProvider();
        return sInstance;
    }

    @Override
    public IKandyAddressBookCoreService getAddressBookService() {
        // Each unsupported getter throws UnsupportedOperationException rather than returning null,
        // so a wrong lookup fails at the call site and not later on a null reference.
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyBillingCoreService getBillingService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyCallCoreService getCallService() {
        // Returns the shared route call service, so repeated calls give the same object and the
        // same settings instance.
        return RouteCallCoreService.getInstance();
    }

    @Override
    public IKandyChatCoreService getChatService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyCloudStorageService getCloudStorageService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyEventsCoreService getEventsService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyGroupCoreService getGroupChatService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyLocationCoreService getLocationService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyPresenceCoreService getPresenceService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyProfileCoreService getProfileService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyPushCoreService getPushService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyRegistrationCoreService getRegistrationService() {
        // Returns the shared route registration service, which starts login through KANDY and
        // registers through SPIDER.
        return RouteRegistrationCoreService.getInstance();
    }

    @Override
    public IKandySignupCoreService getSignupService() {
        throw new UnsupportedOperationException();
    }

    public KandyProviderName getType() {
        // The provider name this instance reports; it is the same constant for the lifetime of the
        // singleton.
        return KandyProviderName.ROUTE;
    }
}
