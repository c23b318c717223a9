/*
 * Parses a group-updated event, which is reported as GROUP_CHAT_GROUP_UPDATE_MESSAGE. After the
 * group fields, it builds a fresh KandyGroupParams from "group_name" and "group_image" and reads
 * the "updater" record. Each field is read in its own try block, so any field can be missing
 * without affecting the others.
 */
package com.ixroto.kandy.core.services.groups.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEventType;
import com.ixroto.kandy.core.services.chat.model.messages.KandyImageMessageData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class representing group_updated_message
 *
 */
public class KandyGroupUpdated extends KandyGroupMessage implements IKandyGroupUpdated {
    private final static String TAG = KandyGroupUpdated.class.getSimpleName();

    private KandyGroupParams mGroupParams;
    private KandyRecord mUpdater;

    @Override
    public KandyEventType getEventType() {
        return KandyEventType.GROUP_CHAT_GROUP_UPDATE_MESSAGE;
    }

    @Override
    public KandyGroupParams getGroupParams() {
        return mGroupParams;
    }

    @Override
    public KandyRecord getUpdater() {
        return mUpdater;
    }

    @Override
    public void initFromJson(JSONObject kandyEventJson) {
        super.initFromJson(kandyEventJson);
        // A new params object is created on every parse, so getGroupParams is non-null after
        // initFromJson even if no field was present, and any value set earlier through
        // setGroupParams is replaced.
        mGroupParams = new KandyGroupParams();

        try {
            String groupNameStr = kandyEventJson.getString("group_name");
            mGroupParams.setGroupName(groupNameStr);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        // There are three cases here. An absent "group_image" leaves the image untouched in the
        // params. A non-empty object becomes new image data. An empty {} sets the REMOVE_IMAGE
        // marker and clears the image.
        try {
            JSONObject groupImageJson = kandyEventJson.getJSONObject("group_image");
            if (groupImageJson.names() != null) {
                KandyImageMessageData imageData = new KandyImageMessageData();
                imageData.initFromJson(groupImageJson);
                mGroupParams.setGroupImage(imageData);
            }else{//an empty group image object means the group image was removed.
                mGroupParams.setGroupImageUri(KandyGroupParams.REMOVE_IMAGE);
                mGroupParams.setGroupImage(null);
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            // A missing "updater" is logged as a warning, and a rejected one is logged as an
            // error; in both cases mUpdater stays null.
            String mUpdaterStr = kandyEventJson.getString("updater");
            mUpdater = new KandyRecord(mUpdaterStr);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    /**
     * Replaces the params wholesale; a later initFromJson call overwrites this value.
     */
    public void setGroupParams(KandyGroupParams groupParams) {
        this.mGroupParams = groupParams;
    }

}
