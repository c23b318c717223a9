/*
 * Hands out the service objects this provider supports and rejects requests for every other
 * service. Call, presence and registration requests are passed on to each service class's own
 * getInstance. The other nine getters throw UnsupportedOperationException, so callers must ask
 * only for those three. The one provider object is created lazily through getInstance and is the
 * only state the class holds.
 */
package com.ixroto.kandy.providers.spider;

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
import com.ixroto.kandy.providers.spider.services.call.SpidrCallCoreService;
import com.ixroto.kandy.providers.spider.services.presence.SpidrPresenceCoreService;
import com.ixroto.kandy.providers.spider.services.registration.SpidrRegistrationCoreService;

/**
 * Spidr implementations.
 */

public class SpidrProvider implements IKandyProvider {

    /**
     * Simple class name, used as the log tag and in the construction message.
     */
    private static final String TAG = SpidrProvider.class.getSimpleName();

    /**
     * Lazily created singleton instance.
     */
    private static SpidrProvider sInstance = null;

    /**
     * Private, so instances come only from getInstance; the debug message therefore appears once
     * per process unless the class is loaded again.
     */
    private SpidrProvider() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so that two threads making the first call together cannot both see null and
     * build two providers; every later call still takes the class lock.
     */
    public static synchronized SpidrProvider getInstance() {
        if (sInstance == null) {
            sInstance = new SpidrProvider();
        }
        return sInstance;
    }

    @Override
    public IKandyAddressBookCoreService getAddressBookService() {
        // Unchecked, so it reaches the caller unless caught; the same holds for each unsupported
        // getter below.
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyBillingCoreService getBillingService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyCallCoreService getCallService() {
        // This provider keeps no reference of its own; the returned object's lifetime is managed
        // by the call service's getInstance.
        return SpidrCallCoreService.getInstance();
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
        return SpidrPresenceCoreService.getInstance();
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
        return SpidrRegistrationCoreService.getInstance();
    }

    @Override
    public IKandySignupCoreService getSignupService() {
        throw new UnsupportedOperationException();
    }

    /**
     * Constant result that does not depend on any state, so it is the same for every call.
     */
    public KandyProviderName getType() {
        return KandyProviderName.SPIDER;
    }
}
