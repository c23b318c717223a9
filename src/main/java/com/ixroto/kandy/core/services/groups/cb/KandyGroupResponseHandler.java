/*
 * Turns a server JSON reply into KandyGroup objects and hands them to the listener this handler
 * was built with. parseResponse decides the shape: a "groups" array becomes a list for the
 * multi-group listener, and any other object is read as one group for the single-group listener.
 * parseSingleGroup requires group_id, while every other field is read in its own try block, so a
 * missing field is only logged. Members and owners each pass through parseSingleParticipant, which
 * returns null for an entry without a usable id, and the caller drops it.
 */
package com.ixroto.kandy.core.services.groups.cb;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParticipant;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.chat.model.messages.KandyImageMessageData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyGroupResponseHandler extends KandyBaseResponseHandler {
    private static final String TAG = KandyGroupResponseHandler.class.getSimpleName();
    /**
     * Each constructor sets only one of these two fields and leaves the other null. parseResponse
     * checks both for null, so callbacks reach only the listener that was supplied.
     */
    private KandyGroupResponseListener mSingleGroupResponseListener;
    private KandyGroupsResponseListener mMultiGroupResponseListener;

    /**
     * With this constructor, a reply that contains a "groups" array reaches no success callback,
     * because the multi-group listener stays null.
     */
    public KandyGroupResponseHandler(KandyGroupResponseListener listner) {
        super(listner);
        mSingleGroupResponseListener = listner;
    }

    public KandyGroupResponseHandler(KandyGroupsResponseListener listner) {
        super(listner);
        mMultiGroupResponseListener = listner;
    }

    /**
     * group_id is read outside any try block. If it is missing, getString throws JSONException,
     * and if it is rejected, KandyRecord throws KandyIllegalArgumentException; either one reaches
     * parseResponse and fails the whole request. Each optional field below sits in its own try
     * block, so a missing or mistyped optional field leaves the KandyGroup default in place and
     * parsing continues.
     */
    private KandyGroup parseSingleGroup(JSONObject singleGroupJson) throws JSONException, KandyIllegalArgumentException {
        KandyGroup kandyGroup = new KandyGroup();

        // The id is normalized before it is wrapped, and the record is explicitly typed as GROUP
        // rather than left for KandyRecord to infer.
        final String groupId = KandyRecord.normalize(singleGroupJson.getString("group_id"));
        kandyGroup.setGroupId(new KandyRecord(groupId, KandyRecordType.GROUP));

        try {
            kandyGroup.setGroupName(singleGroupJson.getString("group_name"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage());
        }

        try {
            JSONObject groupImageJson = singleGroupJson.getJSONObject("group_image");
            // org.json returns null from names() for an empty object, so a "group_image" of {}
            // leaves the group image unset instead of building empty image data.
            if (groupImageJson.names() != null) {
                KandyImageMessageData imageData = new KandyImageMessageData();
                imageData.initFromJson(groupImageJson);
                kandyGroup.setGroupImage(imageData);
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage());
        }

        try {
            kandyGroup.setMaxMembers(singleGroupJson.getInt("max_members"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage());
        }

        try {
            // The value is passed straight to Date as milliseconds since the epoch; for example, 0
            // gives the epoch itself.
            long creationTime = singleGroupJson.getLong("creation_time");
            kandyGroup.setCreationDate(new Date(creationTime));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage());
        }

        try {
            kandyGroup.setGroupMute(singleGroupJson.getBoolean("muted"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage());
        }

        List<KandyGroupParticipant> kandyGroupParticipants = new ArrayList<KandyGroupParticipant>();

        // If the "members" key is absent, the list stays empty. If the key is present but is not
        // an array, or an element is not an object, a JSONException escapes and the whole group
        // fails.
        if (singleGroupJson.has("members")) {
            JSONArray participantsJson = singleGroupJson.getJSONArray("members");
            for (int i = 0; i < participantsJson.length(); i++) {
                KandyGroupParticipant participant = parseSingleParticipant(participantsJson.getJSONObject(i));
                if (participant != null) {
                    kandyGroupParticipants.add(participant);
                }
            }

        }

        // Owners are appended after members and flagged as admins. The lists are not merged, so a
        // user found in both appears twice: members [a] with owners [a] yields [a, a(admin)].
        if (singleGroupJson.has("owners")) {
            JSONArray owners = singleGroupJson.getJSONArray("owners");
            for (int i = 0; i < owners.length(); i++) {
                KandyGroupParticipant ownerParticipant = parseSingleParticipant(owners.getJSONObject(i));
                if (ownerParticipant != null) {
                    ownerParticipant.setAdmin(true);
                    kandyGroupParticipants.add(ownerParticipant);
                }
            }
        }

        // The participant list is always set, even when it is empty because neither key was
        // present.
        kandyGroup.setGroupParticipants(kandyGroupParticipants);

        return kandyGroup;
    }

    /**
     * Returns null if full_user_id is missing or KandyRecord rejects it; both cases are logged
     * rather than thrown. The muted flag is optional and keeps its default when it is absent.
     */
    private KandyGroupParticipant parseSingleParticipant(JSONObject singleParticipantJson) {
        KandyGroupParticipant kandyGroupParticipant;

        try {
            String participantId = singleParticipantJson.getString("full_user_id");
            KandyRecord participantRecord = new KandyRecord(participantId);
            kandyGroupParticipant = new KandyGroupParticipant(participantRecord);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage());
            return null;
        } catch (KandyIllegalArgumentException e) {
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage(), e);
            return null;
        }

        try {
            kandyGroupParticipant.setMute(singleParticipantJson.getBoolean("muted"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage());
        }

        return kandyGroupParticipant;
    }

    @Override
    public void parseResponse(JSONObject response) {
        // A null response is reported through the base class's onResponseFailed with 501, without
        // calling this class's listeners directly.
        if (response == null) {
            onResponseFailed(501,
                    " empty response");
            return;
        }

        try {
            // The presence of "groups" is the only thing that separates a list reply from a
            // single-group reply.
            if (response.has("groups")) {
                JSONArray groupsInfoJsonArray = response.getJSONArray("groups");
                List<KandyGroup> kandyGroupList = new ArrayList<KandyGroup>(groupsInfoJsonArray
                        .length());
                for (int i = 0; i < groupsInfoJsonArray.length(); i++) {
                    // A single malformed group throws out of the loop, so no partial list is
                    // delivered; control moves straight to the catch blocks below.
                    kandyGroupList.add(parseSingleGroup(groupsInfoJsonArray.getJSONObject(i)));
                }
                if (mMultiGroupResponseListener != null) {
                    mMultiGroupResponseListener.onRequestSucceded(kandyGroupList);
                }
            } else {
                KandyGroup singleGroup = parseSingleGroup(response);
                if (mSingleGroupResponseListener != null) {
                    mSingleGroupResponseListener.onRequestSucceded(singleGroup);
                }
            }
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
            if (mSingleGroupResponseListener != null) {
                mSingleGroupResponseListener.onRequestFailed(
                        80000,
                        "Invalid response from server");
            }
            if (mMultiGroupResponseListener != null) {
                mMultiGroupResponseListener.onRequestFailed(
                        80000,
                        "Invalid response from server");
            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
            if (mSingleGroupResponseListener != null) {
                mSingleGroupResponseListener.onRequestFailed(
                        80000,
                        "Invalid response from server");
            }
            if (mMultiGroupResponseListener != null) {
                mMultiGroupResponseListener.onRequestFailed(
                        80000,
                        "Invalid response from server");
            }
        }
    }

}
