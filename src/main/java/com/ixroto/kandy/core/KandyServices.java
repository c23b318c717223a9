/*
 * Gives the public service interfaces by passing each getter on to the static getInstance of one
 * implementation class: most come from the wrapper packages, and the address book one comes from
 * the api package. The class keeps no state of its own, so its instances are interchangeable and
 * the getters can be called in any order. The constructor only writes a debug log line.
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookService;
import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.wrapper.services.billing.KandyBillingService;
import com.ixroto.kandy.wrapper.services.calls.KandyCallService;
import com.ixroto.kandy.wrapper.services.chats.KandyChatService;
import com.ixroto.kandy.wrapper.services.chats.KandyGroupService;
import com.ixroto.kandy.wrapper.services.location.KandyLocationService;
import com.ixroto.kandy.wrapper.services.presence.KandyPresenceService;
import com.ixroto.kandy.wrapper.services.profile.KandyProfileService;
import com.ixroto.kandy.wrapper.services.push.KandyPushService;
import com.ixroto.kandy.wrapper.storage.KandyCloudStorageService;

/**
 * This class is single entry point for getting access to all other Kandy services.
 */
public class KandyServices implements IKandyServices {

    private static final String TAG = KandyServices.class.getSimpleName();

    /**
     * Constructor
     */
    public KandyServices() {
        // Only logs; nothing is built here, so each service is reached only through its own
        // getter.
        KandyLog.d(TAG, "initialize " + TAG);
    }


    @Override
    public IKandyCloudStorageService geCloudStorageService() {
        return KandyCloudStorageService.getInstance();
    }

    @Override
    public IKandyAddressBookService getAddressBookService() {
        // Unlike the other getters, this one delegates to KandyAddressBookService from the api
        // services package rather than to a wrapper class.
        return KandyAddressBookService.getInstance();
    }

    @Override
    public IKandyBillingService getBillingService() {
        return KandyBillingService.getInstance();
    }

    @Override
    public IKandyCallService getCallService() {
        return KandyCallService.getInstance();
    }

    @Override
    public IKandyChatService getChatService() {
        return KandyChatService.getInstance();
    }

    @Override
    public IKandyGroupService getGroupService() {
        // Group chat is served by KandyGroupService from the wrapper chats package, the same
        // package as the chat service.
        return KandyGroupService.getInstance();
    }

    @Override
    public IKandyLocationService getLocationService() {
        return KandyLocationService.getInstance();
    }

    @Override
    public IKandyPresenceService getPresenceService() {
        return KandyPresenceService.getInstance();
    }

    @Override
    public IKandyProfileService getProfileService() {
        return KandyProfileService.getInstance();
    }

    @Override
    public IKandyPushService getPushService() {
        return KandyPushService.getInstance();
    }
}
