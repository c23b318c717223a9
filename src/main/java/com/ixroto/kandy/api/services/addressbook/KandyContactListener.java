package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Result of a request that gives one contact.
 */
public abstract class KandyContactListener extends KandyBaseResponseListener {

    public abstract void onRequestSucceded(IKandyContact contact);
}
