/*
 * Lists the getters through which callers reach each Kandy core service: address book, billing,
 * calls, chat, cloud storage, events, groups, location, profile, presence, push, registration and
 * signup. Each getter returns the interface type of its service, so callers depend only on those
 * contracts and never on the classes behind them.
 */
package com.ixroto.kandy.core.services;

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

public interface IKandyProvider {
    public IKandyAddressBookCoreService getAddressBookService();
    public IKandyBillingCoreService getBillingService();
    public IKandyCallCoreService getCallService();
    public IKandyChatCoreService getChatService();
    /**
     * This is the only service interface here imported from the storage package itself rather than
     * from an api subpackage.
     */
    public IKandyCloudStorageService getCloudStorageService();
    public IKandyEventsCoreService getEventsService();
    /**
     * The name says group chat, but the return type is the general group core service.
     */
    public IKandyGroupCoreService getGroupChatService();
    public IKandyLocationCoreService getLocationService();
    public IKandyProfileCoreService getProfileService();
    public IKandyPresenceCoreService getPresenceService();
    public IKandyPushCoreService getPushService();
    public IKandyRegistrationCoreService getRegistrationService();
    public IKandySignupCoreService getSignupService();
}
