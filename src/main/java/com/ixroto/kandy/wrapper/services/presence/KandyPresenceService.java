/*
 * Wraps presence lookup as a lazily created singleton that hands each request to the presence
 * service behind KandyCore's routing, keeping no state of its own beyond the instance.
 */
package com.ixroto.kandy.wrapper.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.ArrayList;

public class KandyPresenceService implements IKandyPresenceService {

    private static final String TAG = KandyPresenceService.class.getSimpleName();
    private static KandyPresenceService sInstance = null;

    /**
     * Constructor
     */
    private KandyPresenceService(){
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * get KandyPresenceService singleton instance
     *
     * @return KandyPresenceService instance
     */
    public synchronized static KandyPresenceService getInstance() {
        // Runs under the class lock, so concurrent first calls still yield a single instance.
        if (sInstance == null) {
            sInstance = new KandyPresenceService();
        }
        return sInstance;
    }

    @Override
    public void retrievePresence(ArrayList<KandyRecord> kandyRecordsList, KandyPresenceResponseListener responseListener) {
        // The same list and listener references are handed to the core service, and presence
        // results reach the caller only through the listener.
        KandyCore.getInstance().getRouting().getPresenceService().retrievePresence(kandyRecordsList, responseListener);
    }
}
