package com.ixroto.kandy.api.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import java.util.Date;

/**
 * When a user was last seen.
 */
public interface IKandyPresence {

    Date getLastSeenDate();

    KandyRecord getUser();
}
