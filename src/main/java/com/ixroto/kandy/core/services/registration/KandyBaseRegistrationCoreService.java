/*
 * Relays connection notifications: the class is itself a KandyConnectServiceNotificationListener,
 * and each callback forwards the same argument to every listener registered through
 * registerNotificationListener. The listener set is created on first registration, so callbacks
 * before that do nothing. Subclasses can reach the set directly as a protected field.
 */
package com.ixroto.kandy.core.services.registration;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.core.services.registration.api.IKandyRegistrationCoreService;

import java.util.HashSet;
import java.util.Set;

/**
 * Base Kandy registration coreservice.
 *
 */
public abstract class KandyBaseRegistrationCoreService implements KandyConnectServiceNotificationListener, IKandyRegistrationCoreService {
	/**
	 * Null until the first registration. Being a HashSet, it keeps one copy of listeners that are
	 * equal by equals and hashCode, and gives no fixed delivery order.
	 */
	protected Set<KandyConnectServiceNotificationListener> mKandyNotificationListeners;

	/**
	 * Every relay method follows this pattern: skip when no listener was ever registered,
	 * otherwise call the same method on each listener in set order.
	 */
	@Override public void onConnectionStateChanged(KandyConnectionState state) {
		if (mKandyNotificationListeners != null) {
			for (KandyConnectServiceNotificationListener listener : mKandyNotificationListeners) listener.onConnectionStateChanged(state);
		}
	}

	@Override public void onInvalidUser(String userId) {
		if (mKandyNotificationListeners != null) {
			for (KandyConnectServiceNotificationListener listener : mKandyNotificationListeners) listener.onInvalidUser(userId);
		}
	}

	@Override public void onSDKNotSupported(String sdkVersion) {
		if (mKandyNotificationListeners != null) {
			for (KandyConnectServiceNotificationListener listener : mKandyNotificationListeners) listener.onSDKNotSupported(sdkVersion);
		}
	}

	@Override public void onSessionExpired(String userId) {
		if (mKandyNotificationListeners != null) {
			for (KandyConnectServiceNotificationListener listener : mKandyNotificationListeners) listener.onSessionExpired(userId);
		}
	}

	@Override public void onSocketConnected() {
		if (mKandyNotificationListeners != null) {
			for (KandyConnectServiceNotificationListener listener : mKandyNotificationListeners) listener.onSocketConnected();
		}
	}

	@Override public void onSocketConnecting() {
		if (mKandyNotificationListeners != null) {
			for (KandyConnectServiceNotificationListener listener : mKandyNotificationListeners) listener.onSocketConnecting();
		}
	}

	@Override public void onSocketDisconnected() {
		if (mKandyNotificationListeners != null) {
			for (KandyConnectServiceNotificationListener listener : mKandyNotificationListeners) listener.onSocketDisconnected();
		}
	}

	@Override public void onSocketFailedWithError(String failedReason) {
		if (mKandyNotificationListeners != null) {
			for (KandyConnectServiceNotificationListener listener : mKandyNotificationListeners) listener.onSocketFailedWithError(failedReason);
		}
	}

	/**
	 * Registering the same listener twice has no extra effect, so after two register calls a
	 * single unregister removes it fully.
	 */
	@Override public void registerNotificationListener(KandyConnectServiceNotificationListener kandyNotificationListener) {
		if (mKandyNotificationListeners == null) {
			mKandyNotificationListeners = new HashSet<KandyConnectServiceNotificationListener>();
		}
		mKandyNotificationListeners.add(kandyNotificationListener);
	}

	/**
	 * Unregistering before any registration, or unregistering a listener never added, is a no-op;
	 * the set stays allocated even when it becomes empty.
	 */
	@Override public void unregisterNotificationListener(KandyConnectServiceNotificationListener kandyNotificationListener) {
		if (mKandyNotificationListeners != null) {
			mKandyNotificationListeners.remove(kandyNotificationListener);
		}
	}
}
