package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Result of a request that gives a list of contacts.
 */
public abstract class KandyContactsListener extends KandyBaseResponseListener {

    public abstract void onRequestSucceded(ArrayList<IKandyContact> contacts);
}
