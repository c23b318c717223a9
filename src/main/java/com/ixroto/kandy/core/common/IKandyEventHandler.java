package com.ixroto.kandy.core.common;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.ArrayList;

/**
 * Implemented by handlers that process a batch of events received from the server.
 */
public interface IKandyEventHandler {
    /**
     * Handle Kandy Events.
     * @param e - Events from server
     */
    void handleEvent(ArrayList<IKandyEvent> e, KandyResponseListener listener);
}
