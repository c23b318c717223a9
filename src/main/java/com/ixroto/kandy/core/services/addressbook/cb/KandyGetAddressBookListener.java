/*
 * Callback contract for device address-book fetches, delivering contact hints on success and
 * inheriting the base listener's failure handling.
 */
package com.ixroto.kandy.core.services.addressbook.cb;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.core.services.addressbook.model.KandyAddressBookContactHint;

import java.util.List;

public abstract class KandyGetAddressBookListener extends KandyBaseResponseListener {


    public abstract void onRequestSucceded(List<KandyAddressBookContactHint> hints);
}
