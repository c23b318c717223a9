package com.ixroto.kandy.core;

import com.ixroto.kandy.config.KandyConfig;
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

/**
 * This class is single entry point for getting access to all specific
 * services implementations.
 */
public class Routing implements IKandyProvider {

    /**
     * Returns instance of IKandyAddressBookService to get access to business logic
     * of AddressBook service.
     * The provider for the service depends on the value of KandyConfig.forContactsUseProvider.
     *
     * @return instance of IKandyAddressBookService
     */
    @Override
    public IKandyAddressBookCoreService getAddressBookService() {
        // Every method in this class reads its provider setting from KandyConfig on each call and
        // caches nothing. Changing a setting such as forContactsUseProvider therefore takes effect
        // on the next call. Each call also creates the KandyCore singleton if it does not exist
        // yet. If a setting names TELTELIN, the UnsupportedOperationException from getProvider
        // reaches the caller.
        return KandyCore.getInstance().getProvider(KandyConfig.forContactsUseProvider).getAddressBookService();
    }

    /**
     * Returns instance of IKandyBillingService to get access to business logic
     * of Billing service.
     * The provider for the service depends on the value of KandyConfig.forBillingUseProvider.
     *
     * @return instance of IKandyBillingService
     */
    @Override
    public IKandyBillingCoreService getBillingService() {
        return KandyCore.getInstance().getProvider(KandyConfig.forBillingUseProvider).getBillingService();
    }

    /**
     * Returns instance of IKandyCallService to get access to business logic
     * of Call service.
     * The provider for the service depends on the value of KandyConfig.forCallsUseProvider.
     *
     * @return instance of IKandyCallService
     */
    @Override
    public IKandyCallCoreService getCallService() {
        return KandyCore.getInstance().getProvider(KandyConfig.forCallsUseProvider).getCallService();
    }

    /**
     * Returns instance of IKandyChatService to get access to business logic
     * of Chat service.
     * The provider for the service depends on the value of KandyConfig.forChatsUseProvider.
     *
     * @return instance of IKandyChatService
     */
    @Override
    public IKandyChatCoreService getChatService() {
        return KandyCore.getInstance().getProvider(KandyConfig.forChatsUseProvider).getChatService();
    }

    /**
     * Returns instance of IKandyCloudStorageService interface.
     * The provider for the service depends on the value of KandyConfig.forCloudStorageProvider.
     *
     * @return instance of IKandyCloudStorageService
     */
    @Override
    public IKandyCloudStorageService getCloudStorageService() {
        // The setting read here is forCloudStorageProvider, without the "Use" that the other
        // setting names carry.
        return KandyCore.getInstance().getProvider(KandyConfig.forCloudStorageProvider).getCloudStorageService();
    }

    /**
     * Returns instance of IKandyEventsService interface.
     * The provider for the service depends on the value of KandyConfig.forEventsUseProvider.
     *
     * @return instance of IKandyEventsService
     */
    @Override
    public IKandyEventsCoreService getEventsService() {
        // KandyEvent.markAsReceived sends its acknowledgements through this service, so this
        // setting also decides which provider receives event acknowledgements.
        return KandyCore.getInstance().getProvider(KandyConfig.forEventsUseProvider).getEventsService();
    }

    /**
     * Returns instance of IKandyGroupService to get access to business logic
     * of Group Chat service.
     * The provider for the service depends on the value of KandyConfig.forChatsUseProvider.
     *
     * @return instance of IKandyGroupCoreService
     */
    @Override
    public IKandyGroupCoreService getGroupChatService() {
        // Group chat reads forChatsUseProvider, the same setting as getChatService. Chats and
        // group chats therefore always resolve to the same provider.
        return KandyCore.getInstance().getProvider(KandyConfig.forChatsUseProvider).getGroupChatService();
    }

    /**
     * Returns instance of IKandyLocationService to get access to business logic
     * of Geo location service.
     * The provider for the service depends on the value of KandyConfig.forLocationUseProvider.
     *
     * @return instance of IKandyLocationService
     */
    @Override
    public IKandyLocationCoreService getLocationService() {
        return KandyCore.getInstance().getProvider(KandyConfig.forLocationUseProvider).getLocationService();
    }

    /**
     * Returns instance of IKandyPresenceService to get access to business logic
     * of Presence service.
     * The provider for the service depends on the value of KandyConfig.forPresenceUseProvider
     *
     * @return instance of IKandyPresenceService
     */
    @Override
    public IKandyPresenceCoreService getPresenceService() {
        return KandyCore.getInstance().getProvider(KandyConfig.forPresenceUseProvider).getPresenceService();
    }

    /**
     * Returns instance of IKandyProfileService to get access to business logic
     * of Profile service.
     * The provider for the service depends on the value of KandyConfig.forProfileUseProvider
     *
     * @return instance of IKandyProfileService
     */
    @Override
    public IKandyProfileCoreService getProfileService() {
        return KandyCore.getInstance().getProvider(KandyConfig.forProfileUseProvider).getProfileService();
    }

    /**
     * Returns instance of IKandyPushService interface.
     * The provider for the service depends on the value of KandyConfig.forPushUseProvider
     *
     * @return instance of IKandyPushService
     */
    @Override
    public IKandyPushCoreService getPushService() {
        return KandyCore.getInstance().getProvider(KandyConfig.forPushUseProvider).getPushService();
    }

    /**
     * Returns instance of IKandyRegistrationService interface.
     * The provider for the service depends on the value of KandyConfig.forRegistrationUseProvider
     *
     * @return instance of IKandyRegistrationService
     */
    @Override
    public IKandyRegistrationCoreService getRegistrationService() {
        return KandyCore.getInstance().getProvider(KandyConfig.forRegistrationUseProvider).getRegistrationService();
    }

    /**
     * Returns IKandySignupCoreService implementation according to provider configuration.
     *
     * @return IKandySignupCoreService implementation.
     */
    @Override
    public IKandySignupCoreService getSignupService() {
        return KandyCore.getInstance().getProvider(KandyConfig.forSignupUseProvider).getSignupService();
    }
}
