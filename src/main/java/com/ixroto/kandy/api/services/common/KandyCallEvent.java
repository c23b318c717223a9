package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * General class for Call-related event
 */
public abstract class KandyCallEvent extends KandyEvent {

    private static final String TAG = KandyCallEvent.class.getSimpleName();

    private boolean mIsPSTN;
    private boolean mIsVideo;
    private KandyRecord mSource;
    private String mVia;


    /**
     * This method returns a URI of a missed call's source as reported by the Push service
     *
     * @return mSource Missed call's source
     */
    public KandyRecord getSource() {
        return mSource;
    }

    /**
     * This method returns a URI of a missed call's "via" as reported by the Push service
     *
     * @return mVia Missed call's "via"
     */
    public String getVia() {
        return mVia;
    }


    @Override
    public void initFromJson(JSONObject data) {
        // The base event is filled first. Each field below then has its own try block, so one
        // missing key does not stop the others from being read.
        super.initFromJson(data);
        try {
            // A missing or non-boolean key only logs a warning and leaves the flag as it was,
            // false on a fresh instance.
            mIsPSTN = data.getBoolean("is_PSTN");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try {
            mIsVideo = data.getBoolean("is_video");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try {
            // The source is normalized before the record is built. An invalid URI is logged as an
            // error and leaves mSource unchanged, null on a fresh instance.
            String uri = KandyRecord.normalize(data.getString("source"));
            mSource = new KandyRecord(uri);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            // A missing via key leaves mVia unchanged rather than clearing it.
            mVia = data.getString("via");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    /**
     * This method returns a Boolean flag indicating if the call is PSTN ot not
     *
     * @return mIsPSTN If it is PSTN or not
     */
    public boolean isPSTN() {
        return mIsPSTN;
    }

    /**
     * This method returns a Boolean flag indicating whether the call is video or not
     *
     * @return mIsVideo If it is video or not
     */
    public boolean isVideo() {
        return mIsVideo;
    }

    /**
     * This method is used to set a Boolean flag indicating if the call is PSTN
     *
     * @param isPSTN If it is PSTN or not
     */
    public void setIsPSTN(boolean isPSTN) {
        this.mIsPSTN = isPSTN;
    }

    /**
     * This method is used to set a Boolean flag indicating whether the call is video or not
     *
     * @param isVideo If it is video or not
     */
    public void setIsVideo(boolean isVideo) {
        this.mIsVideo = isVideo;
    }

    /**
     * This method is used to set a URI of a missed call's source as reported by the Push service
     *
     * @param mSource Missed call's source
     */
    public void setSource(KandyRecord mSource) {
        this.mSource = mSource;
    }

    /**
     * This method is used to set a URI of a missed call's "via" as reported by the Push service
     * @param mVia Missed call's "via"
     */
    public void setVia(String mVia) {
        this.mVia = mVia;
    }
}
