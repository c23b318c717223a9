/*
 * Declares the access operations: logging in with a user record and password or with a JWT,
 * logging out, reading the connection state, and adding or removing connection notification
 * listeners. Login and logout report their result through the listener passed in.
 */
package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * Login, logout and connection state of the SDK.
 */
public interface IKandyAccess {

    KandyConnectionState getConnectionState();

    void login(KandyRecord userData, String userPassword, KandyLoginResponseListener listener);

    void login(String jwtToken, KandyLoginResponseListener listener);

    void logout(KandyLogoutResponseListener listener);

    void registerNotificationListener(KandyConnectServiceNotificationListener connectionStateChangeListener);

    void unregisterNotificationListener(KandyConnectServiceNotificationListener connectionStateChangeListener);
}
