/*
 * Base class for group chat events. It adds the group id to KandyEvent's parsing, and subclasses
 * call super.initFromJson before reading their own fields and override getEventType to report
 * their specific type.
 */
package com.ixroto.kandy.core.services.groups.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.groups.IKandyGroupMessage;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEvent;
import com.ixroto.kandy.core.common.KandyEventType;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyGroupMessage extends KandyEvent implements IKandyGroupMessage{
    private final static String TAG = KandyGroupMessage.class.getSimpleName();
    private KandyRecord mGroupId;

    @Override
    public KandyEventType getEventType() {
        return KandyEventType.GROUP_CHAT_MESSAGE;
    }

    @Override
    public KandyRecord getGroupId() {
        return mGroupId;
    }

    @Override
    public void initFromJson(JSONObject kandyEventJson) {
        super.initFromJson(kandyEventJson);
        try {
            String mGroupIdStr = kandyEventJson.getString("group_id");
            // The id is normalized and typed as GROUP, matching how the group response handler
            // reads group_id. If the id is missing or rejected, the error is only logged and
            // getGroupId returns null.
            mGroupIdStr = KandyRecord.normalize(mGroupIdStr);
            mGroupId = new KandyRecord(mGroupIdStr, KandyRecordType.GROUP);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

}
