/*
 * Declares one call: get the last-seen presence for a list of user records, with the result given
 * to the response listener.
 */
package com.ixroto.kandy.api.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import java.util.ArrayList;

/**
 * Presence (last seen) of users.
 */
public interface IKandyPresenceService {

    void retrievePresence(ArrayList<KandyRecord> kandyRecordsList, KandyPresenceResponseListener responseListener);
}
