/*
 * Declares one accessor for each of the ten public services: cloud storage, address book, billing,
 * calls, chats, groups, location, presence, profile and push. Kandy.getServices returns the core's
 * implementation of this interface, so application code gets every service through it and never
 * builds a service itself.
 */
package com.ixroto.kandy.api.services;

import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;

/**
 * The SDK's public services.
 */
public interface IKandyServices {

    /**
     * The accessor is spelled geCloudStorageService, and both implementations and callers must use
     * that exact name.
     */
    IKandyCloudStorageService geCloudStorageService();

    IKandyAddressBookService getAddressBookService();

    IKandyBillingService getBillingService();

    IKandyCallService getCallService();

    IKandyChatService getChatService();

    IKandyGroupService getGroupService();

    IKandyLocationService getLocationService();

    IKandyPresenceService getPresenceService();

    IKandyProfileService getProfileService();

    IKandyPushService getPushService();
}
