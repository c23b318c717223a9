package com.teltelin;

/**
 * A service the user can be subscribed to (teltelin, echo test, phone book, services the server adds): its id,
 * name and subscription state. Internal services are the application's own and not shown for subscription.
 */
public class Service2 {
	private final TServiceId serviceId;
	private String name;
	private SubscriptionState state;
	private boolean internal = false;
	private ServiceStateListener stateListener;

	public Service2(TServiceId serviceId, String name, SubscriptionState state) {
		this.serviceId = serviceId;
		this.name = name;
		this.state = state;
	}

	public final TServiceId getServiceId() {
		return serviceId;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getDisplayName() {
		return name;
	}

	public final SubscriptionState getState() {
		return state;
	}

	/** A change of state is told to the state listener. */
	public final void setState(SubscriptionState state) {
		boolean changed = this.state != state;
		this.state = state;
		if (changed && stateListener != null) {
			stateListener.onStateChanged(this);
		}
	}

	public final boolean isSubscribed() {
		return state == SubscriptionState.SUBSCRIBED;
	}

	public final void markInternal() {
		internal = true;
	}

	public final boolean isInternal() {
		return internal;
	}

	public final void setStateListener(ServiceStateListener listener) {
		stateListener = listener;
	}
}
