/*
 * Parses a participant-kicked event, which is reported as GROUP_CHAT_GROUP_BOOT_MESSAGE. After the
 * group fields, it reads the "booter" record and the "booted" string array. Each field has its own
 * try block, so a failure in one still lets the other be read.
 */
package com.ixroto.kandy.core.services.groups.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class representing group_participant_kicked_message
 *
 */
public class KandyGroupParticipantKicked extends KandyGroupMessage implements IKandyGroupParticipantKicked{
    private final static String TAG = KandyGroupParticipantKicked.class.getSimpleName();

    private KandyRecord mBooter;
    /**
     * This stays null, not empty, when "booted" is missing or is an empty array.
     */
    private List<KandyRecord> mBooted;

    @Override
    public List<KandyRecord> getBooted() {
        return mBooted;
    }

    @Override
    public KandyRecord getBooter() {
        return mBooter;
    }

    @Override
    public KandyEventType getEventType() {
        return KandyEventType.GROUP_CHAT_GROUP_BOOT_MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject kandyEventJson) {
        // The superclass is parsed first. A missing or rejected "booter" is logged and leaves
        // mBooter null without stopping the parsing of "booted".
        super.initFromJson(kandyEventJson);
        try {
            String mBooterStr = kandyEventJson.getString("booter");
            mBooter = new KandyRecord(mBooterStr);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            JSONArray bootedStringArray = kandyEventJson.getJSONArray("booted");
            // An empty array skips list creation, so getBooted returns null in that case.
            if (bootedStringArray.length() > 0) {
                mBooted = new ArrayList<KandyRecord>(bootedStringArray.length());
                for (int i = 0; i < bootedStringArray.length(); i++) {
                    String bootedString = bootedStringArray.getString(i);
                    // One rejected entry ends the loop, and earlier entries stay in the list. For
                    // example, if the third of four entries is rejected, the list holds two
                    // records.
                    KandyRecord bootedRecord = new KandyRecord(bootedString);
                    mBooted.add(bootedRecord);
                }
            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Setters store the given values directly, without any JSON checks.
     */
    public void setBooted(List<KandyRecord> booted) {
        this.mBooted = booted;
    }

    public void setBooter(KandyRecord booter) {
        this.mBooter = booter;
    }

}
