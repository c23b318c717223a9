package com.ixroto.kandy.api.services.common;

/**
 * An interface for pulling events, which were not delivered by the Push service or were
 * delivered but were not received by the Client application
 */
public interface IKandyPullEvents {

    /**
     * This is used to pull the events which were not delivered by the Push service.
     * The pulled events will have to reported using their relevant listeners.
     * @param responseListener Listener of the async operation
     */
    void pullEvents(final KandyResponseListener responseListener);
}
