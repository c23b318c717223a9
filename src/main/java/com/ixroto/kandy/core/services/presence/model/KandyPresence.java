/*
 * Holds one user's presence: their KandyRecord and the time they were last seen. It can be filled
 * by the two-argument constructor, by the setters, or by initFromJson, which reads full_user_id
 * and last_seen from a JSON object and logs failures instead of throwing them.
 */
package com.ixroto.kandy.core.services.presence.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.IJSONParse;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyPresence implements IKandyPresence, IJSONParse {

    private static final String TAG = KandyPresence.class.getSimpleName();

    private KandyRecord mKandyUser;

    private Date mLastSeenDate;

    /**
     * Leaves both fields null, to be filled later by the setters or by initFromJson.
     */
    public KandyPresence() {

    }

    public KandyPresence(KandyRecord user, Date lastSeen) {
        mKandyUser = user;
        mLastSeenDate = lastSeen;
    }

    @Override
    public Date getLastSeenDate() {
        return mLastSeenDate;
    }

    @Override
    public KandyRecord getUser() {
        return mKandyUser;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // A missing or rejected full_user_id is logged and leaves mKandyUser unchanged,
                // and last_seen is still read afterwards.
                mKandyUser = new KandyRecord(jsonObject.getString("full_user_id"));
            } catch (JSONException e) {
                e.printStackTrace();
                KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
            }
            // A date that is already set takes precedence over the JSON value, so calling
            // setLastSeenDate before initFromJson keeps that date.
            if (mLastSeenDate == null) {
                try {
                    mLastSeenDate = new Date(jsonObject.getLong("last_seen"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }

    }

    public void setLastSeenDate(Date lastSeenDate) {
        this.mLastSeenDate = lastSeenDate;
    }

    public void setUser(KandyRecord user) {
        this.mKandyUser = user;
    }

}
