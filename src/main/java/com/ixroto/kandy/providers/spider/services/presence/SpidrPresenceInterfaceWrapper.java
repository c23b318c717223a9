/*
 * Builds a Kandy presence view over an SDK presence object, reading the contact name each time
 * getUser is called.
 */
package com.ixroto.kandy.providers.spider.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.api.services.presence.PresenceInterface;

import java.util.Date;

public class SpidrPresenceInterfaceWrapper {

    private static final String TAG = SpidrPresenceInterfaceWrapper.class.getSimpleName();

    public static IKandyPresence fromPresenceInterface(final PresenceInterface presenceInterface) {
        return new IKandyPresence() {

            @Override
            public Date getLastSeenDate() {
                // No last-seen time is available from the SDK object, so this is always null.
                return null;
            }

            @Override
            public KandyRecord getUser() {
                // Returns null when the SDK has no contact name or when normalizing or building
                // the record rejects it; a rejection is also logged.
                String contactName = presenceInterface.getContactName();
                if (contactName != null) {
                    try {
                        contactName = KandyRecord.normalize(contactName);
                        return new KandyRecord(contactName);
                    } catch (KandyIllegalArgumentException ex) {
                        KandyLog.e(TAG, "getUser:  " + ex.getLocalizedMessage(), ex);
                    }
                }
                return null;
            }
        };
    }

}
