package com.ixroto.kandy.wrapper.services.events;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.core.services.events.cb.KandyEventsServiceNotificationListener;
import com.ixroto.kandy.core.services.events.cb.KandyPendingEventsListner;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Public contract for the events feature. KandyEventsService implements each method by forwarding
 * to the core events service, which it reaches through KandyCore routing. Results and errors come
 * back only through the listeners passed in, never as return values. A notification listener
 * registered here stays in place until the same listener is passed to unregister.
 */
public interface IKandyEventsService {

    /**\brief This method sends an acknowledgement of specific event Id to the server.
     *
     * @param      id                      the event Id of the pending received event
     * @param      responseListener        provides success receipt, or error information.
     */
    public void ackEvent(UUID id, KandyResponseListener responseListener);

    /**\brief This method sends an acknowledgement of several events Id to the server.
     *
     * @param      uuids                          The events Id of the pending received events
     * @param      responseListener               provides success receipt, or error information.
     */
    public void ackEvents(final ArrayList<UUID> uuids,KandyResponseListener responseListener);

    /**\brief This method polls the server for all the pending events.
     *
     * @param      onPendingEventsListner      provides the pending events, or failure information.
     */
    public void pollEvents(KandyPendingEventsListner onPendingEventsListner);

    /**\brief This method registers service Notifications Listener, prior to using any feature of the service.
     *
     * @param kandyEventsServiceNotificationListener        Interface for the receiver of service notifications.
     */
    public void registerServiceNotificationsListener(KandyEventsServiceNotificationListener kandyEventsServiceNotificationListener);


    /**\brief This method unregisters service Notifications listener when using is not required.
     *
     * @param kandyEventsServiceNotificationListener        Interface for the receiver of service notifications.
     */
    public void unregisterServiceNotificationsListener(KandyEventsServiceNotificationListener kandyEventsServiceNotificationListener);
}
