/*
 * Relays each call-service event it receives to every registered listener, so it is both a
 * listener and the service that listeners register with. The listener set is created only on the
 * first registration, which is why each notify method checks for null and does nothing until
 * someone has registered. Because the set is a HashSet, registering the same listener twice keeps
 * one entry, so it is notified once per event, and the order in which listeners are notified is
 * not defined. getActiveCall returns null at this level.
 */
package com.ixroto.kandy.core.services.call;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.core.services.call.api.IKandyCallCoreService;

import java.util.HashSet;
import java.util.Set;

/**
 * This is the abstract class for the Kandy Call service which implement the {@link IKandyCallCoreService} interface.<br>
 * This class is responsible on handle the base behavior of all of the call type and to be able to notify the registered
 * KandyCallServiceNotificationListener.<br>
 *
 */
public abstract class KandyBaseCallCoreService implements KandyCallServiceNotificationListener, IKandyCallCoreService {

    /**
     * The listeners that has been registered for this service notifications.
     */
    protected Set<KandyCallServiceNotificationListener> listeners;

    /**
     * Returns null unconditionally, so only an overriding subclass can report an active call.
     */
    @Override
    public IKandyCall getActiveCall() {
        // TODO Implement this method in the base class ?
        return null;
    }

    @Override
    public void onCallStateChanged(KandyCallState callState,
            IKandyCall call) {
        // A null set means no listener has ever registered. Once all listeners have unregistered,
        // the set stays allocated and the loop simply runs zero times.
        if (this.listeners != null){
            // Listeners must not register or unregister from inside this callback. Doing so
            // changes the HashSet while it is being iterated, and its iterator then throws
            // ConcurrentModificationException.
            for (KandyCallServiceNotificationListener listener : listeners){
                listener.onCallStateChanged(callState, call);
            }
        }
    }

    @Override
    public void onGSMCallConnected(IKandyCall iKandyCall) {
        if (this.listeners != null){
            for (KandyCallServiceNotificationListener listener : listeners){
                listener.onGSMCallConnected(iKandyCall);
            }
        }
    }

    @Override
    public void onGSMCallDisconnected(IKandyCall iKandyCall) {
        if (this.listeners != null){
            for (KandyCallServiceNotificationListener listener : listeners){
                listener.onGSMCallDisconnected(iKandyCall);
            }
        }
    }

    @Override
    public void onGSMCallIncoming(IKandyCall iKandyCall) {
        if (this.listeners != null){
            for (KandyCallServiceNotificationListener listener : listeners){
                listener.onGSMCallIncoming(iKandyCall);
            }
        }

    }

    @Override
    public void onIncomingCall(IKandyIncomingCall call) {
        if (this.listeners != null){
            for (KandyCallServiceNotificationListener listener : listeners){
                listener.onIncomingCall(call);
            }
        }
    }

    @Override
    public void onMissedCall(KandyMissedCallMessage missedCallMessage) {
        if (this.listeners != null){
            for (KandyCallServiceNotificationListener listener : listeners){
                listener.onMissedCall(missedCallMessage);
            }
        }
    }

    @Override
    public void onVideoStateChanged(IKandyCall call, boolean isVideoEnabled, boolean isVideoPaused) {
        if (this.listeners != null){
            for (KandyCallServiceNotificationListener listener : listeners){
                listener.onVideoStateChanged(call, isVideoEnabled, isVideoPaused);
            }
        }

    }

    @Override
    public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage result) {
        if (this.listeners != null){
            for (KandyCallServiceNotificationListener listener : listeners){
                listener.onWaitingVoiceMailCall(result);
            }
        }
    }

    @Override
    public void registerServiceNotificationsListener(
            KandyCallServiceNotificationListener listener) {
        // The set is allocated lazily on the first registration, and the null checks in every
        // notify method rely on this.
        if (this.listeners == null){
            this.listeners = new HashSet<KandyCallServiceNotificationListener>();
        }
        // Adding a listener that is already present leaves the set unchanged, so that listener
        // still receives each event only once.
        this.listeners.add(listener);
    }

    @Override
    public void unregisterServiceNotificationsListener(
            KandyCallServiceNotificationListener listener) {

        // Unregistering before any registration, or removing a listener that was never added, has
        // no effect.
        if (this.listeners != null){
            this.listeners.remove(listener);
        }
    }
}
