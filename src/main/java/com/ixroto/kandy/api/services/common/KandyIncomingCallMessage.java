package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represents a Kandy incoming call message
 */
public class KandyIncomingCallMessage extends KandyCallEvent {

	private static final String TAG = KandyIncomingCallMessage.class.getSimpleName();
	
    private String mCallId;

    /**
     * This method returns the call's ID
     *
     * @return mCallId Call's ID
     */
    public String getCallId() {
        return mCallId;
    }

    /**
     * This method returns an event type (i.e. {@code KandyEventType.INCOMING_CALL})
     *
     * @return KandyEventType Event type
     */
    @Override
    public KandyEventType getEventType() {
        return KandyEventType.INCOMING_CALL;
    }

    @Override
    public void initFromJson(JSONObject data) {
        // The parent parses the PSTN, video, source and via fields before the call ID is read.
        super.initFromJson(data);
        try {
            // A missing call_id is only logged, and mCallId keeps its previous value, null on a
            // fresh instance.
            mCallId = data.getString("call_id");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    /**
     * This method is used to set a call's ID
     *
     * @param callId Call's ID
     */
    public void setCallId(String callId) {
        this.mCallId = callId;
    }

	@Override
	public String toString() {
		// Only the call ID is printed, not the inherited call fields.
		return "KandyIncomingCallMessage [mCallId=" + mCallId + "]";
	}
    
}
