/*
 * Exposes the events feature as a process-wide singleton whose every method forwards its arguments
 * to the events service reached through KandyCore's routing object. The wrapper keeps no state
 * besides its own instance, so results and failures come back only through the listeners the
 * caller passes in. The core service is looked up again on each call rather than cached here.
 */
package com.ixroto.kandy.wrapper.services.events;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.events.cb.KandyEventsServiceNotificationListener;
import com.ixroto.kandy.core.services.events.cb.KandyPendingEventsListner;

import java.util.ArrayList;
import java.util.UUID;

public class KandyEventsService implements IKandyEventsService {

    private static final String TAG = KandyEventsService.class.getSimpleName();
    /**
     * Lazily created by getInstance and never reset, so one instance lives for the rest of the
     * process.
     */
    private static KandyEventsService sInstance = null;

    /**
     * Constructor
     */
    private KandyEventsService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * get KandyEventsService singleton instance
     *
     * @return KandyEventsService instance
     */
    public synchronized static KandyEventsService getInstance() {
        // The check and the creation both run under the class lock that synchronized static takes,
        // so two threads calling at once cannot build two instances.
        if (sInstance == null) {
            sInstance = new KandyEventsService();
        }
        return sInstance;
    }

    @Override
    public void ackEvent(UUID id, KandyResponseListener responseListener) {
        KandyCore.getInstance().getRouting().getEventsService()
                .ackEvent(id, responseListener);
    }

    @Override
    public void ackEvents(ArrayList<UUID> uuids, KandyResponseListener responseListener) {
        KandyCore.getInstance().getRouting().getEventsService()
                .ackEvents(uuids, responseListener);
    }

    @Override
    public void pollEvents(KandyPendingEventsListner onPendingEventsListner) {
        // Polling maps onto the core's getPendingEvents, and the pending events arrive in the
        // listener rather than as a return value.
        KandyCore.getInstance().getRouting().getEventsService()
                .getPendingEvents(onPendingEventsListner);
    }

    @Override
    public void registerServiceNotificationsListener(KandyEventsServiceNotificationListener kandyEventsServiceNotificationListener) {
        KandyCore.getInstance().getRouting().getEventsService().registerServiceNotificationsListener(kandyEventsServiceNotificationListener);
    }

    @Override
    public void unregisterServiceNotificationsListener(KandyEventsServiceNotificationListener kandyEventsServiceNotificationListener) {
        KandyCore.getInstance().getRouting().getEventsService().unregisterServiceNotificationsListener(kandyEventsServiceNotificationListener);
    }
}
