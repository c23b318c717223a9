/*
 * Parses a participant-joined event, which is reported as GROUP_CHAT_GROUP_INVITE_MESSAGE. After
 * the group fields, it reads the "inviter" record and the "invitees" string array. Each of the two
 * is parsed in its own try block, so if one fails the other is still read.
 */
package com.ixroto.kandy.core.services.groups.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class representing group_participant_joined_message
 *
 */
public class KandyGroupParticipantJoined extends KandyGroupMessage implements IKandyGroupParticipantJoined{
    private final static String TAG = KandyGroupParticipantJoined.class.getSimpleName();
    private KandyRecord mInviter;
    /**
     * This stays null, rather than becoming an empty list, when "invitees" is missing or is an
     * empty array; callers of getInvitees must allow for null.
     */
    private List<KandyRecord> mInvitees;

    @Override
    public KandyEventType getEventType() {
        return KandyEventType.GROUP_CHAT_GROUP_INVITE_MESSAGE;
    }

    @Override
    public List<KandyRecord> getInvitees() {
        return mInvitees;
    }

    @Override
    public KandyRecord getInviter() {
        return mInviter;
    }

    @Override
    public void initFromJson(JSONObject kandyEventJson) {
        // The superclass must run first so the group id and base event fields are filled before
        // this class adds its own.
        super.initFromJson(kandyEventJson);
        try {
            String inviterStrig = kandyEventJson.getString("inviter");
            mInviter = new KandyRecord(inviterStrig);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            JSONArray inviteesStringArray = kandyEventJson.getJSONArray("invitees");
            // An empty array skips list creation, leaving mInvitees null.
            if (inviteesStringArray.length() > 0) {
                mInvitees = new ArrayList<KandyRecord>(inviteesStringArray.length());
                for (int i = 0; i < inviteesStringArray.length(); i++) {
                    String inviteeString = inviteesStringArray.getString(i);
                    // A rejected entry throws out of the loop, and entries added before it are
                    // kept. For example, if the second of three entries is rejected, the list
                    // holds only the first.
                    KandyRecord inviteeRecord = new KandyRecord(inviteeString);
                    mInvitees.add(inviteeRecord);
                }
            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Setters bypass JSON parsing and may store null.
     */
    public void setInvitees(List<KandyRecord> invitees) {
        this.mInvitees = invitees;
    }

    public void setInviter(KandyRecord inviter) {
        this.mInviter = inviter;
    }


}
