/*
 * Keeps the set of signup notification listeners and leaves every other signup operation to
 * subclasses. The set is created lazily on first registration, so it stays null until then.
 */
package com.ixroto.kandy.core.services.signup;

import com.ixroto.kandy.core.services.signup.api.IKandySignupCoreService;
import com.ixroto.kandy.core.services.signup.cb.KandySignupNotificationListener;

import java.util.HashSet;

public abstract class KandyBaseSignupCoreService implements IKandySignupCoreService {

    // Notification listener
    private HashSet<KandySignupNotificationListener> mKandySignupNotificationListener;

    @Override
    public void registerNotificationListener(KandySignupNotificationListener observer) {
        if(mKandySignupNotificationListener == null) {
            mKandySignupNotificationListener = new HashSet<KandySignupNotificationListener>();
        }

        // A HashSet ignores a listener already present, so registering the same observer twice
        // keeps a single entry.
        mKandySignupNotificationListener.add(observer);
    }

    @Override
    public void unregisterNotificationListener(KandySignupNotificationListener observer) {
        // Nothing has been registered yet, so there is nothing to remove and the call does
        // nothing.
        if(mKandySignupNotificationListener == null) {
            return;
        }

        mKandySignupNotificationListener.remove(observer);
    }
}
