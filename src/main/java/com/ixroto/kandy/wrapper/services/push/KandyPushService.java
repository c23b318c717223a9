/*
 * Routes push-notification setup and incoming push handling to the push service behind KandyCore's
 * routing, through a lazily created singleton. The wrapper adds no logic of its own. Enabling
 * takes a registration id and disabling takes none. Handling passes the Android Context and Intent
 * through, and every outcome is reported through the KandyResponseListener.
 */
package com.ixroto.kandy.wrapper.services.push;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class KandyPushService implements IKandyPushService {

    private static final String TAG = KandyPushService.class.getSimpleName();
    private static KandyPushService sInstance = null;

    /**
     * Constructor
     */
    private KandyPushService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * get KandyPushService singleton instance
     *
     * @return KandyPushService instance
     */
    public synchronized static KandyPushService getInstance() {
        // Checked under the class lock, so the constructor and its log line run at most once.
        if (sInstance == null) {
            sInstance = new KandyPushService();
        }
        return sInstance;
    }

    @Override
    public void disablePushNotification(KandyResponseListener responseListener) {
        KandyCore.getInstance().getRouting().getPushService().disablePushNotification(responseListener);
    }

    @Override
    public void enablePushNotification(String registrationId, KandyResponseListener responseListener) {
        KandyCore.getInstance().getRouting().getPushService().enablePushNotification(registrationId, responseListener);
    }

    @Override
    public void handlePushNotification(Context context, Intent intent, KandyResponseListener responseListener) {
        // The Context and Intent are handed over as received, and this method does not read them
        // itself.
        KandyCore.getInstance().getRouting().getPushService().handlePushNotification(context, intent, responseListener);
    }
}
