package com.ixroto.kandy.api.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Result of a presence request: the users' presences, and the users never seen.
 */
public abstract class KandyPresenceResponseListener extends KandyBaseResponseListener {

    public abstract void onRequestSucceed(ArrayList<IKandyPresence> presences, ArrayList<KandyRecord> absences);
}
