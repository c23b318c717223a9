/*
 * Adds a logout success callback, with no arguments, to the base response listener.
 */
package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Result of a logout.
 */
public abstract class KandyLogoutResponseListener extends KandyBaseResponseListener {

    public abstract void onLogoutSucceeded();
}
