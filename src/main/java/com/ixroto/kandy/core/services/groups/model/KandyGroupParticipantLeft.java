/*
 * Parses a participant-left event, which is reported as GROUP_CHAT_GROUP_LEAVE_MESSAGE. After the
 * group fields, it reads the "leaver" record and the "admins" string array. A missing JSON key is
 * logged at warning level, while a rejected record is logged as an error.
 */
package com.ixroto.kandy.core.services.groups.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class representing group_participant_left_message
 *
 */
public class KandyGroupParticipantLeft extends KandyGroupMessage implements IKandyGroupParticipantLeft{
    private final static String TAG = KandyGroupParticipantLeft.class.getSimpleName();
    private KandyRecord mLeaver;
    /**
     * Unlike the joined and kicked events, this becomes an empty list when "admins" is an empty
     * array; it stays null only when the key is missing or not an array.
     */
    private List<KandyRecord> mAdmins;

    @Override
    public List<KandyRecord> getAdmins() {
        return mAdmins;
    }

    @Override
    public KandyEventType getEventType() {
        return KandyEventType.GROUP_CHAT_GROUP_LEAVE_MESSAGE;
    }

    @Override
    public KandyRecord getLeaver() {
        return mLeaver;
    }

    @Override
    public void initFromJson(JSONObject kandyEventJson) {
        // The superclass is parsed first, so the group id is available even when "leaver" is
        // absent.
        super.initFromJson(kandyEventJson);
        try {
            String leaverStrig = kandyEventJson.getString("leaver");
            mLeaver = new KandyRecord(leaverStrig);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            JSONArray adminsListJsonArr = kandyEventJson.getJSONArray("admins");
            if (adminsListJsonArr != null) {
                mAdmins = new ArrayList<KandyRecord>();
                for (int i = 0; i < adminsListJsonArr.length(); i++) {
                    // Each entry is cast to String, so an entry of any other JSON type fails the
                    // cast.
                    String adminString = (String)adminsListJsonArr.get(i);
                    // Each entry has its own try block, so a rejected admin is skipped and the
                    // rest are still added. For example, if the second of three entries is
                    // rejected, the list holds the first and third.
                    try {
                        KandyRecord adminRecord = new KandyRecord(adminString);
                        mAdmins.add(adminRecord);
                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                    }
                }
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    /**
     * Setters assign the values directly and perform no validation.
     */
    public void setAdmins(List<KandyRecord> admins) {
        this.mAdmins = admins;
    }

    public void setLeaver(KandyRecord leaver) {
        this.mLeaver = leaver;
    }
}
