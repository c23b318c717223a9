/*
 * Callback for signup events; its one method signals an invalid user token.
 */
package com.ixroto.kandy.core.services.signup.cb;

public interface KandySignupNotificationListener {

    public void gotInvalidUserToken();

}
