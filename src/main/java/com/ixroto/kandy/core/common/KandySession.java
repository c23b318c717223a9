/*
 * Holds the session's current user and domain, and the offset between the device clock and the
 * server clock. User and domain start as empty instances and are replaced through the setters.
 */
package com.ixroto.kandy.core.common;

import com.ixroto.kandy.api.services.common.IKandySession;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;

public class KandySession implements IKandySession {

    private static final String TAG = KandySession.class.getSimpleName();

    private KandyUser mKandyUser = new KandyUser();
    private KandyDomain mKandyDomain = new KandyDomain();
    private long mUTCTimestampCorrection;

    @Override
    public KandyDomain getKandyDomain() {
        return mKandyDomain;
    }

    @Override
    public KandyUser getKandyUser() {
        return mKandyUser;
    }

    @Override
    public long getUTCTimestampCorrection() {
        return mUTCTimestampCorrection;
    }

    public void setKandyDomain(KandyDomain kandyDomain) {
        mKandyDomain = kandyDomain;
    }

    public void setKandyUser(KandyUser kandyUser) {
        mKandyUser = kandyUser;
    }

    /**
     * Stores local time minus server time in milliseconds. A local time of 1,000,500 and a server
     * time of 1,000,000 give 500, meaning the device clock is 500 ms ahead; a negative value means
     * it is behind.
     */
    public void setServerTimestamp(long timestamp) {
        mUTCTimestampCorrection = System.currentTimeMillis() - timestamp;
    }

}
