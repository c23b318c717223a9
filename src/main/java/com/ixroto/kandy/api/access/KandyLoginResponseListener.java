/*
 * Adds a login success callback, with no arguments, to the base response listener.
 */
package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Result of a login.
 */
public abstract class KandyLoginResponseListener extends KandyBaseResponseListener {

    public abstract void onLoginSucceeded();
}
