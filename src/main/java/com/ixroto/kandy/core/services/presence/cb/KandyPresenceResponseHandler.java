/*
 * Parses a presence reply whose "users" array holds a last_seen value and a full_user_id for each
 * entry. Users with a last_seen are turned into KandyPresence objects, and the rest go into a
 * separate list of records. If a listener was given, it receives both lists through
 * onRequestSucceed, even when the reply is null or parsing stops partway.
 */
package com.ixroto.kandy.core.services.presence.cb;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.presence.model.KandyPresence;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyPresenceResponseHandler extends KandyBaseResponseHandler {

    private static final String TAG = KandyPresenceResponseHandler.class.getSimpleName();
    /**
     * Kept as the narrower presence listener type, so the two-list success callback can be called
     * without a cast.
     */
    private KandyPresenceResponseListener mPresenceListener;

    public KandyPresenceResponseHandler(KandyPresenceResponseListener listner) {
        super(listner);
        mPresenceListener = listner;
    }

    @Override
    public void parseResponse(JSONObject result) {
        KandyLog.d(TAG, "parseResponse: result: " + result);
        // Both lists start empty, so a null reply yields two empty lists rather than null.
        ArrayList<IKandyPresence> lstKandyPresence = new ArrayList<IKandyPresence>();
        ArrayList<KandyRecord> lstUnpresence = new ArrayList<KandyRecord>();
        if (result != null) {
            JSONArray jsonArrayResult;
            try {
                jsonArrayResult = result.getJSONArray("users");
                if (jsonArrayResult != null) {
                    for (int i = 0; i < jsonArrayResult.length(); i++) {
                        JSONObject jsonObject = jsonArrayResult.getJSONObject(i);
                        long lastSeen = jsonObject.getLong("last_seen");
                        String fullUserId = jsonObject.getString("full_user_id");
                        KandyRecord record = new KandyRecord(fullUserId);
                        // a last_seen of 0 means the user has no presence information
                        if (lastSeen == 0) {
                            lstUnpresence.add(record);
                        } else {
                            KandyPresence kandyPresence = new KandyPresence();
                            kandyPresence.setUser(record);
                            // last_seen is passed to Date as milliseconds since the epoch; for
                            // example, 1000 gives one second past it.
                            kandyPresence.setLastSeenDate(new Date(lastSeen));
                            lstKandyPresence.add(kandyPresence);
                        }
                    }
                }
            } catch (JSONException e) {
                // A bad entry ends the loop. Users parsed before it stay in the lists and are
                // still reported through the success callback.
                KandyLog.e(TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
            } catch (KandyIllegalArgumentException e) {
                // A KandyRecord that rejects the full_user_id ends parsing the same way as
                // malformed JSON.
                KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (mPresenceListener != null) {
            mPresenceListener.onRequestSucceed(lstKandyPresence, lstUnpresence);
        }

    }

}
