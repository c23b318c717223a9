/*
 * Parses a group-destroyed event. The group fields are read through KandyGroupMessage, and then
 * the "eraser" user record is read; getEventType reports GROUP_CHAT_GROUP_DESTROYED_MESSAGE.
 */
package com.ixroto.kandy.core.services.groups.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class representing group_destroyed_message
 *
 */
public class KandyGroupDestroyed extends KandyGroupMessage implements IKandyGroupDestroyed{
    private final static String TAG = KandyGroupDestroyed.class.getSimpleName();

    private KandyRecord mEraser;

    @Override
    public KandyRecord getEraser() {
        return mEraser;
    }

    @Override
    public KandyEventType getEventType() {
        return KandyEventType.GROUP_CHAT_GROUP_DESTROYED_MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject kandyEventJson) {
        // The superclass is parsed first, so the group id is set even if the eraser fails. A
        // missing or rejected "eraser" is logged and leaves mEraser null, and no exception reaches
        // the caller.
        super.initFromJson(kandyEventJson);
        try {
            String mEraserStr = kandyEventJson.getString("eraser");
            mEraser = new KandyRecord(mEraserStr);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

    public void setEraser(KandyRecord eraser) {
        this.mEraser = eraser;
    }

}
