/*
 * Callback for a pending-events request; KandyPendingEventsHandler calls onResponseSucceded with
 * the parsed events in ascending timestamp order.
 */
package com.ixroto.kandy.core.services.events.cb;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

public abstract class KandyPendingEventsListner extends KandyBaseResponseListener {

    public abstract void onResponseSucceded(ArrayList<IKandyEvent> events);
}
