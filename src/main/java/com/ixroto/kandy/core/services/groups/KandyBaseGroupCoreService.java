/*
 * Abstract base for the group service that relays group notifications to a set of registered
 * listeners. As a KandyGroupServiceNotificationListener itself, it passes each of its five
 * callbacks (destroyed, updated, participant joined, kicked, left) to every listener in the set,
 * with the event object unchanged. The set is created on first registration, and until then every
 * callback does nothing. The group operations declared by IKandyGroupCoreService are left to
 * subclasses.
 */
package com.ixroto.kandy.core.services.groups;

import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.groups.api.IKandyGroupCoreService;

import java.util.HashSet;
import java.util.Set;

public abstract class KandyBaseGroupCoreService implements KandyGroupServiceNotificationListener, IKandyGroupCoreService {

    private static final String TAG = KandyBaseGroupCoreService.class.getSimpleName();

    /**
     * Listeners notified of group events.
     */
    protected Set<KandyGroupServiceNotificationListener> mServiceNotificationListener;

    //-------------------------------------- Service Notification --------------------------------------

    @Override
    public void onGroupDestroyed(IKandyGroupDestroyed groupDestroyed) {
        // The set is null until the first registration, so events that arrive earlier reach no one
        // and are not queued for later listeners.
        if (mServiceNotificationListener != null) {
            // Listeners must not register or unregister from inside this callback, since changing
            // a HashSet while iterating over it throws ConcurrentModificationException.
            for (KandyGroupServiceNotificationListener onDeliveredListener : mServiceNotificationListener) {
                onDeliveredListener.onGroupDestroyed(groupDestroyed);
            }
        }
    }

    @Override
    public void onGroupUpdated(IKandyGroupUpdated groupUpdated) {
        // Same null check and pass-through as onGroupDestroyed.
        if (mServiceNotificationListener != null) {
            for (KandyGroupServiceNotificationListener onDeliveredListener : mServiceNotificationListener) {
                onDeliveredListener.onGroupUpdated(groupUpdated);
            }
        }
    }

    @Override
    public void onParticipantJoined(IKandyGroupParticipantJoined groupParticipantJoined) {
        // Each listener gets the same event object, so changes one listener makes to it are seen
        // by the listeners after it.
        if (mServiceNotificationListener != null) {
            for (KandyGroupServiceNotificationListener onDeliveredListener : mServiceNotificationListener) {
                onDeliveredListener.onParticipantJoined(groupParticipantJoined);
            }
        }
    }

    @Override
    public void onParticipantKicked(IKandyGroupParticipantKicked groupParticipantKicked) {
        // Listeners are called in HashSet order, which is not registration order.
        if (mServiceNotificationListener != null) {
            for (KandyGroupServiceNotificationListener onDeliveredListener : mServiceNotificationListener) {
                onDeliveredListener.onParticipantKicked(groupParticipantKicked);
            }
        }
    }

    @Override
    public void onParticipantLeft(IKandyGroupParticipantLeft groupParticipantLeft) {
        // An exception from one listener stops delivery to the listeners after it, because the
        // loop does not catch it.
        if (mServiceNotificationListener != null) {
            for (KandyGroupServiceNotificationListener onDeliveredListener : mServiceNotificationListener) {
                onDeliveredListener.onParticipantLeft(groupParticipantLeft);
            }
        }
    }

    //------------------------------------ Register Notifications ---------------------------------------

    @Override
    public void registerNotificationListener(KandyGroupServiceNotificationListener listener) {
        if (mServiceNotificationListener == null) {
            // A HashSet, so registering the same listener twice keeps one entry and it is called
            // once per event.
            mServiceNotificationListener = new HashSet<KandyGroupServiceNotificationListener>();
        }
        KandyLog.d(TAG, TAG + ":registerNotificationListener(): registered listener");
        mServiceNotificationListener.add(listener);
    }

    @Override
    public void unregisterNotificationListener(KandyGroupServiceNotificationListener listener) {
        // Removing before any registration, or removing a listener that is not in the set, does
        // nothing.
        if (mServiceNotificationListener != null) {
            KandyLog.d(TAG, TAG + ":unregisterNotificationListener(): unregistered listener");
            mServiceNotificationListener.remove(listener);
        }
    }

}
