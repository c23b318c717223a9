package com.ixroto.kandy.core.services.presence.api;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.communication.IKandyRestAPI;
import com.ixroto.kandy.core.services.presence.cb.KandyPresenceServiceNotificationListener;
import com.ixroto.kandy.core.services.presence.model.KandyPresenceState;

import java.util.ArrayList;
import java.util.List;

/**
 * The interface of the Kandy Presence Services API methods.
 *
 *
 */
public interface IKandyPresenceCoreService extends IKandyRestAPI {

    /**
     * Change the presence status of the specific user.
     * 
     * @param presenceState - new KandyPresenceState of the user.
     * @param note -
     * @throws Exception
     */
    void changePresenceStatus(KandyPresenceState presenceState, String note) throws Exception;

    /**
     * Register the {@link KandyPresenceServiceNotificationListener} to receive notifications about changes in presence states.
     * 
     * @param listener to register.
     */
    void registerNotificationListener(KandyPresenceServiceNotificationListener listener);

    /**
     * Gets the presence status of the giver user.<br>
     * 
     * @param userName
     * @param listener - Listener to get the result of the request.
     */
    void retrievePresence(String userName, KandyResponseListener listener);

    /**
     * Unregister the {@link KandyPresenceServiceNotificationListener} to stop receiving notifications about changes in presence states.
     * 
     * @param listener to unregister.
     */
    void unregisterNotificationListener(KandyPresenceServiceNotificationListener listener);

    /**
     * Only this overload takes KandyRecord entries and a KandyPresenceResponseListener. Its
     * success callback receives two lists: users with a last-seen time and users with none, as
     * KandyPresenceResponseHandler builds them.
     */
    void retrievePresence(ArrayList<KandyRecord> kandyUsers, final KandyPresenceResponseListener listener);

    /**
     * Takes plain user-id strings, as startWatch and stopWatch do, and reports through the generic
     * KandyResponseListener like the single-user lookup.
     */
    void retrievePresence(List<String> user, KandyResponseListener listener);

    /**
     * Start the watching for presence update of given user.
     *
     * @param userId - user's id
     * @param listener - listener to monitor the response from the server.
     */
    void startWatch(List<String> userId, KandyResponseListener listener);

    /**
     * Stop the watching for presence update of given user.
     *
     * @param userId - user's id
     * @param listener - listener to monitor the response from the server.
     */
    void stopWatch(List<String> userId, KandyResponseListener listener);
}
