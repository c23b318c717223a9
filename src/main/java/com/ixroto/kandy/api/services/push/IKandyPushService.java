/*
 * Declares the push calls: enable with a registration id, disable, and hand a received push Intent
 * with its Context over for handling. Each call gives its result to the given listener.
 */
package com.ixroto.kandy.api.services.push;

import android.content.Context;
import android.content.Intent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Push notifications of the device.
 */
public interface IKandyPushService {

    void disablePushNotification(KandyResponseListener responseListener);

    void enablePushNotification(String registrationId, KandyResponseListener responseListener);

    void handlePushNotification(Context context, Intent intent, KandyResponseListener responseListener);
}
