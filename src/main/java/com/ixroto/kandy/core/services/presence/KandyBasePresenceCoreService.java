/*
 * Keeps a set of presence listeners and forwards each presence change it receives to every one of
 * them, acting as both listener and broadcaster. The set is created lazily on the first
 * registration. Notifying or unregistering before any registration does nothing.
 */
package com.ixroto.kandy.core.services.presence;

import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.core.services.presence.api.IKandyPresenceCoreService;
import com.ixroto.kandy.core.services.presence.cb.KandyPresenceServiceNotificationListener;

import java.util.HashSet;
import java.util.Set;

public abstract class KandyBasePresenceCoreService implements IKandyPresenceCoreService, KandyPresenceServiceNotificationListener {

    private static final String TAG = KandyBasePresenceCoreService.class.getSimpleName();

    /**
     * Stays null until the first registration. Because it is a HashSet, a listener registered
     * twice still gets one call per change, and delivery order is not fixed.
     */
    protected Set<KandyPresenceServiceNotificationListener> mKandyNotificationListeners;

    @Override
    public void onPresenceStateChanged(IKandyPresence newPresence) {
        if (mKandyNotificationListeners != null) {
            for (KandyPresenceServiceNotificationListener listener : mKandyNotificationListeners) {
                listener.onPresenceStateChanged(newPresence);
            }
        }
    }

    @Override
    public void registerNotificationListener(KandyPresenceServiceNotificationListener listener) {
        if (mKandyNotificationListeners == null) {
            mKandyNotificationListeners = new HashSet<KandyPresenceServiceNotificationListener>();
        }

        mKandyNotificationListeners.add(listener);
    }

    @Override
    public void unregisterNotificationListener(KandyPresenceServiceNotificationListener listener) {

        if (mKandyNotificationListeners != null) {
            mKandyNotificationListeners.remove(listener);
        }
    }

}
