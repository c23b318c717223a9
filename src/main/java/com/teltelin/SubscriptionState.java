package com.teltelin;

/**
 * Subscription lifecycle of a service as tracked by ServiceManager.
 */
public enum SubscriptionState {
    NOT_SUBSCRIBED,
    REGISTERING, // waiting to server to complete registration of the service
    SUBSCRIBED
}
