package com.ixroto.mobile.impl.services.sdkmanager;

/**
 * Base interface for the SDK event handlers.
 */
public interface GeneralEventHandler {
}
