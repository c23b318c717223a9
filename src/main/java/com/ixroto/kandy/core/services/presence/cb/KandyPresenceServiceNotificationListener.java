package com.ixroto.kandy.core.services.presence.cb;

import com.ixroto.kandy.api.services.presence.IKandyPresence;

/**
 * The Kandy class responsible for implements an Internal Listener for the Presence Service to get informed when a Presence status has changed.
 *
 */
public interface KandyPresenceServiceNotificationListener {

    /**
     * Called when the presence information (such as the user's status) has been changed.
     *
     * @param notification - the notification object that contains the Presence status changed.
     */
    void onPresenceStateChanged(IKandyPresence notification);
}
